package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player, which hosts the plug-ins in a game. It holds the current activity
 * and plays the receiving end of UnitySendMessage: each message is printed as one line and kept in
 * {@link #messages}, in the order it arrived.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message sent so far, as {receiver, method, text}. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String obj, String method, String msg) {
		messages.add(new String[] { obj, method, msg });
		System.out.println("UnitySendMessage(" + obj + ", " + method + ", " + msg + ")");
	}
}
