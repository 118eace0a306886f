/*
 * Downloads a file in parallel byte ranges into a temporary file and reports to a Handler. start
 * sends a HEAD request for the size, sets the temporary file to that length and starts one thread
 * per range; each part thread writes its range in place and adds its bytes through progress. The
 * last part to finish, counted in partDone, checks the total and renames the file, or reports
 * failure and deletes it. progress, partDone and fail are synchronized because all part threads
 * share done, finished and failed.
 */
package com.fenraNo.net.download;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to savePath in threadCount byte ranges at once. It sends whatUpdate with obj =
 * url, arg1 = percent done and arg2 = position, and whatError with obj = url and arg2 = position
 * when a request fails. The parts are written to savePath + ".tmp", which becomes savePath only
 * once complete.
 */
public class MyDownloader {
	private final String url, savePath;
	private final int threadCount, position, whatUpdate, whatError;
	private final Handler handler;
	private final File tmpFile;
	private long fileSize, done = 0;
	private int lastPercent = -1, finished = 0;
	private boolean failed = false;
	/**
	 * volatile so part threads see clear without holding the lock.
	 */
	private volatile boolean stopped = false;

	public MyDownloader(String url, String savePath, int threadCount, Handler handler,
			int position, int whatUpdate, int whatError) {
		this.url = url;
		this.savePath = savePath;
		this.threadCount = threadCount;
		this.handler = handler;
		this.position = position;
		this.whatUpdate = whatUpdate;
		this.whatError = whatError;
		this.tmpFile = new File(savePath + ".tmp");
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open();
					conn.setRequestMethod("HEAD");
					int code = conn.getResponseCode();
					// getContentLength gives -1 when the server sends no length, which the check
					// below treats as a failure.
					fileSize = conn.getContentLength();
					conn.disconnect();
					if (code != HttpURLConnection.HTTP_OK || fileSize <= 0) {
						throw new IOException("answer " + code + ", length " + fileSize);
					}
					tmpFile.getParentFile().mkdirs();
					RandomAccessFile file = new RandomAccessFile(tmpFile, "rw");
					file.setLength(fileSize);
					file.close();
					// Ceiling division so the ranges cover the whole file. Example: 10 bytes over
					// 3 threads gives block 4 and ranges 0-3, 4-7, 8-9; 2 bytes over 3 threads
					// leaves a last range 2-1 that fetches nothing.
					long block = (fileSize + threadCount - 1) / threadCount;
					for (int i = 0; i < threadCount; i++) {
						final long from = i * block;
						final long to = Math.min(fileSize, from + block) - 1;
						new Thread(new Runnable() {
							@Override
							public void run() {
								downloadPart(from, to);
							}
						}).start();
					}
				} catch (Exception e) {
					fail(e);
				}
			}
		}).start();
	}

	// Stops the transfer; a stopped download sends nothing more.
	public void clear() {
		stopped = true;
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private void downloadPart(long from, long to) {
		try {
			// An empty range still goes through partDone so the finished count reaches
			// threadCount.
			if (from <= to) {
				HttpURLConnection conn = open();
				conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
				// Anything but 206 Partial Content counts as a failure of this part.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("range answer " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(tmpFile, "rw");
				file.seek(from);
				byte[] buffer = new byte[8192];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					file.write(buffer, 0, n);
					progress(n);
				}
				file.close();
				in.close();
				conn.disconnect();
			}
			partDone();
		} catch (Exception e) {
			fail(e);
			partDone();
		}
	}

	private synchronized void progress(int n) {
		done += n;
		int percent = (int) (done * 100 / fileSize);
		// 100 is held back until partDone has renamed the file, so an update of 100 means the file
		// is at savePath.
		if (percent != lastPercent && percent < 100) {
			lastPercent = percent;
			send(whatUpdate, percent);
		}
	}

	private synchronized void partDone() {
		if (++finished < threadCount) {
			return;
		}
		// Reached once, by the last part; a stopped download goes through fail as well but sends
		// nothing, since fail checks stopped.
		if (stopped || failed || done != fileSize || !tmpFile.renameTo(new File(savePath))) {
			fail(new IOException("incomplete"));
			tmpFile.delete();
		} else {
			send(whatUpdate, 100);
		}
	}

	private synchronized void fail(Exception e) {
		Log.e("test", "download failed: " + url + " " + e);
		// Only the first failure is sent, with arg1 0.
		if (!failed && !stopped) {
			failed = true;
			send(whatError, 0);
		}
	}

	private void send(int what, int percent) {
		handler.obtainMessage(what, percent, position, url).sendToTarget();
	}
}
