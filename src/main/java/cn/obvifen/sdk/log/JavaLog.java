package cn.obvifen.sdk.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Java版 日志处理<br/>
 * 
 */
public class JavaLog {

	/**
	 * Lower numbers are more severe, in steps of 100, from FATAL at 0 to NOTSET at 800.
	 */
	public static final int PRIORITY_FATAL = 0;
	public static final int PRIORITY_ALERT = 100;
	public static final int PRIORITY_CRIT = 200;
	public static final int PRIORITY_ERROR = 300;
	public static final int PRIORITY_WARNING = 400;
	public static final int PRIORITY_NOTICE = 500;
	public static final int PRIORITY_INFO = 600;
	public static final int PRIORITY_DEBUG = 700;
	public static final int PRIORITY_NOTSET = 800;

	public JavaLog() {
		m_Cate = "";
		m_Created = false;
	}

	/**
	 * 创建日志
	 * 
	 * @param cate
	 *            日志分类
	 * @param file
	 *            日志文件保存路径
	 * @param printStream
	 *            日志打印类型(例如文件或者串口等)
	 * @param priorityNames
	 *            优先级名称
	 * @param printLayout
	 *            按指定格式打印
	 */
	public boolean create(String cate, String file, PrintStream printStream,
			PriorityNames priorityNames, PrintLayout printLayout) {
		m_Cate = cate;
		m_PriorityNames = priorityNames;
		m_PrintLayout = printLayout;
		m_PrintStream = printStream;

		// A missing strategy object makes create fail. The fields have already been overwritten by
		// then, and m_Created is left unchanged.
		if (m_PriorityNames == null || m_PrintLayout == null
				|| m_PrintStream == null)
			return false;

		// The stream receives an absolute path: the storage root followed by the given relative
		// file name.
		if (!m_PrintStream.createStream(GetSdcardRootPath() + file))
			return false;

		m_Created = true;
		return true;
	}

	/**
	 * destroy can be called repeatedly or before create; afterwards log() throws until create
	 * succeeds again.
	 */
	public void destroy() {
		if (m_PrintStream != null) {
			m_PrintStream.destroyStream();
		}
		m_PrintStream = null;
		m_PrintLayout = null;
		m_PriorityNames = null;

		m_Created = false;
	}

	/**
	 * Every call prints regardless of priority, because no level filter is applied here. The
	 * formatted text is returned so the caller can reuse it.
	 */
	public String log(int priority, String sourceFile, String logText) {
		String lc_priorityName = m_PriorityNames.getPriorityName(priority);
		String lc_printText = m_PrintLayout.makePrintText(lc_priorityName,
				sourceFile, logText);
		m_PrintStream.printText(lc_printText, "");

		return lc_printText;
	}

	/**
	 * 输出级别为LOG_DEBUG的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String debug(String sourceFile, String text) {
		return log(PRIORITY_DEBUG, sourceFile, text);
	}

	/**
	 * 输出级别为LOG_INFO的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String info(String sourceFile, String text) {
		return log(PRIORITY_INFO, sourceFile, text);
	}

	/**
	 * 输出级别为LOG_NOTICE的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String notice(String sourceFile, String text) {
		return log(PRIORITY_NOTICE, sourceFile, text);
	}

	/**
	 * 输出级别为PRIORITY_WARNING的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String warning(String sourceFile, String text) {
		return log(PRIORITY_WARNING, sourceFile, text);
	}

	/**
	 * 输出级别为PRIORITY_ERROR的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String error(String sourceFile, String text) {
		return log(PRIORITY_ERROR, sourceFile, text);
	}

	/**
	 * 输出级别为PRIORITY_CRIT的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String crit(String sourceFile, String text) {
		return log(PRIORITY_CRIT, sourceFile, text);
	}

	/**
	 * 输出级别为PRIORITY_ALERT的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String alert(String sourceFile, String text) {
		return log(PRIORITY_ALERT, sourceFile, text);
	}

	/**
	 * 输出级别为PRIORITY_FATAL的日志
	 * 
	 * @param sourceFile
	 * @param text
	 * @return
	 */
	public String fatal(String sourceFile, String text) {
		return log(PRIORITY_FATAL, sourceFile, text);
	}

	private static native boolean nativeCppLogCreate(String configFileName);

	private static native void nativeCppLog(String cate, int priority,
			String file, String text);

	
	public static void InitContext(Context c) {
		sm_context = c;
	}

	/**
	 * Uses the external app files directory when storage is mounted, even read-only, and internal
	 * files otherwise, always ending with "obvifen/". With no context the result is "", so paths
	 * become relative.
	 */
	public static String GetSdcardRootPath() {
		if(sm_context==null) {
			return "";
		}
		
		String rootPath = "";
		String sdState = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
			File dir = sm_context.getExternalFilesDir(null);
			rootPath = dir.getAbsolutePath();
		} else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(sdState)) {
			File dir = sm_context.getExternalFilesDir(null);
			rootPath = dir.getAbsolutePath();
		} else {
			File dir = sm_context.getFilesDir();
			rootPath = dir.getAbsolutePath();
		}

		// Makes sure there is exactly one separator before the fixed subfolder.
		if (!rootPath.endsWith("/"))
			rootPath = rootPath + "/";

		rootPath = rootPath + "obvifen/";
		return rootPath;
	}

	private static Context sm_context = null;

	private String m_Cate;
	private boolean m_Created;

	interface PrintStream {
		public boolean createStream(String path);

		public void printText(String logText, String file);

		public void destroyStream();
	}

	interface PriorityNames {
		public String getPriorityName(int priority);
	}

	interface PrintLayout {
		public String makePrintText(String priorityName, String sourceFile,
				String text);
	}

	PrintStream m_PrintStream;
	PriorityNames m_PriorityNames;
	PrintLayout m_PrintLayout;
}
