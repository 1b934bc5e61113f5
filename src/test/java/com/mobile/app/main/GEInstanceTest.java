/*
 * Tests GEInstance.init and TokenStore. The first start fetches a 32-character token from
 * token.php and keeps it in both the sharedMayima preference and the ini.dat file. A restart reads
 * the token back without asking the server, and later requests carry it. The second test sets the
 * file and the preference by hand to see which copy wins. Because TokenStore keeps one static
 * instance, resetSdk clears it before each test.
 */
package com.mobile.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.mobile.app.config.Config;
import com.mobile.app.utils.IoUtils;
import com.mobile.app.utils.TokenStore;
import com.mobile.app.utils.VersionToastListener;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.StandInServer;

/** The SDK's start and the device token. */
@RunWith(RobolectricTestRunner.class)
public class GEInstanceTest {

	private Activity host;
	private SharedPreferences prefs;
	private File tokenFile;

	@Before
	public void setUp() throws Exception {
		// Starting the server twice does nothing, so later tests reuse the same server. The
		// request log is cleared so that served() sees only this test's requests.
		StandInServer.start();
		Host.resetSdk();
		StandInServer.requests.clear();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = host.getSharedPreferences("spname", 0);
		// The token's file lies in the app's own files, which other apps cannot read.
		tokenFile = new File(host.getFilesDir(), "ini.dat");
	}

	private String token() {
		return TokenStore.init(host, "").getToken();
	}

	private String fileToken() throws Exception {
		return new String(Files.readAllBytes(tokenFile.toPath()));
	}

	@Test
	public void startGetsTheTokenKeepsItAndEveryRequestCarriesIt() throws Exception {
		GEInstance.init(host, "host-1");
		assertEquals("host-1", GEInstance.GEUID);
		assertNotEquals(0, Config.iconResId);
		assertEquals(host.getApplicationInfo().icon, Config.iconResId);
		assertTrue(Config.commonParams.startsWith("uid=host-1&"));
		// The token starts as the host's id until the loading thread has it.
		Host.waitUntil(() -> !"host-1".equals(token()), 10000);
		final String token = token();
		// token.php answers with a random UUID with its dashes removed, which is 32 hex
		// characters.
		assertEquals(32, token.length());
		assertEquals(token, prefs.getString("sharedMayima", ""));
		assertTrue(Host.served("/v4/token.php"));
		assertEquals(token, fileToken());

		// A restart reads the token back without asking the server.
		Host.resetSdk();
		StandInServer.requests.clear();
		GEInstance.init(host, "host-1");
		Host.waitUntil(() -> token.equals(token()), 10000);
		// served() matches the text anywhere in a logged request line, so this rules out any
		// request to token.php.
		assertFalse(Host.served("token.php"));

		// The server logs each request with the token it parsed from the query or the form body,
		// so this post shows whether IoUtils attaches the token.
		IoUtils.postForm(host, Config.serverUrl + "admini.php?" + Config.commonParams, null, null);
		assertTrue(Host.served("/v4/admini.php?uid=host-1&"));
		// The leading space matches the separator that the log puts before token=, so the match
		// starts at that field.
		assertTrue(Host.served(" token=" + token));
		new VersionToastListener(host).onLongClick(null);
		assertEquals("v:1.3.0\tu:host-1\ti:v4", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tokenStoreReconcilesTheFileAndThePreferences() throws Exception {
		tokenFile.getParentFile().mkdirs();
		Files.write(tokenFile.toPath(), "file-token".getBytes());
		// With only the file present, its value is copied into the preference.
		TokenStore.init(host, "").loadToken();
		assertEquals("file-token", prefs.getString("sharedMayima", ""));
		assertEquals("file-token", token());

		Host.resetSdk();
		tokenFile.delete();
		prefs.edit().putString("sharedMayima", "pref-token").commit();
		// With only the preference present, its value is written to the missing file.
		TokenStore.init(host, "").loadToken();
		assertEquals("pref-token", fileToken());

		Host.resetSdk();
		Files.write(tokenFile.toPath(), "old-token".getBytes());
		// When both copies exist and differ, the preference wins and overwrites the file, and
		// token.php is not asked.
		TokenStore.init(host, "").loadToken();
		assertEquals("pref-token", fileToken());
		assertEquals("pref-token", token());
		assertFalse(Host.served("token.php"));
	}
}
