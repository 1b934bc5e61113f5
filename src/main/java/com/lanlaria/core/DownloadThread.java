/*
 * Downloads one byte range of a URL with an HTTP Range request and writes it into a local file at
 * a given offset, reporting progress to a download service. run() first checks the response code,
 * that the body length matches the range within two bytes, and that the service accepts the final
 * URL, and only then copies data. The copy loop ends at the range end, on end of stream, or when
 * another thread calls setPaused(true) or setFinished(true). Progress goes to the service's helper
 * on every 21st read and once after the loop unless paused. Any exception marks the worker both
 * paused and finished, and finished is set true on every exit.
 */
package com.lanlaria.core;

import com.lanlaria.download.DownBean;
import com.lanlaria.service.DownService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * run() does its network and file I/O in line and blocks until the range is done. Progress reports
 * pass this instance to the service, so its positions and flags can be read through the getters
 * below.
 */
public class DownloadThread implements Runnable {
	// 完成下载
	private volatile boolean finished = false;
	/** 已经下载的字节 **/
	private long totalRead = 0;
	/** 已经向下载服务报告过的字节 **/
	private long reportedBytes;
	/** 尚未报告的读取字节，每隔若干个读取循环，向下载服务报告一次下载进度 **/
	private long[] pendingBytes = new long[1];
	/** 读取循环计数，用于定期报告进度 **/
	private long reportCount = 0L;
	/** 表示本下载线程是否被外层类的逻辑层主动暂停 **/
	private volatile boolean paused = false;

	/**
	 * 下载服务的引用
	 * 
	 * @see DownService
	 */
	private DownService service = null;

	/**
	 * 要下载的URL
	 */
	private URL url;
	/**
	 * 本地要存储的文件
	 */
	private File file;
	/**
	 * 下载起始位置
	 */
	private long startPosition;
	/**
	 * 当前要开始下载的位置
	 */
	private long curPosition;
	/**
	 * 下载结束位置
	 */
	private long endPosition;
	/**
	 * 写入本地文件的起始位置
	 */
	private long offset;
	/**
	 * 用来区分当前的下载线程是哪一条
	 */
	private int threadId = 0;
	/**
	 * 当前线程是否被退出
	 */
	private volatile boolean exited = false;
	/**
	 * Only its id is used here, to key the status and progress updates sent to the service.
	 */
	private DownBean task = null;

	/**
	 * 运行在主动下载线程状态下的 下载器构造方法
	 * 
	 * @param threadId
	 *            当前下载器的负责人当前是这个下载空间的第几条负责人
	 * @param threadURL
	 *            当前被分配的下载的URL地址
	 * @param saveFile
	 *            需要保存到哪里的文件
	 * @param startPosition
	 *            这个下载流程的开始位置
	 * @param endPosition
	 *            这个下载流程的结束位置
	 * @param offset
	 *            写入本地文件的起始位置
	 */
	public DownloadThread(DownService service, DownBean task, int threadId,
			URL threadURL, File saveFile, long startPosition,
			long endPosition, long offset) {
		this.service = service;
		this.task = task;
		this.threadId = threadId;
		this.url = threadURL;
		this.file = saveFile;
		this.startPosition = startPosition;
		// curPosition starts at startPosition and grows by each read's length. It is compared
		// against endPosition, which is inclusive, and sent as the progress value.
		this.curPosition = startPosition;
		this.endPosition = endPosition;
		// The file is seeked to offset once, and every later byte follows on in sequence from
		// there.
		this.offset = offset;
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		// The buffer size, the BufferedInputStream size and the read length are all 20480, so one
		// read fills at most one buffer.
		byte[] buf = new byte[20480];
		RandomAccessFile fos = null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-Type",
					"application/vnd.android.package-archive");
			con.setRequestProperty("Accept-Language", "zh-CN");
			con.setRequestProperty("Referer", url.toString());
			con.setRequestProperty("Charset", "UTF-8");
			// HTTP ranges include both ends, so bytes=0-999 asks for 1000 bytes.
			con.setRequestProperty("Range", ("bytes=" + startPosition
					+ "-" + endPosition));
			con.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setAllowUserInteraction(true);// 取决于是否根据用户交互弹出对话框，比如说身份验证或者密码回话，这个键，弹出对话框
			int stateCode = con.getResponseCode();
			// 206 is a partial reply to the range. A 200 sends the whole body, which the length
			// check below rejects unless the range covers nearly all of it.
			if (stateCode != 200 && stateCode != 206) {
				return;
			}

			logInfo(threadId + "下载地址 " + con.getURL().toString());
			logInfo(threadId + "数据大小 " + con.getContentLength() + "   "
					+ (endPosition - startPosition));
			// Compares end minus start with Content-Length. Because the range is inclusive, an
			// exact reply differs by 1: for 0-999 the length is 1000, so the difference is 1 and
			// the data is used. An unknown length (-1) gives a difference of end-start+1 and is
			// rejected for any range longer than one byte.
			int difference = (int) Math.abs(endPosition - startPosition
					- con.getContentLength());
			logInfo("数据大小差距 " + difference);
			if (difference > 2) {
				logInfo("数据大小差距 " + difference + " 差太远了，不能使用这份数据。");
				return;
			}
			// con.getURL() is where the connection ended, which can differ from url after a
			// redirect.
			if (!service
					.isAllowedExtension(con.getURL().toString())) {
				return;
			}

			InputStream pis = null;
			if ((pis = con.getInputStream()) == null) {
				return;
			}
			int read = 0;
			bis = new BufferedInputStream(pis, 20480);
			fos = new RandomAccessFile(file, "rw");
			fos.seek(offset);
			finished = false;

			logInfo(threadId + " thread start  " + startPosition + "  ->  "
					+ endPosition + "   " + paused);
			Thread.sleep(100);
			// 状态更新为1
			service.downloadHelper.updateStatus(1, task.getId());
			// Stops once past endPosition, which the range includes, on setPaused(true) from
			// outside, or on setFinished(true).
			while (curPosition <= endPosition && !paused) {
				// finished can be set from another thread through setFinished, so it is checked on
				// each pass.
				if (finished) {
					break;
				}
				read = bis.read(buf, 0, 20480);

				// -1 means the server closed the stream before the loop reached endPosition.
				if (read == -1) {
					logInfo(threadId + " read data size " + read
							+ "   当前读到的位置  curPosition=" + curPosition
							+ "   endPosition=" + endPosition);
					finished = true;
					break;
				}
				fos.write(buf, 0, read);
				curPosition = curPosition + read;
				// The whole read has already been written, and only the counters are trimmed.
				// Example: curPosition 900, read 200, endPosition 999 gives curPosition 1100 and
				// counts 200-(1100-999)=99 bytes.
				if (curPosition > endPosition) {
					totalRead += read - (curPosition - endPosition);
					pendingBytes[0] += read - (curPosition - endPosition);
					logInfo(threadId + " 号线程，你这个时候应该退出了!! 当前读到的位置  curPosition="
							+ curPosition + "   endPosition=" + endPosition);
					finished = true;
				} else {
					totalRead += read;
					pendingBytes[0] += read;
				}

				// reportCount counts up from 0, so a report goes out on every 21st pass. Pending
				// bytes are folded into reportedBytes and cleared only here.
				if (!paused && reportCount == 20) {
					reportedBytes = reportedBytes + pendingBytes[0];
					service.downloadHelper.updateProgress(curPosition, task.getId(),
							threadId, this);
					pendingBytes[0] = 0L;
					reportCount = 0L;
				} else {
					reportCount++;
				}
			}
			// A paused worker skips this last report, so its final position is left unreported.
			if (!paused) {
				service.downloadHelper.updateProgress(curPosition, task.getId(), threadId,
						this);
				pendingBytes[0] = 0L;
			}

			logInfo(threadId + " 下载线程是否被主动暂停： " + paused);
		} catch (Exception e) {
			logError(e);
			// Setting both flags lets callers tell a failed worker from a running one through
			// isPaused and isFinished.
			paused = true;
			finished = true;
		} finally {
			// Each resource is closed if it was opened. A failure while closing is logged, and
			// finished is still set below.
			try {
				if (fos != null) {
					fos.close();

				}
				if (bis != null) {
					bis.close();
				}
				if (con != null) {
					con.disconnect();
				}

			} catch (Exception e) {
				logError(e);
			}
			finished = true;
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean flag) {
		this.finished = flag;
	}

	public int getThreadId() {
		return threadId;
	}

	public boolean isExited() {
		return exited;
	}

	public void setExited(boolean exited) {
		this.exited = exited;
	}

	public URL getUrl() {
		return url;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public long getCurPosition() {
		return curPosition;
	}

	public long getOffset() {
		return offset;
	}

	private void logInfo(String log) {
		Logger.info(this.getClass().toString(), log);
	}

	private void logError(Throwable e) {
		Logger.logThrowable(this.getClass().toString(), e);
	}
}
