/*
 * Hosts the floating window's web page in a full-screen dialog and gives the page native actions.
 * The constructor sets up a WebView with JavaScript and DOM storage, registers a Cfloatwindow
 * bridge whose close action dismisses this dialog, injects short JS wrappers after each page load
 * and sends file choosers to UploadPhotoActivity. Static fields hold state shared with the rest of
 * the SDK: the game's Activity, red point bits, download package ids and the pending upload
 * callback. dismiss resets the FloatWindowService flags after closing.
 */
package cn.obvifen.sdk.floatwind;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.ServerBindMobileActivity;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.utils.CommMessage;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击浮窗小球后打开的浮窗页：全屏对话框里的网页，页面通过 JS 对象 Cfloatwindow 调用本地功能。
 * 关闭后小球由 FloatWindowService 在原位置重新加上。
 */
public class FloatWebView extends Dialog {
	private static final String TAG = "FloatWebView";
	/** 游戏的 Activity（init 时设置）；浮窗传入的若不是 Activity，对话框建在它上面 */
	public static Context gameContext = null;
	/** init 传入的横竖版，"1" 为竖版浮窗页 */
	public static String configOrientations = "";
	/** 红点刷新间隔（毫秒），服务器给出的间隔大于300秒时才替换 */
	public static long redpointTime = 300 * 1000;
	/** 红点模块，非0时小球显示红点；页面按位更新：1 空间，2 游戏列表 */
	public static int redpointModule = 0;
	/** 浮窗页下载的安装包：包名 -> 下载项 id，安装完成时据此上报 */
	public static Map<String, String> mHashpackname = new HashMap<String, String>();
	/**
	 * The pending file chooser callback, at most one at a time; the accessors below expose it.
	 */
	private static ValueCallback<Uri[]> mUploadMessage = null;
	/**
	 * The MIME type that makes the install intent open the package installer.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/** 页面调用的函数名（与 OpenWebView 注入的相同），转到 Cfloatwindow */
	private static final String JS_FUNCTIONS = "javascript:"
			+ "function closeFloat(){Cfloatwindow.finish();}"
			+ "function changeUser(){Cfloatwindow.changeuser();}"
			+ "function contactQQ(qqnumber){Cfloatwindow.openmqq(qqnumber);}"
			+ "function contactmobile(number){Cfloatwindow.contactmobile(number);}"
			+ "function HiddenFloatWin(){Cfloatwindow.hiddenfloatwindow();}"
			+ "function DownLoadFileToC(downurl,filetype){Cfloatwindow.downloadfile(downurl,filetype);}"
			+ "function ResetUserPaasword(username,password){Cfloatwindow.resetpassword(username,password);}"
			+ "function FloatBindMobile(username){Cfloatwindow.BindMobile(username);}"
			+ "function openBrowserWithUrl(url){Cfloatwindow.openBrowser(url);}"
			+ "function copyPackageNumber(number){Cfloatwindow.copyPackageNumber(number);}"
			+ "function spaceRedPoint(signs){Cfloatwindow.spaceRedPoint(signs);}"
			+ "function switchRedPoint(signs){Cfloatwindow.switchRedPoint(signs);}";

	/**
	 * Bridge methods run on a JavaScript thread, so UI work and toasts are posted to the main
	 * thread through this handler.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	public FloatWebView(Context ctx, String url, String query) {
		// A dialog window needs an Activity, so it is built on ctx when ctx is one and otherwise
		// on gameContext; the style is still looked up through ctx.
		super(ctx instanceof Activity ? ctx : gameContext, ResUtil.getStyleId(ctx, "obvifen_waiting_dialog"));
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The bridge's close action is this dialog's dismiss, so closing calls from the page go
		// through the override below.
		webView.addJavascriptInterface(new Cfloatwindow(getContext(), new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}), "Cfloatwindow");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Injected again after every finished load, because navigation replaces the page's
				// scripts and would lose the wrappers.
				view.loadUrl(JS_FUNCTIONS);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// 页面选图片上传：交给 UploadPhotoActivity（拍照或相册），结果经 mUploadMessage 回到页面
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				// A chooser opened while another is pending answers the old one with null first;
				// WebView expects every callback to be answered.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = callback;
				startActivity(getContext(), new Intent(getContext(), UploadPhotoActivity.class));
				// Returning true tells WebView that the chooser is handled here and the callback
				// will be answered.
				return true;
			}
		});
		setContentView(webView);
		// The query is appended after a "?"; e.g. url page with query a=1 loads page?a=1, and a
		// null or empty query loads url as is.
		webView.loadUrl(query == null || "".equals(query) ? url : url + "?" + query);
	}

	public static ValueCallback<Uri[]> getmUploadMessage() {
		return mUploadMessage;
	}

	public static void setmUploadMessage(ValueCallback<Uri[]> callback) {
		mUploadMessage = callback;
	}

	/** 关闭浮窗页（返回键、页面 closeFloat 都走这里），让服务重新放回小球 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Set after super.dismiss, so the flags are reset however the page was closed, by back key
		// or by the bridge.
		FloatWindowService.canopenfloat = true;
		FloatWindowService.isshowfloat = false;
	}

	private static void startActivity(Context context, Intent intent) {
		// NEW_TASK lets the start succeed from a context that is not an Activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void toast(final Context context, final String msg) {
		// Posted because callers may be on the JavaScript or download thread, and a toast must be
		// made on a Looper thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 按位设置或清除红点模块，signs 为 "1" 时有红点 */
	private static void setRedPoint(int bit, String signs) {
		// Example: with redpointModule 1, switchRedPoint("1") sets it to 3, then
		// spaceRedPoint("0") clears bit 1 and leaves 2; any signs other than "1" clears the bit.
		// The ball's red point stays on while any bit is set.
		redpointModule = "1".equals(signs) ? (redpointModule | bit) : (redpointModule & ~bit);
		CommMessage.setOpenRedPoint(redpointModule != 0);
	}

	/** 浮窗页下载安装包（FileDownloader，与 CommMessage 的图片下载同一套），下完后打开安装界面 */
	private static void download(Context context, String downurl) {
		// The application context outlives the page, so the completion listener can still start
		// the installer after the dialog is gone.
		final Context ctx = context.getApplicationContext();
		// Saved in the app's external downloads directory under the URL's last path segment; e.g.
		// a URL ending in /files/game.apk is saved as game.apk.
		File apk = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(downurl).getLastPathSegment());
		FileDownloader.getImpl().create(downurl).setPath(apk.getPath()).setListener(new FileDownloadSampleListener() {
			@Override
			protected void completed(BaseDownloadTask task) {
				// Opens the finished file with the package archive type so the installer handles
				// it.
				Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(task.getTargetFilePath())), APK_TYPE);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(install);
			}

			@Override
			protected void error(BaseDownloadTask task, Throwable e) {
				Log.e(TAG, "download failed: " + task.getUrl() + " " + e);
				toast(context, "下载失败，请稍后重试");
			}
		}).start();
		// Shown as soon as the task starts, before any progress arrives.
		toast(context, "已加入下载，请注意查看");
	}

	/** 页面可调用的本地功能（在 JS 线程调用，界面操作转到主线程）；OpenWebView 的页面也用它，close 关闭各自的页面 */
	public static class Cfloatwindow {
		/**
		 * context is where the bridge starts activities and shows toasts; close is the owning
		 * page's dismiss.
		 */
		private final Context context;
		private final Runnable close;

		public Cfloatwindow(Context context, Runnable close) {
			this.context = context;
			this.close = close;
		}

		@JavascriptInterface
		public void finish() {
			// finish is called on the JavaScript thread, while dismiss must run on the main
			// thread.
			uiHandler.post(close);
		}

		/** 切换账号：注销后重新打开登录框 */
		@JavascriptInterface
		public void changeuser() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Closes the page first, then logs out and reopens login on the game's
					// Activity with the stored login callback; gameContext must be an Activity
					// here or the cast throws.
					close.run();
					QdSdkManager.getInstance().logout(gameContext);
					QdSdkManager.getInstance().login((Activity) gameContext, CommMessage.loginCallback);
				}
			});
		}

		@JavascriptInterface
		public void openmqq(String qqnumber) {
			try {
				// The number is appended to the chat URI as given; when no app handles the scheme,
				// a toast asks the user to install one.
				startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqnumber)));
			} catch (ActivityNotFoundException e) {
				toast(context, "请先安装QQ");
			}
		}

		@JavascriptInterface
		public void contactmobile(String number) {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}

		/** 关闭浮窗页并隐藏小球 */
		@JavascriptInterface
		public void hiddenfloatwindow() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					close.run();
					QdSdkManager.getInstance().hideFloat(gameContext);
				}
			});
		}

		/** data 为页面给出的下载项，如 {"id":"12","pack_name":"com.example.game"}，记下包名供安装完成时上报 */
		@JavascriptInterface
		public void downloadfile(String downurl, String data) {
			// A malformed item is only logged; the download still starts, it just gets no package
			// entry.
			try {
				JSONObject item = new JSONObject(data);
				// Keyed by package name, so a second download of the same package replaces the
				// earlier id.
				mHashpackname.put(item.getString("pack_name"), item.getString("id"));
			} catch (JSONException e) {
				Log.e(TAG, "download item without pack_name/id: " + data);
			}
			download(context, downurl);
		}

		/** 页面里改了密码：更新保存的账号，登录框打开时填入新密码 */
		@JavascriptInterface
		public void resetpassword(String username, String password) {
			// Saves the username with the new password as a valid account through AccountHelper.
			AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account(username, password, AccountHelper.ACCOUNT_VALID));
			CommMessage.sFindUser = username;
			CommMessage.sFindPass = password;
			// The in-memory password changes only when the page changed the account currently
			// logged in.
			if (username.equals(CommMessage.currentUserName)) {
				CommMessage.currentPassword = password;
			}
		}

		/** 绑定手机：打开绑定页（绑定的是当前登录账号） */
		@JavascriptInterface
		public void BindMobile(String username) {
			Log.e(TAG, "BindMobile " + username);
			// username is only logged; the bind page opens on gameContext with the stored login
			// callback.
			ServerBindMobileActivity.start(gameContext, CommMessage.loginCallback);
		}

		@JavascriptInterface
		public void openBrowser(String url) {
			// The page's URL reaches FloatWindowActivityDetail as the custombrowserurl extra.
			startActivity(context, new Intent(context, FloatWindowActivityDetail.class).putExtra("custombrowserurl", url));
		}

		@JavascriptInterface
		public void copyPackageNumber(String number) {
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Replaces the primary clip with a plain text clip labelled packagenumber.
			cm.setPrimaryClip(ClipData.newPlainText("packagenumber", number));
			toast(context, "礼包码已复制");
		}

		@JavascriptInterface
		public void spaceRedPoint(String signs) {
			setRedPoint(1, signs);
		}

		@JavascriptInterface
		public void switchRedPoint(String signs) {
			setRedPoint(2, signs);
		}
	}
}
