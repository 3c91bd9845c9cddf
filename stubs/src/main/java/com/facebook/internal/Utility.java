/*
 * Collection checks that treat a null collection as empty.
 */
package com.facebook.internal;

import java.util.Collection;

/** Stand-in for the Facebook SDK's collection helpers. */
public final class Utility {

	public static <T> boolean isSubset(Collection<T> subset, Collection<T> superset) {
		if (isNullOrEmpty(superset)) return isNullOrEmpty(subset);
		return subset == null || superset.containsAll(subset);
	}

	public static <T> boolean isNullOrEmpty(Collection<T> collection) {
		return collection == null || collection.isEmpty();
	}
}
