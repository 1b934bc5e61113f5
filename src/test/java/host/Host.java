package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanlaria.service.DownService;
import com.mobile.app.adinfo.GESingleInfo;
import com.mobile.app.adlist.GEList;
import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.mobile.app.main.GEListener;
import com.mobile.app.utils.GESoftInspector;
import com.mobile.app.utils.TokenStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandInServer;

/**
 * The host's part under Robolectric: the stand-in server, the service binding that a device would
 * make, and a main looper that runs while background threads work.
 */
public class Host {

	/** Starts the stand-in and has every bindService to DownService reach one real DownService. */
	public static DownService start() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		DownService service = Robolectric.buildService(DownService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownService.class), service.onBind(null));
		return service;
	}

	/**
	 * Starts the stand-in and DownService, then the SDK from a plain host Activity. With
	 * markDownloading the ad apps count as being downloaded, so that a tap asks down.php but
	 * starts no download that outlives the test.
	 */
	public static Activity startSdk(String uid, boolean markDownloading) throws Exception {
		start();
		resetSdk();
		if (markDownloading) {
			Config.adList.addAll(java.util.Arrays.asList("com.example.notes",
					"com.example.weather", "com.example.music"));
		}
		StandInServer.requests.clear();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GEInstance.init(host, uid);
		return host;
	}

	/** The SDK's static state as a newly started process has it. */
	public static void resetSdk() throws Exception {
		Field instance = TokenStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GEInstance.isOpenList = false;
		GEInstance.isIntegraWallOrNormalGE = false;
		GEInstance.isOpenIntegralWallScore = false;
		GEInstance.isShowRemindScore = true;
		GEInstance.listenerManager = null;
		GEList.themeColor = "";
		GEList.title = null;
		Config.serverUrl = "http://api.example/v4/";
		Config.adList.clear();
		GESoftInspector.pendingApps.clear();
		File scoreDir = new File(Config.dataDir, "lanlaria.down");
		new File(scoreDir, "gescore.mobile7").delete();
		scoreDir.delete();
	}

	/** Installs an app with a launcher activity on the device. */
	public static void installApp(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/** A host app's listener that keeps what it hears. */
	public static class Heard implements GEListener {
		public final List<Object> events = new CopyOnWriteArrayList<Object>();

		public void onSingleInfoLoaded(GESingleInfo info) {
			events.add(info);
		}

		public void onInfosLoaded(List infos) {
			events.add(infos);
		}

		public void onScoreAdded(int score) {
			events.add("added " + score);
		}

		public void onScoreFailed(String message) {
			events.add("failed " + message);
		}
	}

	/** True once the stand-in has served a request whose line contains the text. */
	public static boolean served(String text) {
		for (String r : new java.util.ArrayList<String>(StandInServer.requests)) {
			if (r.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds; fails after timeoutMillis. */
	public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			sleep(20);
		}
	}

	/** Runs the main looper for this long. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
