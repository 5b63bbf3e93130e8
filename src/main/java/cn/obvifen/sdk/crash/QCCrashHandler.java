/*
 * Installs itself as the process-wide uncaught exception handler and chains to the one it
 * replaced. On a crash it appends the time, thread name, stack trace and QCCrashLogPrint's recent
 * lines to the file that QCCrashUser.crashFile names, sets the iscrash flag, then passes the
 * exception on.
 */
package cn.obvifen.sdk.crash;

import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.login.utils.MobileSignHelper;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：把堆栈和最近的关键请求记录写进崩溃文件，置 iscrash 为 "1"（下次 init 时上报），再交给原来的处理器。
 */
public class QCCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final QCCrashHandler instance = new QCCrashHandler();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static QCCrashHandler getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		context = ctx;
		// Keeps a second init from recording this handler as its own predecessor, which would make
		// it call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			// Opens in append mode, so several crashes before the next report all stay in the
			// file.
			FileWriter writer = new FileWriter(QCCrashUser.crashFile(context), true);
			writer.write(System.currentTimeMillis() + " " + thread.getName() + "\n" + sw
					+ QCCrashLogPrint.getInstance().recentLines() + "\n");
			writer.close();
			MobileSignHelper.updateKeyValue("iscrash", "1");
		} catch (Exception e) {
			Log.e("QCCrashHandler", "failed to save crash: " + e);
		}
		// Passing the exception on keeps the replaced handler's behavior after the record is
		// saved.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
