/*
 * A synchronized singleton buffer: printCrux both logs a line and keeps it, and recentLines joins
 * the kept lines, each ending in a newline.
 */
package cn.obvifen.sdk.crash;

import android.util.Log;

import java.util.LinkedList;

/**
 * 关键请求记录：打印到 Log，并保留最近 20 条，崩溃时由 QCCrashHandler 写进崩溃文件。
 */
public class QCCrashLogPrint {

	private static final QCCrashLogPrint instance = new QCCrashLogPrint();
	private final LinkedList<String> lines = new LinkedList<String>();

	public static QCCrashLogPrint getInstance() {
		return instance;
	}

	public synchronized void printCrux(String text) {
		Log.i("QCCrashLogPrint", text);
		lines.add(text);
		// When a 21st line arrives the oldest is dropped, so at most 20 are kept.
		if (lines.size() > 20) {
			lines.removeFirst();
		}
	}

	synchronized String recentLines() {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
