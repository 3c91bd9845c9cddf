package com.facebook;

/** Stand-in for the Facebook SDK's HTTP methods of a Graph request. */
public enum HttpMethod {
	GET, POST, DELETE
}
