/*
 * Hosts a full-screen WebView page whose URL arrives in the launching Intent's "custombrowserurl"
 * extra, with back, refresh and close controls and a loading bar. onCreate binds the views through
 * ResUtil name lookups and then calls initWebView, which configures the settings, keeps every
 * navigation inside this WebView and loads the URL. When a page asks for a file, the chrome client
 * stores the page's callback in one of two fields and openCameraOrAlbum starts a chooser.
 * onActivityResult later answers and clears the callback that matches the request code. fileUri is
 * the state those two steps share: it holds the camera output target.
 */
package cn.obvifen.sdk.floatwind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FloatWindowActivityDetail extends Activity implements
		View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTitleBack, mTitleRefresh, mTitleClose;
	/**
	 * Pending array-style file callback from onShowFileChooser; it is answered and cleared in
	 * onActivityResult under INPUT_FILE_REQUEST_CODE.
	 */
	private ValueCallback<Uri[]> mUploadMessage;
	/**
	 * Pending single-Uri callback from openFileChooser, paired with
	 * INPUT_FILE_REQUEST_CODE_Android4.
	 */
	private ValueCallback<Uri> mUploadMessage4;
	private static final int INPUT_FILE_REQUEST_CODE = 1;
	private static final int INPUT_FILE_REQUEST_CODE_Android4 = 2;
	private static final String TAG = FloatWindowActivityDetail.class
			.getSimpleName();
	private String mCameraPhotoPath = null;
	/**
	 * Camera output target from the latest openCameraOrAlbum call, or null when no image file
	 * could be made; it is read back when a result carries no data.
	 */
	private Uri fileUri;
	private long size = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the SDK-wide flag QdSdkManager.sScreenOritation is set, the page is locked to
		// portrait.
		if (QdSdkManager.sScreenOritation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout and view ids are resolved by resource name at run time through ResUtil.
		setContentView(ResUtil.getLayoutId(FloatWindowActivityDetail.this,
				"obvifen_floatweb_activitydetail"));

		mWebView = (WebView) findViewById(ResUtil.getId(
				FloatWindowActivityDetail.this,
				"float_activitydetail_webview"));
		mTitleBack = (TextView) findViewById(ResUtil.getId(
				FloatWindowActivityDetail.this,
				"float_activitydetail_back"));
		mTitleRefresh = (TextView) findViewById(ResUtil.getId(
				FloatWindowActivityDetail.this,
				"float_activitydetail_refresh"));
		mTitleClose = (TextView) findViewById(ResUtil.getId(
				FloatWindowActivityDetail.this,
				"float_activitydetail_close"));
		mProgressBar = (ProgressBar) findViewById(ResUtil.getId(
				FloatWindowActivityDetail.this,
				"float_activitydetail_progressbar"));
		// initWebView dereferences mWebView and mProgressBar, so it may only run after every
		// findViewById above.
		initWebView();
		mTitleBack.setOnClickListener(this);
		mTitleRefresh.setOnClickListener(this);
		mTitleClose.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		Log.e(TAG, "initWebView");
		// This url is loaded only at the end of the method, after both clients are attached, so
		// the first page already reports progress and file requests.
		String url = this.getIntent().getStringExtra("custombrowserurl");

		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE); // 设置缓存模式
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setDatabaseEnabled(false);
		mWebView.getSettings().setDomStorageEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true); // 设置js可用
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 设置js可以直接打开窗口，如window.open()，默认为false
		mWebView.getSettings().setSupportZoom(true); // 是否可以缩放，默认true
		mWebView.getSettings().setUseWideViewPort(true); // 设置此属性，可任意比例缩放，大视图模式
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 让页面自适应屏幕，告诉webView看到的内容适当的放大，使网页和屏幕宽度一致，适当改善用户看的网页的体验
		mWebView.getSettings().setLoadWithOverviewMode(true); // 是否使用overview模式加载页面，默认false
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条覆盖在内容之上

		mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 设置缓冲大小，8M
		String cacheDirPath = getApplicationContext()
				.getDir("obvifen_cache", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setAppCachePath(cacheDirPath); // 设置缓存路径
		mWebView.getSettings().setAllowFileAccess(false); // 不允许通过file://读取本地文件
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式

		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the URL into the same view and returning true keeps every link inside this
			// WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "shouldOverrideUrlLoading");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e(TAG, "onPageFinished");
			}
		});
		mWebView.setHorizontalScrollBarEnabled(false);
		/** 不让webview出现垂直滚动条 */
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e(TAG, "onProgressChanged");
				// At 100 the bar is hidden; any lower value shows it again and sets its progress,
				// so a reload brings it back.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Log.e(TAG, "android 4.1 openFileChooser");
				// A still-pending earlier callback is answered with null before it is replaced, so
				// the page is not left waiting on it.
				if (mUploadMessage4 != null) {
					mUploadMessage4.onReceiveValue(null);
				}
				mUploadMessage4 = uploadMsg;
				Log.e("FileCooserParams => ", uploadMsg.toString());
				openCameraOrAlbum(INPUT_FILE_REQUEST_CODE_Android4);
			}

			// Returning true claims the request; the stored callback is then answered later by
			// onActivityResult, or with null if a newer request replaces it first.
			public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
				Log.e(TAG, "onShowFileChooser");
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = filePathCallback;
				Log.e("FileCooserParams => ", filePathCallback.toString());
				openCameraOrAlbum(INPUT_FILE_REQUEST_CODE);
				return true;
			}
		});
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
		mWebView.loadUrl(url);
	}

	/**
	 * 打开相机或者相册
	 */
	private void openCameraOrAlbum (int requestCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera output file is created before the chooser opens. onActivityResult falls back
		// to this path when the result carries no data. Without a file the camera is not offered.
		File imageFile = createImageFile();
		fileUri = imageFile == null ? null : Uri.fromFile(imageFile);
		Log.e(TAG, String.valueOf(fileUri));
		// fileUri can be null here, and in that case the camera intent is left out of the chooser
		// below.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		contentSelectionIntent.setType("image/*");
		// An empty array leaves only the gallery picker; with a file present, the camera is added
		// as an extra choice.
		Intent[] intentArray = fileUri == null ? new Intent[0] : new Intent[]{takePictureIntent};
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		// requestCode comes back in onActivityResult and decides which stored callback gets
		// answered.
		startActivityForResult(Intent.createChooser(chooserIntent, "Select images"),requestCode);
	}

	@Override
	public void onClick(View v) {
		// Each click looks the ids up again by name and compares them with the clicked view's id.
		if (v.getId() == ResUtil.getId(FloatWindowActivityDetail.this,
				"float_activitydetail_back")) {
			Log.e(TAG, "float_activitydetail_back");
			mWebView.goBack();
		} else if (v.getId() == ResUtil.getId(
				FloatWindowActivityDetail.this,
				"float_activitydetail_refresh")) {
			Log.e(TAG, "float_activitydetail_refresh");
			mWebView.reload();
		} else if (v.getId() == ResUtil.getId(
				FloatWindowActivityDetail.this,
				"float_activitydetail_close")) {
			Log.e(TAG, "float_activitydetail_close");
			FloatWindowActivityDetail.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown");
		boolean result;
		// The back key steps through WebView history first; only when no history remains does it
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == INPUT_FILE_REQUEST_CODE) {
			Uri[] results = null;
			// A cancelled chooser is answered with null. A result without data is taken to mean
			// the camera path, since the camera writes to EXTRA_OUTPUT and may return no data.
			if (resultCode != RESULT_OK) {
				results = null;
			} else if (intent != null && (intent.getData() != null || intent.getClipData() != null)) {
				// Only the first item is returned even though the picker allows multiple
				// selection; several images come back in ClipData only.
				ClipData clipData = intent.getClipData();
				results = new Uri[]{clipData != null ? clipData.getItemAt(0).getUri() : intent.getData()};
			} else {
				if (fileUri != null) {
					// The stored camera target path is wrapped back into a file Uri and returned
					// as the single result.
					results = new Uri[]{Uri.fromFile(new File(fileUri.getPath()))};
				} else {
					// Uri.EMPTY is answered when neither data nor a camera file is available.
					results = new Uri[]{Uri.EMPTY};
				}
			}
			// After the activity is recreated no callback is left to answer.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(results);
			}
			// Clearing the field lets the next chooser request start without a stale callback.
			mUploadMessage = null;
		} else if (requestCode == INPUT_FILE_REQUEST_CODE_Android4) {
			// The decision order is the same as in the branch above, but a single Uri is answered
			// instead of an array.
			Uri result = Uri.EMPTY;
			if (resultCode != RESULT_OK) {
				result = null;
			} else if (intent != null && (intent.getData() != null || intent.getClipData() != null)) {
			    ClipData clipData = intent.getClipData();
			    if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    result = item.getUri();
                } else {
                    result = intent.getData();
                }
			} else {
				if (fileUri != null) {
					result = Uri.fromFile(new File(fileUri.getPath()));
				} else {
					result = Uri.EMPTY;
				}
			}

			if (mUploadMessage4 != null) {
				mUploadMessage4.onReceiveValue(result);
			}
			// Cleared for the same reason as mUploadMessage above.
			mUploadMessage4 = null;
		}
	}

	/**
	 * 创建图片保存文件
	 */
	private File createImageFile() {
		// The target directory is external storage plus this app's package name, and it is created
		// on first use.
		String storageDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + getPackageName();
		File mediaStorageDir = new File(storageDir);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.e(TAG, "Failed to create storage directory.");
			// Returning null here leaves the camera out of the chooser in openCameraOrAlbum.
			return null;
		}
		// The name carries a timestamp precise to the second, so two calls within the same second
		// produce the same path.
		String timeStamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.US)
				.format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
	}
}
