package com.evvivan.u3d.plugins;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.Session;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GraphServer;

/**
 * Plays Unity's part for a test: a fresh, signed activity with the manifest's install-time permissions,
 * fresh plug-in singletons, and a Graph stand-in with Alice (100, signed in) and her friends Bob
 * (101) and Carol (102), for app 900.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHost {

	protected Activity activity;
	protected GraphServer graph;
	private final Map<String, Integer> read = new HashMap<String, Integer>();

	@Before
	public void startHost() throws Exception {
		graph = GraphServer.start();
		graph.addUser("100", "Alice", "Smith");
		graph.addUser("101", "Bob", "Jones");
		graph.addUser("102", "Carol", "White");
		graph.addFriends("100", "101");
		graph.addFriends("100", "102");
		graph.addApp("900", "app-secret");
		graph.signIn("100");
		System.setProperty("facebook.graph.url", graph.url());

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		UnityPlayer.currentActivity = activity;
		UnityPlayer.messages.clear();
		Session.setActiveSession(null);
		for (String agent : new String[] { "facebook.FacebookAgent", "madserve.BannerAdAgent" }) {
			java.lang.reflect.Field instance = Class.forName("com.evvivan.u3d.plugins." + agent).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void stopHost() {
		graph.stop();
	}

	/** Every text sent so far on channel. */
	protected static List<String> sent(String channel) {
		List<String> texts = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] message : UnityPlayer.messages) {
				if (message[1].equals(channel)) texts.add(message[2]);
			}
		}
		return texts;
	}

	/** Runs the main thread until the next message on channel arrives, and returns its text. */
	protected String await(final String channel) {
		final int next = read.containsKey(channel) ? read.get(channel) : 0;
		awaitTrue(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return sent(channel).size() > next;
			}
		});
		read.put(channel, next + 1);
		return sent(channel).get(next);
	}

	/** Runs the main thread, its clock going on, until condition holds. */
	protected static void awaitTrue(BooleanSupplier condition) {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			idle(50);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
