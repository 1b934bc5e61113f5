/*
 * Drives one APK download. start() starts and binds DownService, and DownloadServiceConnection
 * then sets service and calls beginDownload. beginDownload builds a DownBean tagged with this job,
 * registers a new DownloadEventListener and queues the bean. The listener and ProgressUpdater call
 * back into this job's package-private fields and methods to show, update and cancel a
 * notification keyed by downloadId. On completion they open the installer and record the id and
 * package in GESoftInspector.pendingApps, so the later install broadcast can be matched.
 */
package com.mobile.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.lanlaria.download.DownBean;
import com.lanlaria.service.DownService;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DownloadJob
{

	Context context = null;
	NotificationManager notificationManager = null;
	Notification notification = null;
	String title = null;
	private String tickerText = null;
	private Bitmap icon = null;
	private String downloadUrl = null;
	String packageName = null;
	/**
	 * Server-assigned id, used as the DownBean id, the file-name prefix and the notification id.
	 */
	int downloadId = 0;

	/**
	 * Built on the context's main looper in the constructor; ProgressUpdater runs are posted here.
	 */
	Handler handler = null;
	/**
	 * 下载服务
	 */
	DownService service = null;

	/**
	 * Both the DownBean's save path and the directory where DownloadEventListener.onComplete looks
	 * for the finished file.
	 */
	String downloadDir = Environment.getExternalStorageDirectory() + "/download/";

	/**
	 * 构造器
	 */
	public DownloadJob(Context context, String title, String tickerText, String downloadUrl,
			Bitmap icon, String packageName, int downloadId)
	{
		this.context = context;
		this.title = title;
		this.tickerText = tickerText;
		this.downloadUrl = downloadUrl;
		this.icon = icon;
		this.packageName = packageName;
		this.downloadId = downloadId;
		handler = new Handler(context.getMainLooper());
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Only binds; queueing waits until onServiceConnected delivers the service.
	 */
	public void start()
	{
		// 1.绑定服务
		bindDownloadService();

	}

	/* 绑定 */
	private void bindDownloadService()
	{
		
		Intent intent = new Intent(context, DownService.class);
		// Starting the service as well as binding it keeps it running after
		// DownloadServiceConnection unbinds straight after queueing.
		context.startService(intent);
		DownloadServiceConnection conn = new DownloadServiceConnection(this);
		
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);

	}

	final void beginDownload()
	{
		// service is null until the connection delivers the binder and is reset to null on
		// disconnect; in that state nothing is queued.
		if (service != null)
		{
			DownBean downBean = new DownBean();

			downBean.setId(String.valueOf(downloadId));
			logDebug("softDID=" + downBean.getId());
			downBean.setPackageName(packageName);
			downBean.setPostfix(".apk");
			downBean.setSavePath(downloadDir);
			// Prefixing the download id keeps files of different apps apart: id 42 and title
			// "Game" give title "42_Game" and file "42_Game.apk".
			downBean.setTitle(downloadId + "_" + title);
			downBean.setLink(downloadUrl);
			logDebug(downloadUrl + "\t" + downBean.getId());
			downBean.setSaveFileName(downBean.getTitle() + downBean.getPostfix());

			// The tag carries this job to the listener callbacks and to ProgressUpdater, which
			// cast getTag() back to DownloadJob.
			downBean.setTag(this);

			// The listener is set before the bean is queued, so the enqueue callback that creates
			// the notification has a receiver.
			registerListener();
			service.addToQueue(downBean);

		}

	}

	/**
	 * 注册下载事件监听器
	 */
	private void registerListener()
	{
		service.setListener(new DownloadEventListener(this));
	}

	/**
	 * 清除通知栏中的指定通知
	 */
	void cancelNotification(DownBean task)
	{
		// Uses the id from the task's tag, the same id showNotification passed to notify.
		notificationManager.cancel(((DownloadJob) task.getTag()).downloadId);
	}

	/**
	 * 格式化长度
	 */
	public static String formatSize(double size)
	{
		String text = "";
		double kilobytes = 0;
		// Zero or negative sizes give an empty string. Values above 1024 KB are shown in megabytes
		// with two decimals, otherwise in kilobytes with one decimal. For example, 3,145,728 bytes
		// is 3072 KB, giving "3.00M". 512,000 bytes is 500 KB, giving "500.0K". 512 bytes gives
		// ".5K" because the pattern has no leading zero.
		if (size > kilobytes)
		{
			DecimalFormat decimalFormat = new DecimalFormat("#.0");
			kilobytes = size / 1024;
			if (kilobytes > 1024)
			{
				DecimalFormat d = new DecimalFormat("#.00");
				BigDecimal b = new BigDecimal(kilobytes / 1024);
				text = d.format(b) + "M";
			}
			else
			{
				BigDecimal b = new BigDecimal(kilobytes);
				text = decimalFormat.format(b) + "K";
			}
		}
		return text;
	}

	/**
	 * 开始安装应用
	 */
	final void openInstaller(File file, DownBean task)
	{

		Intent installerIntent = new Intent();
		installerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installerIntent.setAction(Intent.ACTION_VIEW);
		installerIntent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		context.startActivity(installerIntent);
		
		// The DownBean id is the download id string set in beginDownload, parsed back to an int
		// here.
		IntStringPair pending = new IntStringPair(Integer.valueOf(task.getId()), task.getPackageName());
		
		// GESoftInspector matches this pair against the package-added broadcast to report the
		// install.
		GESoftInspector.pendingApps.add(pending);

	}

	/**
	 * 执行显示通知的方法
	 */
	final void showNotification()
	{

		notification = new Notification();
		notification.icon = Config.iconResId;

		notification.when = System.currentTimeMillis();

		notification.tickerText = tickerText;
		// 点击后自动清除此通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.contentView = new RemoteViews(context.getPackageName(),
				getResourceId(context, "layout", "mobile7_ge_notidown"));
		// Without an icon, the layout's own image is kept.
		if (icon != null)
			notification.contentView.setImageViewBitmap(
					getResourceId(context, "id", "genotidownIcon"), icon);
		notification.contentView.setTextViewText(
				getResourceId(context, "id", "genotidownTitle"), title + " " + 0 + "%");
		// Starts as an indeterminate bar; ProgressUpdater switches it to a determinate percentage.
		notification.contentView.setProgressBar(getResourceId(context, "id", "genotidownProgress"),
				100, 0, true);

		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Keying the notification by downloadId lets ProgressUpdater and cancelNotification reach
		// this same notification.
		notificationManager.notify(downloadId, notification);
	}

	private int getResourceId(Context context, String type, String name)
	{
		return IoUtils.getResourceId(context, type, name);
	}

	void logDebug(String message)
	{
		if(GEInstance.isOpenTest){	
		
			// The tag is the text after the last dot of the class string, for example
			// "DownloadJob"; messages are logged only while GEInstance.isOpenTest is true.
			Log.e(getClass().toString()
					.substring(getClass().toString().lastIndexOf(".") + 1, getClass().toString().length()), message);
		}
	}

}
