package com.lanlaria.down;

import com.lanlaria.core.Md5Util;
import com.lanlaria.core.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.StandInServer;

/**
 * Start of the demo screen (README): launches MainActivity with the service bound, then for each
 * step of -Ddemo types name and path and presses Start ("name:path"), or presses Stop ("stop"),
 * waiting 1.5 s after each; then waits for the service to go quiet and prints the status text and
 * the saved files.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHost {

	@Test
	public void run() throws Exception {
		Host.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(200);
		for (String step : System.getProperty("demo", "small:demo").trim().split("\\s+")) {
			if (step.equals("stop")) {
				activity.findViewById(R.id.stop_button).performClick();
			} else {
				String[] namePath = (step + ":").split(":", -1);
				activity.appNameInput.setText(namePath[0]);
				activity.pathInput.setText(namePath[1]);
				activity.findViewById(R.id.start_button).performClick();
			}
			Host.run(1500);
		}
		// Retries come every 5 s, so the service is quiet once it has had nothing to do for 8 s.
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 300000;
		while (System.currentTimeMillis() - quietSince < 8000 && System.currentTimeMillis() < end) {
			Host.run(200);
			if (activity.downService.hasPendingTasks()) {
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println("== status ==\n" + activity.statusView.getText());
		System.out.println("== progress " + activity.progressBar.getProgress() + "/"
				+ activity.progressBar.getMax() + "  " + activity.speedView.getText());
		System.out.println("== files in " + StoragePaths.downloadDir);
		File[] files = new File(StoragePaths.downloadDir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName().replaceAll("_.*", "");
			System.out.println(files[i].getName() + "  " + files[i].length() + " bytes  md5 "
					+ Md5Util.fileMd5(files[i].getPath()).toLowerCase() + "  (stand-in's "
					+ StandInServer.md5(name) + ")");
		}
	}
}
