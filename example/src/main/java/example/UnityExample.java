package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import com.evvivan.u3d.plugins.facebook.FacebookAgent;
import com.evvivan.u3d.plugins.madserve.BannerAdAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GraphServer;

/**
 * Plays Unity's part for both plug-ins, under Robolectric: an activity as Unity's current
 * activity, the Graph stand-in with a signed-in user and two friends, an ad in a local file, and
 * the calls that a game's C# makes by reflection. The Unity stand-in prints each message.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(UnityExample.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		GraphServer graph = GraphServer.start();
		graph.addUser("100", "Alice", "Smith");
		graph.addUser("101", "Bob", "Jones");
		graph.addUser("102", "Carol", "White");
		graph.addFriends("100", "101");
		graph.addFriends("100", "102");
		graph.addApp("900", "app-secret");
		graph.signIn("100");
		System.setProperty("facebook.graph.url", graph.url());

		File ad = File.createTempFile("banner-ad", ".txt");
		Files.writeString(ad.toPath(), "Play Dragon Quest Tonight");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Android grants the manifest's normal permissions on install; location is asked for at
		// run time, and this player has not granted it.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		// An installed app is signed.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		UnityPlayer.currentActivity = activity;

		Object facebook = call(FacebookAgent.class, "getInstance");
		call(facebook, "init", "900", "app-secret", true, false, false, false, false, true, null, null);
		call(facebook, "login");
		await("p");
		call(facebook, "fetchScores");
		await("o");
		call(facebook, "postScore", 150);
		await("r");
		call(facebook, "fetchScores");
		await("o");
		call(facebook, "postStatus", "Reached level 5");
		await("f");
		call(facebook, "sendMessageDialog", "Beat my score of 150!", "");
		await("j");
		call(facebook, "graphRequest", "feed", "GET", "me/feed", null);
		await("s");
		call(facebook, "logout");
		await("d");

		Object ads = call(BannerAdAgent.class, "getInstance");
		call(ads, "setup", "publisher-1", ad.toURI().toString());
		call(ads, "showBanner", 1, 3, 0, 0);
		await("k");
		call(ads, "loadInterstitial");
		await("h");
		graph.stop();
	}

	/** Where the messages of the latest call begin. */
	private static int mark;

	/** Calls a method as Unity does, by name and by reflection; private ones too. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		mark = UnityPlayer.messages.size();
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Lets the main thread run, as Unity's would, until the latest call answers on channel. */
	private static void await(String channel) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			for (int m = mark; m < UnityPlayer.messages.size(); m++) {
				if (UnityPlayer.messages.get(m)[1].equals(channel)) return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("No message on channel " + channel);
	}
}
