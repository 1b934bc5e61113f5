/*
 * Runs one download job for a DownloaderBean slot on a DownService. It picks a source and probes
 * the link, then splits the file into byte ranges fetched in parallel by DownloadThread workers,
 * and supervises them about once per second. It checks the result against an md5 from a server or,
 * for .apk files, by parsing the package. run starts the job; dispatchResult calls performDownload
 * and turns each numeric result into listener and callback events, calling itself again after
 * errors. Retry and wait counters, md5 values keyed by resource id, recent speeds and the fastest
 * source url live in fields shared by every retry of the job.
 */
package com.lanlaria.service;

import android.content.pm.PackageManager;

import com.lanlaria.core.DownloadThread;
import com.lanlaria.core.HttpUtil;
import com.lanlaria.core.Md5Util;
import com.lanlaria.core.NetworkUtil;
import com.lanlaria.core.SpeedFormatter;
import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;
import com.lanlaria.download.ThreadBean;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

/**
 * One instance serves one DownloaderBean, and its counters are never reset between the recursive
 * retries of dispatchResult, so they cap the total attempts of one run.
 */
final class DownloadRunnable implements Runnable
{

	/**
	 * Sets the job limits: retries are capped at 5 in dispatchResult, each ten-tick window must
	 * bring 2048 bytes per thread, and a request has 5000 ms. With no mirror pair, the source type
	 * is worked out from the link.
	 */
	public DownloadRunnable(DownService downService, DownloaderBean downItem)
	{
		this.service = downService;
		STATUS_OK = 0;
		STATUS_RETRY = 1;
		STATUS_ERROR = 2;
		this.downItem = null;
		md5Map = new HashMap<String, String>();
		pendingIds = new HashMap<String, Object>();
		backupUrls = new HashMap<String, String>();
		speedRecords = new HashMap<String, Integer>();
		retryLimit = 15;
		fastUrls = new HashMap<String, String>();
		retryCount = 0;
		waitCount = 0;
		minSpeedBytes = 2048;
		maxThreadErrors = 10;
		threadCount = 5;
		connection = null;
		running = false;
		mirrorHost = null;
		mirrorUrl = null;
		timeoutMillis = 5000L;
		this.downItem = downItem;
	}

	/**
	 * Same defaults, but a non-empty mirrorHost and mirrorUrl make checkUrlType return 1. The link
	 * is then replaced by mirrorHost, and mirrorUrl is stored as the expected md5.
	 */
	public DownloadRunnable(DownService downService, DownloaderBean downItem, String mirrorHost, String mirrorUrl)
	{

		this.service = downService;
		STATUS_OK = 0;
		STATUS_RETRY = 1;
		STATUS_ERROR = 2;
		this.downItem = null;
		md5Map = new HashMap<String, String>();
		pendingIds = new HashMap<String, Object>();
		backupUrls = new HashMap<String, String>();
		speedRecords = new HashMap<String, Integer>();
		retryLimit = 15;
		fastUrls = new HashMap<String, String>();
		retryCount = 0;
		waitCount = 0;
		minSpeedBytes = 2048;
		maxThreadErrors = 10;
		threadCount = 5;
		connection = null;
		running = false;
		this.mirrorHost = null;
		this.mirrorUrl = null;
		timeoutMillis = 5000L;
		this.downItem = downItem;
		this.mirrorHost = mirrorHost;
		this.mirrorUrl = mirrorUrl;
	}

	@Override
	public void run()
	{
		// Any exception from the steps below is logged and ends the job without a listener event.
		try
		{
			DownBean downBean = downItem.getDownBean();
			if (service.callback != null && downBean != null && !service.downloadHelper.isValidId(downBean.getId()))
				service.callback.onSourceRejected(downItem);
			if (downBean.getGoldenEggsState() != 0 && service.listener != null)
				service.listener.onGoldenEggsFound(downItem);
			// A slot cancelled before it starts reports state 7 and is released: not running, no
			// bean and priority 0, the same reset used after completion.
			if (downItem.isCancelDown())
			{
				if (service.listener != null)
					service.listener.onStateChanged(downItem, 7);
				downItem.setRunning(false);
				downItem.setDownBean(null);
				downItem.setPriority(0);
			} else
			{
				dispatchResult();
			}
		} catch (Exception e)
		{
			service.logError(e);
		}
	}

	/**
	 * Runs one attempt and maps its code. 6 means the file on disk was already verified, and 1
	 * means a fresh download that still needs its md5 check. 4 means cancelled or stopped, 7 a
	 * request timeout, and any other code an error that is retried or waited on.
	 */
	private void dispatchResult()
	{
		service.logInfo((new StringBuilder(String.valueOf(downItem.getDownloaderId()))).append(" 号下载空间，下载开始下载，重复次数为：").append(retryCount).toString());
		int result = performDownload(retryCount);
		DownBean downBean = downItem.getDownBean();
		switch (result)
		{
		// The file was already verified inside performDownload, so only the cached offsets are
		// dropped. Both onDownloadFinished and onVerifySucceeded fire here because no separate
		// verify step follows.
		case 6:
			service.downloadHelper.deleteCache(downBean.getId());
			service.logInfo((new StringBuilder(String.valueOf(downItem.getDownloaderId()))).append(" 号下载空间，下载元素：").append(downBean.getId()).append(" 完成，验证成功").toString());
			downItem.setRunning(false);
			if (service.listener != null)
				service.listener.onComplete(downBean);
			if (service.callback != null)
			{
				service.callback.onDownloadFinished(downItem);
				service.callback.onVerifySucceeded(downItem);
			}
			downItem.setDownBean(null);
			downItem.setPriority(0);
			break;

		// A timeout only logs: the slot keeps its bean and running flag, and no retry is started
		// from here.
		case 7:
			service.logInfo((new StringBuilder(String.valueOf(downItem.getDownloaderId()))).append(" 号下载空间，下载元素：").append(downBean == null ? null : downBean.getId()).append(" 下载请求down超时").toString());
			break;

		case 4:
			downItem.setRunning(false);
			if (service.listener != null)
				service.listener.onStateChanged(downItem, 7);
			if (service.callback != null)
				service.callback.onDownloadCancelled(downItem);
			downItem.setDownBean(null);
			downItem.setPriority(0);
			break;

		// Verification happens only after the download callbacks. A failure deletes the cached
		// offsets and cancels the slot with error type 2; the saved file itself stays on disk.
		case 1:
			service.logInfo((new StringBuilder(String.valueOf(downItem.getDownloaderId()))).append(" 号下载空间，下载元素：").append(downBean.getId()).append(" 完成,正在进行md5验证...").toString());
			if (service.listener != null)
				service.listener.onVerifying(downBean);
			if (service.callback != null)
				service.callback.onDownloadFinished(downItem);
			if (verifyMd5(downBean, downBean.getSaveFile()))
			{
				service.logInfo((new StringBuilder(String.valueOf(downItem.getDownloaderId()))).append(" 号下载空间，下载元素：").append(downBean.getId()).append(" 完成，验证成功").toString());
				service.downloadHelper.deleteCache(downBean.getId());
				downItem.setRunning(false);
				if (service.listener != null)
					service.listener.onComplete(downBean);
				if (service.callback != null)
					service.callback.onVerifySucceeded(downItem);
				downItem.setDownBean(null);
				downItem.setPriority(0);
			}
			else
			{
				service.downloadHelper.deleteCache(downBean.getId());
				service.logInfo((new StringBuilder(String.valueOf(downItem.getDownloaderId()))).append(" 号下载空间，下载元素：").append(downBean.getId()).append(" 完成，md5验证失败").toString());
				downItem.setDownBean(null);
				downItem.setPriority(0);
				downItem.setRunning(false);
				downItem.setCancelDown(true);
				if (service.listener != null)
				{
					downBean.setErrorType(2);
					service.listener.onError(downBean, downBean.getErrorType());
				}
			}
			break;

		// With network, retryCount goes 1 to 4 and each value recurses, so at most five attempts
		// run; the fourth, with attempt 3, uses a single thread, and a fifth failure gives up.
		// Without network it sleeps 3 s per pass and gives up after 10 passes, about 30 s. Both
		// counters persist across the recursion, so offline waits and online retries add up within
		// one job.
		default:
			if (NetworkUtil.isNetworkAvailable(service))
			{
				retryCount++;
				String message = (new StringBuilder("下载错误类为：")).append(downItem.getDownBean().getErrorType()).append(" 重复下载次数为: ").append(retryCount).append("  资源id： ").append(downItem.getDownBean().getId()).toString();
				service.logInfo(message);
				if (retryCount < 5)
				{
					dispatchResult();
				} else
				{
					downItem.setDownBean(null);
					downItem.setPriority(0);
					downItem.setRunning(false);
					downItem.setCancelDown(true);
					if (service.listener != null)
						service.listener.onError(downBean, downBean.getErrorType());
					service.logInfo(message);
				}
			} else
			{
				waitCount++;
				try
				{
					Thread.sleep(3000L);
				} catch (InterruptedException ignored)
				{
				}
				if (waitCount < 10)
				{
					dispatchResult();
				} else
				{
					downItem.setDownBean(null);
					downItem.setPriority(0);
					downItem.setRunning(false);
					downItem.setCancelDown(true);
					if (service.listener != null)
						service.listener.onError(downBean, downBean.getErrorType());
				}
			}
			break;
		}
	}

	/**
	 * Accepts the connection only on HTTP 200 with a positive Content-Length and an allowed
	 * extension on the final URL path, which can differ from the requested link after a redirect.
	 * Any other outcome is logged and disconnected, reported to the callback matching type (0
	 * default, 1 backup, 2 special), and returns null. A 404 also sets error type 1 on the bean.
	 */
	private HttpURLConnection openConnection(DownBean downBean, int type)
	{
		try
		{
			service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("    ").append(mirrorHost).append("  请求下载地址：").append(downBean.getFullLink()).toString());
			HttpURLConnection connection = NetworkUtil.openConnection(downBean.getFullLink());
			service.logInfo("666666666666666666666");
			int responseCode = connection.getResponseCode();
			service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append(mirrorHost).append("   服务器放回状态码：").append(responseCode).toString());
			if (responseCode == 200 && connection.getContentLength() > 0 && service.isAllowedExtension(connection.getURL().getPath()))
				return connection;
			if (responseCode == 404)
				downBean.setErrorType(1);
			connection.disconnect();
			throw new Exception((new StringBuilder(String.valueOf(downBean.getId()))).append(": 请求地址：").append(downBean.getFullLink()).append("\n").append("返回状态码：").append(responseCode).append("数据长度：").append(connection.getContentLength()).toString());
		} catch (Exception ex)
		{
			service.logError(ex);
			if (service.callback != null)
			{
				switch (type)
				{
				case 0:
					service.callback.onDefaultConnectFailed();
					break;

				case 1:
					service.callback.onBackupConnectFailed();
					break;

				case 2:
					service.callback.onSpecialConnectFailed();
					break;
				}
			}
			return null;
		}
	}

	/**
	 * Starts a one-shot Timer that runs a RetryTask after timeoutMillis; the task receives both
	 * this runnable and the timer.
	 */
	private void scheduleTimeout(DownloaderBean downItem)
	{
		Timer timer = new Timer();
		timer.schedule(new RetryTask(this, downItem, timer), timeoutMillis);
	}

	/**
	 * Reads the flag when passed null, otherwise sets it first. It is synchronized, so the read at
	 * the request check sees a value written from another thread.
	 */
	synchronized boolean setTimedOut(Boolean running)
	{
		if (running != null)
			this.running = running.booleanValue();
		return this.running;
	}

	private int checkUrlType(DownBean downBean)
		throws MalformedURLException
	{
		if (mirrorUrl != null && mirrorHost != null && mirrorUrl.length() > 0 && mirrorHost.length() > 0)
			return 1;
		String fullLink = downBean.getFullLink();
		URL url = new URL(fullLink);
		String hostUrl = (new StringBuilder("http://")).append(url.getHost()).toString();
		boolean isMirror = false;
		for (String host : service.mirrorHosts)
		{
			service.logInfo((new StringBuilder("host = ")).append(hostUrl).append("  address = ").append(host).toString());
			if (!host.equals(hostUrl))
				continue;
			isMirror = true;
			break;
		}

		if (isMirror)
			return 2;
		else
			return 0;
	}

	// Returns 1 when done, 2 on error, 4 when stopped, 6 when already on disk and verified, 7 on request timeout.
	private int performDownload(int attempt)
	{
		// Speed is zeroed and the connection cleared so that a retry does not report or use the
		// previous attempt's values.
		DownBean downBean;
		ThreadBean threads[] = null;
		downBean = downItem.getDownBean();
		downBean.setDownloadSpeed(0);
		connection = null;
		pendingIds.put(downBean.getId(), null);
		try
		{
			if (service.callback != null)
				service.callback.onPrepare(downItem);
			int type = checkUrlType(downBean);
			service.logInfo((new StringBuilder("下载状态类型为： ")).append(type).toString());
			switch (type)
			{
			default:
				break;
			case 0:
				// Default source: a timer runs during the request, and a set flag or a null
				// connection both count as a timeout.
				scheduleTimeout(downItem);
				if (service.callback != null)
					service.callback.onRequesting(downItem);
				long startTime = System.currentTimeMillis();
				connection = openConnection(downBean, 0);
				if (!setTimedOut(null) && connection != null)
				{
					if (service.callback != null && connection != null)
					{
						service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(" ").append(mirrorHost).append(" 请求down成功").toString());
						service.callback.onRequestSucceeded(downItem);
					}
					break;
				}
				if (service.callback != null)
					service.callback.onRequestFailed(downItem);
				// Only a failure that came within timeoutMillis is followed by a one-second pause
				// before 7 is returned.
				if (System.currentTimeMillis() - startTime <= timeoutMillis)
					Thread.sleep(1000L);
				return 7;

			// Backup source: the bean's link is replaced by mirrorHost before the request.
			case 1:
				downBean.setLink(mirrorHost);
				if (service.callback != null)
					service.callback.onBackupRequesting(downItem);
				connection = openConnection(downBean, 1);
				if (service.callback != null && connection != null)
				{
					service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(" ").append(mirrorHost).append(" 请求备用地址成功").toString());
					service.callback.onBackupRequestSucceeded(downItem);
				}
				break;

			// Mirror-host source: after the request, mirrorUrl and mirrorHost are taken from the
			// bean's note and remark. Since they are then non-empty, a later attempt takes the
			// backup path.
			case 2:
				if (service.callback != null)
					service.callback.onSpecialRequesting(downItem);
				connection = openConnection(downBean, 2);
				mirrorUrl = downBean.getNote();
				mirrorHost = downBean.getRemark();
				if (service.callback != null && connection != null)
					service.callback.onSpecialRequestSucceeded(downItem);
				break;
			}
			// A cancellation during the request ends the attempt with 4 before any file is
			// touched.
			if (downItem.isCancelDown())
				return 4;
			String path;
			String fullLink;
			// A null connection from the backup or mirror case throws here, and the catch turns
			// that into result 2. Only the final URL and length are kept, and the probe is closed,
			// since the workers receive a URL and not this connection.
			URL url = connection.getURL();
			int contentLength = connection.getContentLength();
			connection.disconnect();
			downBean.setSize(contentLength);
			File saveDir = new File(downBean.getSavePath());
			saveDir.mkdirs();
			fullLink = url.toString();
			path = url.getPath();
			downBean.setLink(fullLink);
			downBean.setNote(mirrorUrl);
			downBean.setRemark(mirrorHost);
			service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(" ").append(mirrorHost).append(" ").append("得到的长地址路径：").append(path).toString());
			service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(" ").append(mirrorHost).append(" ").append("得到的长地址: ").append(fullLink).toString());
			service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(" ").append(mirrorHost).append(" ").append("得到的数据大小：").append(contentLength).toString());
			// A final path with a disallowed extension fails the attempt. A path containing
			// 404.html sets error type 1 and any other path type 4; the thrown exception yields
			// result 2.
			if (!service.isAllowedExtension(path))
			{
				String backupUrl = backupUrls.get(downBean.getId());
				if (backupUrl != null && !backupUrl.equals(""))
					service.isAllowedExtension(backupUrl);
				if (path != null && path.contains("404.html"))
					downBean.setErrorType(1);
				else
					downBean.setErrorType(4);
				throw new Exception((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append("错误类型：后缀不匹配\n").append("请求地址：").append(downBean.getFullLink()).append("\n").append("返回的长地址为：").append(fullLink).toString());
			}
			String hostUrl = (new StringBuilder("http://")).append(url.getHost()).toString();
			if (service.fallbackHost.equals(hostUrl) && service.callback != null)
				service.callback.onFallbackHostMatched(downItem);
			File saveFile = new File(saveDir, downBean.getSaveFileName());
			service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append("存储文件地址：").append(saveFile.getAbsolutePath()).toString());
			saveFile.createNewFile();
			downBean.setSaveFile(saveFile);
			long fileSize = saveFile.length();
			// A local file already of full length is checked first. If a server md5 is found, a
			// match returns 6 and a mismatch empties the file for a new download. Without a server
			// md5, a parsable .apk returns 6, and any other file goes on to a download that
			// resumes from the cached offsets.
			if (contentLength == fileSize && fileSize > 0L)
			{
				service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append("本地已经存在，该文件：").append(saveFile.getAbsolutePath()).append("\n,正在进行md5验证").toString());
				if (service.listener != null)
					service.listener.onVerifying(downBean);
				if (fetchMd5FromServer(downBean, fullLink))
				{
					if (verifyMd5(downBean, saveFile))
						return 6;
					service.downloadHelper.deleteCache(downBean.getId());
					saveFile.delete();
					saveFile.createNewFile();
					downBean.setSaveFile(saveFile);
					service.logInfo("本地缓存数据文件已经损坏,清楚缓存，重新开始下载");
					if (service.callback != null)
						service.callback.onCacheInvalid(downItem);
				} else
				if (downBean.getPostfix().equals(".apk") && isValidApk(saveFile))
				{
					service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append("该文件：").append(saveFile.getAbsolutePath()).append("\n,无法获取服务端，md5值仅做简单 apk验证").toString());
					return 6;
				}
			} else
			if (fileSize > contentLength)
			{
				service.downloadHelper.deleteCache(downBean.getId());
				saveFile.delete();
				saveFile.createNewFile();
				downBean.setSaveFile(saveFile);
			} else
			if (fileSize == 0L)
				service.downloadHelper.deleteCache(downBean.getId());
			// With a mirror pair, mirrorUrl is stored as the expected md5. Otherwise the server
			// md5 is looked up in the background, unless one is already known.
			if (mirrorUrl != null && mirrorHost != null && mirrorUrl.length() > 0 && mirrorHost.length() > 0)
				md5Map.put(downBean.getId(), mirrorUrl);
			else
				fetchServerMd5(downBean, fullLink);
			// Thread i uses sourceUrls[(i + attempt) % length], so each retry starts its threads
			// on different sources.
			String sourceUrls[] = buildSourceUrls(fullLink);
			long ranges[] = service.downloadHelper.getThreadOffsets(downBean.getId());
			// The thread count comes from the size in whole mebibytes, except that attempt 3
			// always uses one thread for the whole file.
			int threadCount = calcThreadCount(contentLength);
			threadCount = attempt != 3 ? threadCount : 1;
			// block is contentLength / threadCount rounded up. For 10,000,000 bytes: 10,000,000 /
			// 1024 / 1024 = 9, so 5 threads and block 2,000,000. Thread 0 gets 0 to 2,000,000,
			// thread 1 gets 2,000,001 to 4,000,000, and thread 4 ends at 10,000,000.
			int block = contentLength % threadCount != 0 ? (contentLength / threadCount) + 1 : contentLength / threadCount;
			threads = new ThreadBean[threadCount];
			for (int i = 0; i < threadCount; i++)
			{
				long firstPosition = i != 0 ? (i * block) + 1 : 0L;
				long startPosition = firstPosition;
				// A cached offset at or past the range start resumes from there; ranges is indexed
				// per thread, so it needs at least threadCount entries.
				if (ranges[i] >= startPosition)
					startPosition = ranges[i];
				long endPosition = block * (i + 1);
				if (endPosition > contentLength)
					endPosition = contentLength;
				// The last thread ends at contentLength whatever the rounding gave.
				if (i == threadCount - 1)
					endPosition = contentLength;
				service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append(i).append(" 号，线程").append("下载到的数据大小为 -> ").append(startPosition - firstPosition).append("  tem_startPosition = ").append(firstPosition).append("  startPosition =  ").append(startPosition).append("    endPosition = ").append(endPosition).toString());
				String sourceUrl = sourceUrls[(i + attempt) % sourceUrls.length];
				DownloadThread downloadThread = new DownloadThread(service, downBean, i, new URL(sourceUrl), saveFile, startPosition, endPosition, startPosition);
				threads[i] = new ThreadBean(i, 0, downloadThread);
				// A range that is already complete gets no running worker and is marked exited at
				// once, so it counts as done in the exit check.
				if (endPosition > startPosition)
				{
					threads[i].setRangeStart(startPosition);
					service.executor.execute(threads[i].getWorker());
				} else
				{
					threads[i].getWorker().setExited(true);
				}
				service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append(i).append("号线程，数据源  \n-> ").append(sourceUrl).append("\n").toString());
			}

			// block1 is the remainder of contentLength / threadCount and seeds each pass's
			// progress total. noNewDataCount counts consecutive passes in which the total did not
			// grow.
			boolean allExited = false;
			int seconds = 0;
			int block1 = contentLength % threadCount;
			long lastTotal = 0L;
			long noNewDataCount = 0L;
			boolean available = NetworkUtil.isNetworkAvailable(service);
			// Leaves when every worker has exited, when the slot is cancelled, or when the network
			// was found missing on the previous pass.
			do
			{
				if (allExited || downItem.isCancelDown() || !available)
					break;
				downItem.setRunning(true);
				available = NetworkUtil.isNetworkAvailable(service);
				// Progress adds thread 0's current position and, for each later thread, its
				// current position minus the previous thread's end. Each worker's position is also
				// stored as its range end for the speed check.
				long currentFinished = block1;
				seconds++;
				for (int i = 0; i < threads.length; i++)
				{
					if (i == 0)
					{
						DownloadThread t = threads[i].getWorker();
						currentFinished += t.getCurPosition();
						threads[i].setRangeEnd(t.getCurPosition());
					} else
					{
						currentFinished += threads[i].getWorker().getCurPosition() - threads[i - 1].getWorker().getEndPosition();
						threads[i].setRangeEnd(threads[i].getWorker().getCurPosition());
					}
					// A worker that is finished but not marked exited has left its range
					// incomplete and is restarted from the cached offset. Each restart raises the
					// thread's status, and a status past 10 throws, which ends the attempt with 2.
					if (!downItem.isCancelDown() && NetworkUtil.isNetworkAvailable(service) && threads[i].getWorker().isFinished() && !threads[i].getWorker().isExited())
					{
						ranges = service.downloadHelper.getThreadOffsets(downBean.getId());
						int threadId = threads[i].getWorker().getThreadId();
						threads[threadId].setStatus(threads[threadId].getStatus() + 1);
						if (threads[threadId].getStatus() > 10)
							throw new Exception((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append(threadId).append(" 号线程，错误次数太多了，算了吧，放弃！！等待下轮下载吧!\n引用的下载地址：").append(threads[threadId].getWorker().getUrl().toString()).toString());
						long startPosition = threadId != 0 ? (threadId * block) + 1 : 0L;
						if (ranges[threadId] >= startPosition)
							startPosition = ranges[threadId];
						long endPosition = block * (threadId + 1);
						if (endPosition > contentLength)
							endPosition = contentLength;
						// If the cached offset has reached the range end, the range is done and is
						// only marked exited.
						if (startPosition >= endPosition)
						{
							threads[i].getWorker().setExited(true);
						} else
						{
							service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append(threadId).append("号线程，错误次数： ").append(threads[threadId].getStatus()).append(" 未完成分配的下载任务提前停止，现重新开启，继续下载..\n").toString());
							String curUrl = threads[threadId].getWorker().getUrl().toString();
							// The restart uses the source after the current one, or the recorded
							// fastest url when there is one and it differs. indexOfUrl gives 0 for
							// an unknown url, so index 1 is used next.
							int urlIndex = indexOfUrl(curUrl, sourceUrls);
							String sourceURL = sourceUrls[(urlIndex + 1) % sourceUrls.length];
							String higherURL = fastUrls.get("url");
							if (higherURL != null && higherURL.length() > 0 && !curUrl.equals(higherURL))
							{
								sourceURL = higherURL;
								String message = (new StringBuilder(String.valueOf(threadId))).append("号线程，使用高速地址...\n").toString();
								service.logInfo(message);
							}
							service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append("   ").append(threadId).append("号线程，数据源 \n-> ").append(sourceURL).append("\n").toString());
							DownloadThread downloadThread = new DownloadThread(service, downBean, threadId, new URL(sourceURL), saveFile, startPosition, endPosition, startPosition);
							threads[threadId].setRangeStart(startPosition);
							threads[threadId].setWorker(downloadThread);
							threads[threadId].setRetryCount(0);
							service.executor.execute(threads[threadId].getWorker());
							// Each restart adds half a second to the pass.
							Thread.sleep(500L);
						}
					}
				}

				// allExited ends true only when every worker reports exited; the first live worker
				// breaks out with false.
				for (int i = 0; i < threads.length; i++)
				{
					if (!threads[i].getWorker().isExited())
					{
						allExited = false;
						break;
					}
					allExited = true;
				}

				if (allExited)
				{
					// Helper status 2 and down state 1 mark completion; down state 1 is what makes
					// the method return 1 after the loop.
					service.downloadHelper.updateStatus(2, downBean.getId());
					downBean.setDownState(1);
					break;
				}
				// On the first pass the baseline equals the current total, so the first increase
				// is 0. A negative difference counts as 0.
				if (seconds == 1)
					lastTotal = currentFinished;
				int increase = (int)(currentFinished - lastTotal);
				if (increase < 0)
					increase = 0;
				lastTotal = currentFinished;
				int speed = averageSpeed(seconds, increase, speedRecords);
				checkSlowThreads(threads, fastUrls);
				service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(" 下载速度：  ").append(SpeedFormatter.formatSpeed(speed)).toString());
				// After twenty consecutive passes without growth, every worker is paused and
				// finished. The restart check reopens those not marked exited on later passes. The
				// speed history and the fastest url are cleared so the new workers are judged
				// afresh.
				if (increase == 0)
				{
					noNewDataCount++;
					if (noNewDataCount >= 20L)
					{
						for (int j = 0; j < threads.length; j++)
						{
							Thread.sleep(100L);
							if (threads[j] != null)
							{
								threads[j].getWorker().setPaused(true);
								threads[j].getWorker().setFinished(true);
								threads[j].setRetryCount(0);
							}
						}

						noNewDataCount = 0L;
						speedRecords.clear();
						fastUrls.clear();
						service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(": 等了 20秒了，还是没有数据，暂停之前的下载，重新开启").toString());
					}
				} else
				{
					noNewDataCount = 0L;
				}
				downBean.setProgress(currentFinished);
				downBean.setDownloadSpeed(speed);
				if (service.listener != null)
					service.listener.onProgress(downBean, speed, (int)currentFinished, contentLength);
				Thread.sleep(1000L);
			} while (true);
			service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(": 消耗了：").append(seconds).append("秒").toString());
			if (downBean.getDownState() == 1)
			{
				if (service.listener != null)
					service.listener.onProgress(downBean, 0, contentLength, contentLength);
				return 1;
			}
			// Cancellation and loss of network both stop the workers. Only loss of network returns
			// 2, which dispatchResult retries or waits on.
			if (downItem.isCancelDown())
			{
				stopWorkers(threads);
				return 4;
			}
			if (available)
			{
				stopWorkers(threads);
				return 4;
			} else
			{
				stopWorkers(threads);
				return 2;
			}
		} catch (Exception e)
		{
			service.logError(e);
			// Workers already started are stopped, so that a retry does not write beside them.
			stopWorkers(threads);
		}
		return 2;
	}

	// Pauses and finishes the worker of every thread started so far.
	private void stopWorkers(ThreadBean threads[])
	{
		// Null-safe. threads is null when the failure came before the array was built, and entries
		// after a failing start are still null.
		for (int i = 0; threads != null && i < threads.length; i++)
		{
			if (threads[i] != null)
			{
				DownloadThread thread = threads[i].getWorker();
				thread.setPaused(true);
				thread.setFinished(true);
			}
		}
	}

	// Averages the byte increases recorded over the last five seconds.
	private synchronized int averageSpeed(int seconds, int increase, Map<String, Integer> speeds)
	{
		long key = 0L;
		try
		{
			// Keys are seconds % 5 as strings, so the map holds at most five entries and each
			// second overwrites the value from five seconds before. While seconds counts up from 1
			// without a clear, the keys read are exactly the stored ones. Example: after seconds 1
			// and 2 with increases 1000 and 3000, the result is 4000 / 2 = 2000 bytes per second.
			speeds.put(String.valueOf(seconds % 5), increase);
			int sum = 0;
			int i = 0;
			for (int size = speeds.size(); size > 0 && i < 10; size--, i++)
			{
				key = size % 5;
				Integer speed = speeds.get(String.valueOf(key));
				int num;
				if (speed == null)
				{
					service.logInfo((new StringBuilder("************  ahahaahahahahahahah  ****i=")).append(size).append("** times = ").append(seconds).append("**********").append(key).toString());
					num = 0;
				} else
				{
					num = speed;
				}
				sum += num;
			}

			return sum / (i != 0 ? i : 1);
		} catch (Exception e)
		{
			service.logInfo((new StringBuilder("出错的key = ")).append(key).toString());
			service.logError(e);
		}
		return 0;
	}

	/**
	 * Returns the last index holding key, or 0 when none does.
	 */
	private int indexOfUrl(String key, String urls[])
	{
		int index = 0;
		for (int i = 0; i < urls.length; i++)
			if (key.equals(urls[i]))
				index = i;

		return index;
	}

	// Every ten seconds, stops threads that are too slow and records the fastest source url.
	private void checkSlowThreads(ThreadBean threads[], Map<String, String> fastUrls)
	{
		for (int i = 0; i < threads.length; i++)
		{
			// retryCount acts as a tick counter for the worker. It is read before the increment,
			// so a check runs each time it stands at a non-zero multiple of 10, and a worker that
			// has exited stops counting.
			int count = threads[i].getRetryCount();
			if (!threads[i].getWorker().isExited())
				threads[i].setRetryCount(threads[i].getRetryCount() + 1);
			if (count != 0 && count % 10 == 0)
			{
				// The window's bytes are rangeEnd, set to the current position on each pass, minus
				// rangeStart. A window under minSpeedBytes stops the worker and resets its ticks,
				// leaving it for the restart check. The fastest source is recorded for that
				// restart.
				long rangeEnd = threads[i].getRangeEnd();
				long tempDownSize = rangeEnd - threads[i].getRangeStart();
				service.logInfo((new StringBuilder(String.valueOf(i))).append(" 号，下载时间已到 检测的时间  tempDownSize = ").append(tempDownSize).toString());
				if (tempDownSize < minSpeedBytes)
				{
					service.logInfo((new StringBuilder(String.valueOf(i))).append(" 号，下载速度不及格,未达到最小数据要求，暂停 → 来自每10秒的速度检测").toString());
					threads[i].getWorker().setFinished(true);
					threads[i].getWorker().setPaused(true);
					threads[i].setRetryCount(0);
					long arr[] = computeSpeeds(threads);
					int index = (int)arr[1];
					String fastestUrl = threads[index].getWorker().getUrl().toString();
					service.logInfo((new StringBuilder(String.valueOf(index))).append(" 号下载最快，下载数据为：").append(arr[0]).append("  数据源：").append(fastestUrl).toString());
					fastUrls.put("url", fastestUrl);
				} else
				{
					long arr[] = computeSpeeds(threads);
					int index = (int)arr[1];
					long maxSize = arr[0];
					String fastestUrl = threads[index].getWorker().getUrl().toString();
					service.logInfo((new StringBuilder(String.valueOf(index))).append(" 号下载最快，下载数据为：").append(arr[0]).append("  数据源：").append(fastestUrl).toString());
					fastUrls.put("url", fastestUrl);
					if (i == index)
					{
						threads[i].setRangeStart(rangeEnd);
					} else
					{
						String thisUrl = threads[i].getWorker().getUrl().toString();
						int averageSpeed = (int)(tempDownSize / count);
						// Another thread is stopped only when its per-tick average is below 60% of
						// the best, that 60% exceeds minSpeedBytes, and it uses a different url.
						// Example: a best of 100,000 gives 60,000, so a thread at 40,000 per tick
						// on another url is stopped. Its status drops by one, so the restart that
						// follows does not count toward the limit of 10.
						int standard = (int)(maxSize * 0.6D);
						service.logInfo((new StringBuilder("size * 0.6 = ")).append(standard).append("     ").append(averageSpeed).toString());
						if (standard > averageSpeed && standard > minSpeedBytes && !fastestUrl.equals(thisUrl))
						{
							service.logInfo((new StringBuilder(String.valueOf(i))).append(" 号，下载速度不及格,平均速度小于最快线程的60%，暂停 → 来自每10秒的速度检测").toString());
							threads[i].getWorker().setFinished(true);
							threads[i].getWorker().setPaused(true);
							threads[i].setStatus(threads[i].getStatus() - 1);
							threads[i].setRetryCount(0);
						} else
						if (fastestUrl.equals(thisUrl))
						{
							service.logInfo((new StringBuilder(String.valueOf(i))).append(" 号，下载速度不及格,平均速度小于最快线程的60%，但是已经使用了最快的地址，无需暂停 → 来自每10秒的速度检测").toString());
							// Each branch that keeps the worker running starts a new window at
							// rangeEnd.
							threads[i].setRangeStart(rangeEnd);
						} else
						if (minSpeedBytes > standard)
						{
							service.logInfo((new StringBuilder(String.valueOf(i))).append(" 号，下载速度不及格,平均速度小于最快线程的60%，但是大家下载其实都很慢，算了吧，继续下载").toString());
							threads[i].setRangeStart(rangeEnd);
						} else
						{
							threads[i].setRangeStart(rangeEnd);
						}
					}
				}
			}
		}

	}

	/**
	 * Scores each thread as bytes since its worker's offset divided by its tick count, or 0 with
	 * no ticks. Returns the best as {value, index}.
	 */
	private long[] computeSpeeds(ThreadBean threads[])
	{
		long arr[] = new long[threads.length];
		for (int i = 0; i < threads.length; i++)
		{
			int num = threads[i].getRetryCount();
			long size = threads[i].getWorker().getCurPosition() - threads[i].getWorker().getOffset();
			if (num != 0)
				arr[i] = size / num;
		}

		return maxIndexAndValue(arr);
	}

	/**
	 * Returns {largest value, its index} and keeps the first on ties. When no value is positive it
	 * returns {0, 0}, so thread 0 is then taken as the fastest.
	 */
	private long[] maxIndexAndValue(long values[])
	{
		long arr[] = new long[2];
		for (int i = 0; i < values.length; i++)
			if (arr[0] < values[i])
			{
				arr[0] = values[i];
				arr[1] = i;
			}

		return arr;
	}

	private String[] buildSourceUrls(String url)
	{
		if (isApkEggUrl(url))
			return (new String[] {
				url
			});
		if (isBackupHost(url))
			return (new String[] {
				url
			});
		String sources[] = new String[service.mirrorHosts.length];
		String path = url.substring(url.indexOf("/", 10), url.length());
		int index = 0;
		for (int i = 0; i < sources.length; i++)
		{
			sources[i] = (new StringBuilder(String.valueOf(service.mirrorHosts[i].trim()))).append(path).toString();
			if (sources[i].equals(url))
				index = i;
		}

		if (index != 0)
		{
			String first = sources[index];
			sources[index] = sources[0];
			sources[0] = first;
		}
		return sources;
	}

	private boolean isApkEggUrl(String url)
	{
		if (url.indexOf("apkegg") == 7)
		{
			service.logInfo((new StringBuilder("下载地址类型为 （金蛋）： ")).append(url).toString());
			return true;
		} else
		{
			service.logInfo((new StringBuilder("下载地址类型为 （正常资源）： ")).append(url).toString());
			return false;
		}
	}

	/**
	 * True when the host equals the fixed backup host name; a malformed url is logged and gives
	 * false.
	 */
	private boolean isBackupHost(String url)
	{
		try
		{
			String hostName = (new URL(url)).getHost();
			System.out.println(hostName);
			if ("download-backup.example".equals(hostName))
			{
				service.logInfo("属于sdk备用地址");
				return true;
			}
		} catch (Exception e)
		{
			service.logError(e);
			return false;
		}
		return false;
	}

	/**
	 * Under 1 MiB gives 1 thread, 1 to 8 MiB give 3, and 9 MiB or more give 5. For 5,000,000
	 * bytes: 5,000,000 / 1024 / 1024 = 4, so 3 threads.
	 */
	private int calcThreadCount(int size)
	{
		int i = 1;
		int initSize = size / 1024 / 1024;
		if (1 > initSize)
		{
			i = 1;
		} else
		if (9 > initSize)
		{
			i = 3;
		} else
		if (initSize >= 9)
		{
			i = 5;
		}
		return i;
	}

	/**
	 * Compares the lowercased local md5 with the stored server value, which is not lowercased,
	 * after saving both on the bean. With no server value, an .apk passes if it parses as a
	 * package and any other file fails. A differing server value always fails.
	 */
	private boolean verifyMd5(DownBean downBean, File file)
	{
		boolean flag = false;
		String serverMd5 = md5Map.get(downBean.getId());
		String fileMd5 = Md5Util.fileMd5(file.getAbsolutePath());
		downBean.setLocalMd5(fileMd5);
		downBean.setServerMd5(serverMd5);
		service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(": serverMd5 = ").append(serverMd5).append("\n").append("fileMd5 = ").append(fileMd5).toString());
		if (serverMd5 != null && fileMd5 != null && fileMd5.toLowerCase().equals(serverMd5))
		{
			flag = true;
		} else
		{
			service.logInfo((new StringBuilder("该文件：")).append(file.getAbsolutePath()).append("\n,无法获取服务端，md5值仅做简单 apk验证").toString());
			if (serverMd5 == null && downBean.getPostfix().equals(".apk"))
				flag = isValidApk(file);
		}
		return flag;
	}

	/**
	 * Passes when the package manager returns archive info for the file; a null result or an
	 * exception fails.
	 */
	private boolean isValidApk(File file)
	{
		boolean flag = false;
		try
		{
			if (service.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES) != null)
				flag = true;
		} catch (Exception ex)
		{
			flag = false;
			service.logError(ex);
		}
		return flag;
	}

	/**
	 * Hands the lookup to a LogTask on the service executor only when no non-empty md5 is stored
	 * for the id, so the download does not wait for it.
	 */
	private void fetchServerMd5(DownBean downBean, String downUrl)
	{
		String md5 = md5Map.get(downBean.getId());
		service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(":  获取服务端md5").toString());
		if (md5 != null && !md5.equals(""))
		{
			service.logInfo("md5 已经有了,别在找见哥了");
		} else
		{
			LogTask task = new LogTask(this, downBean, downUrl);
			service.executor.execute(task);
		}
	}

	// Retries up to five times, only when the request itself fails.
	final boolean fetchMd5FromServer(DownBean downBean, String downUrl)
	{
		boolean flag = false;
		int i = 0;
		while (i < 5)
		{
			try
			{
				String params[] = {
						"id", "appid", "url"
				};
				String values[] = {
						downBean.getId(), downBean.getPackageName(), downUrl
				};
				// Posts the id, package name and link. Status 1 stores data.md5 and returns true;
				// any other status stores null and returns false at once. Only an exception from
				// the request or the JSON parsing counts as a failed try.
				String res = HttpUtil.getInstance().post("http://md5.example/md5.php", params, values);
				service.logInfo((new StringBuilder(String.valueOf(downBean.getId()))).append(": appid → ").append(downBean.getPackageName()).append("   获取服务端md5,结果：").append(res).toString());
				JSONObject jsonObj = new JSONObject(res);
				if (jsonObj.getInt("status") == 1)
				{
					JSONObject dataObj = jsonObj.getJSONObject("data");
					String md5obj = dataObj.getString("md5");
					md5Map.put(downBean.getId(), md5obj);
					flag = true;
				} else
				{
					md5Map.put(downBean.getId(), null);
				}
			} catch (Exception ex)
			{
				service.logError(ex);
				i++;
				continue;
			}
			break;
		}
		return flag;
	}

private final int STATUS_OK;
private final int STATUS_RETRY;
private final int STATUS_ERROR;
private DownloaderBean downItem;
/**
 * Expected md5 per resource id, filled by fetchMd5FromServer or from mirrorUrl; a null value means
 * the server reported none.
 */
private Map<String, String> md5Map;
private Map<String, Object> pendingIds;
private Map<String, String> backupUrls;
/**
 * Up to five per-second increases keyed by seconds % 5; cleared when the download stalls.
 */
private Map<String, Integer> speedRecords;
private int retryLimit;
/**
 * Holds the fastest source under the key url, used when restarting workers and cleared when the
 * download stalls.
 */
private Map<String, String> fastUrls;
/**
 * Number of online retries of this job, also passed to performDownload as attempt.
 */
private int retryCount;
private int waitCount;
/**
 * Bytes a thread must bring in each ten-tick window; it is also the floor below which the 60% rule
 * stops no thread.
 */
private int minSpeedBytes;
private int maxThreadErrors;
int threadCount;
HttpURLConnection connection;
/**
 * Read and written only through setTimedOut; a true value at the request check counts as a
 * timeout.
 */
private boolean running;
/**
 * Set by the constructor, or from the bean's remark and note in the mirror case; a non-empty pair
 * sends later attempts down the backup path.
 */
private String mirrorHost;
private String mirrorUrl;
private long timeoutMillis;
/**
 * Owning service: callbacks, listener, executor, download helper, mirror host list and logging all
 * go through it.
 */
final DownService service;

}
