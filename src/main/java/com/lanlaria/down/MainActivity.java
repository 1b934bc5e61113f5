/*
 * Demo screen that starts and binds the download service in onCreate, then lets the user queue a
 * download from two text fields or cancel all downloads. The click handlers and the service
 * callback are separate classes that use this activity's package-private fields. downService stays
 * null until the service connection reports success. Service events append to logBuilder and post
 * messages through handler to refresh the screen.
 */
package com.lanlaria.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaria.core.Logger;
import com.lanlaria.download.DownBean;
import com.lanlaria.service.DownService;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MainActivity extends Activity {

	private Button startButton;
	private Button stopButton = null;
	EditText appNameInput = null;
	EditText pathInput = null;
	DownService downService = null;
	TextView statusView = null;

	/**
	 * BIND_AUTO_CREATE creates the service for the binding if it is not already running.
	 */
	final private int bindFlags = Context.BIND_AUTO_CREATE;

	TextView speedView = null;
	ProgressBar progressBar = null;
	StringBuilder logBuilder = new StringBuilder();
	DownBean currentTask = null;
	Handler handler = new UiHandler(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startButton = (Button) findViewById(R.id.start_button);
		pathInput = (EditText) findViewById(R.id.path_input);
		appNameInput = (EditText) findViewById(R.id.app_name_input);
		stopButton = (Button) findViewById(R.id.stop_button);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		statusView = (TextView) findViewById(R.id.status);
		speedView = (TextView) findViewById(R.id.speed_view);
		startAndBindService();
		stopButton.setOnClickListener(new CancelClickListener(this));
		startButton.setOnClickListener(new StartClickListener(this));
	}

	/**
	 * Dereferences downService, so the service must already be bound when this is called.
	 */
	final void registerListener() {
		this.downService.setListener(new DownloadCallback(this));
	}

	/**
	 * 发送调用handler进行UI刷新的消息
	 * 
	 * @param what
	 *            消息类型
	 */
	void postMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	private void startAndBindService() {
		Intent i = new Intent(this, DownService.class);
		// Starting the service before binding keeps it running after this activity unbinds, so
		// downloads are not tied only to the binding.
		startService(i);
		ServiceConnection conn = new DownloadServiceConnection(this);
		bindService(i, conn, bindFlags);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Ends the whole process when the screen is closed and the service has nothing to do; a
		// screen destroyed to be made again, such as on rotation, leaves the downloads running.
		if (isFinishing() && (downService == null || !downService.hasPendingTasks())) {
			Process.killProcess(Process.myPid());
		}
		super.onDestroy();
	}

	void logMessage(String msg) {
		Logger.info(getClass().toString(), msg);
	}

	/**
	 * Returns an empty string for zero or negative input. Otherwise it divides by 1024 and
	 * switches to megabytes above 1024 K. Examples: 1536 → "1.5K", 512 → ".5K" since "#.0" drops
	 * the leading zero, and 3145728 → "3.00M".
	 */
	public static String formatSize(double size) {
		String v = "";
		double c = 0;
		DecimalFormat df;
		if (size > 0) {
			df = new DecimalFormat("#.0");
		} else {
			return v;
		}
		c = size / 1024;
		if (c > 1024) {
			df = new DecimalFormat("#.00");
			c = c / 1024;
			BigDecimal bd = new BigDecimal(c);
			v = df.format(bd) + "M";
		} else {
			BigDecimal bd = new BigDecimal(c);
			v = df.format(bd) + "K";
		}
		return v;
	}
}
