/*
 * Static logging facade. Initial builds one JavaLog whose stream, priority names and line layout
 * all come from a single FileSink, and info and error then go through it; FileSink echoes each
 * line to Log.i and appends it to the file. Until Initial succeeds, or after Destroy, the same
 * calls fall back to Log.i and Log.e. Every public method is synchronized on the class, so setup,
 * writing and teardown never interleave.
 */
package cn.obvifen.sdk.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志的静态入口：Initial 后经 JavaLog 写入 JavaLog.GetSdcardRootPath() + "log/qdsdk.log"（同时打到 Log），
 * Initial 之前或 Destroy 之后只打到 Log。
 */
public class QdJvLog {

	private static JavaLog log;

	public static synchronized boolean Initial(Context ctx) {
		if (log != null) {
			return true;
		}
		JavaLog.InitContext(ctx);
		FileSink sink = new FileSink();
		JavaLog created = new JavaLog();
		// On failure log stays null, so messages keep going to Log and a later Initial tries
		// again.
		if (!created.create("qdsdk", "log/qdsdk.log", sink, sink, sink)) {
			return false;
		}
		log = created;
		return true;
	}

	public static synchronized void info(String tag, String msg) {
		if (log != null) {
			log.info(tag, msg);
		} else {
			// String.valueOf turns a null msg into the text "null" before it reaches Log.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static synchronized void error(String tag, String msg) {
		if (log != null) {
			log.error(tag, msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static synchronized void Destroy() {
		if (log != null) {
			log.destroy();
			log = null;
		}
	}

	// JavaLog 的三个策略：追加写文件、优先级名称、"时间 [级别] 来源: 内容" 格式
	private static class FileSink implements JavaLog.PrintStream, JavaLog.PriorityNames, JavaLog.PrintLayout {

		private static final String[] NAMES = { "FATAL", "ALERT", "CRIT", "ERROR", "WARNING", "NOTICE", "INFO", "DEBUG", "NOTSET" };
		private Writer writer;

		@Override
		public boolean createStream(String path) {
			try {
				File file = new File(path);
				file.getParentFile().mkdirs();
				writer = new FileWriter(file, true);
				return true;
			} catch (IOException e) {
				Log.e("QdJvLog", "cannot open " + path + ": " + e);
				return false;
			}
		}

		@Override
		public void printText(String logText, String file) {
			Log.i("QdJvLog", logText);
			try {
				writer.write(logText + "\n");
				// Flushing each line puts it on disk at once instead of waiting for destroyStream.
				writer.flush();
			} catch (IOException e) {
				Log.e("QdJvLog", "write failed: " + e);
			}
		}

		@Override
		public void destroyStream() {
			try {
				writer.close();
			} catch (IOException e) {
				Log.e("QdJvLog", "close failed: " + e);
			}
		}

		@Override
		public String getPriorityName(int priority) {
			// The priority is divided by 100 to pick a name, clamped to the last one: 600 gives
			// INFO, 300 gives ERROR, and 950 gives index 9, which is clamped to 8, NOTSET.
			return NAMES[Math.min(priority / 100, NAMES.length - 1)];
		}

		@Override
		public String makePrintText(String priorityName, String sourceFile, String text) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
					+ " [" + priorityName + "] " + sourceFile + ": " + text;
		}
	}
}
