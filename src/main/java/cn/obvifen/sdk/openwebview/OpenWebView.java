/*
 * Hosts a WebView page in its own Activity, opened through start(), which encodes a parameter map
 * into a query string appended to the URL. Closing is locked while a page loads. Back and all
 * toolbar buttons act only once canDestroy is true, which happens when a page finishes or five
 * seconds after the first page starts; back also works when offline. After every page finishes,
 * global JavaScript functions are defined that forward to the Cfloatwindow bridge object. File
 * uploads go through the system chooser and return in onActivityResult, and downloads are handed
 * to DownloadManager. The static staticCon is shared between start() and the activity instance.
 */
package cn.obvifen.sdk.openwebview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.obvifen.sdk.FileUtils;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.floatwind.FloatWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 浮窗WebView 容器
 */
public class OpenWebView extends Activity implements View.OnClickListener{

	/**
	 * Intent extra keys, written by start() and read back in onCreate.
	 */
	private static String URL="url";
	private static String RequestString="source";
	/**
	 * 工具栏各个按钮
	 */
	private Button closeBtn;
	private Button refreshBtn;
	private Button backwardBtn;
	private Button forwardBtn;

	private ImageView defaultshow;
	private WebView webView;
	private String url;
	/**
	 * Set false on every page start; set true when a page finishes or when allowCloseR runs.
	 */
	private boolean canDestroy=false;
	/**
	 * Ensures only the first page start launches the five-second unlock thread.
	 */
	private boolean firstEnter=true;//第一次进入
	private Handler uiHandler;
	/**
	 * The one pending upload callback. A new chooser request first answers the old one with null,
	 * and onActivityResult clears it after answering.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Set by start() and falls back to the application context. It is used for the clipboard, the
	 * download service, toasts and the opening animation.
	 */
	private static Context staticCon;
	private static final int FILECHOOSER_RESULTCODE = 1;
	
	//便于前台H5页面取值
	private String requestSource="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(QdSdkManager.sScreenOritation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// 进程重建或未经 start 打开时 staticCon 为空
		if (staticCon == null) {
			staticCon = getApplicationContext();
		}
		// 取消标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(this, "obvifen_web_layview"));
		
		overridePendingTransition(ResUtil.getAnimId(staticCon, "obvifen_float_pushin"),0);
		
		defaultshow=(ImageView) findViewById(ResUtil.getId(this, "web_default_show"));
		closeBtn=(Button) findViewById(ResUtil.getId(this, "close_web_btn"));
		refreshBtn=(Button) findViewById(ResUtil.getId(this, "rush_web_btn"));
		backwardBtn=(Button) findViewById(ResUtil.getId(this, "backward_web_btn"));
		forwardBtn=(Button) findViewById(ResUtil.getId(this, "forward_web_btn"));
		
		
		closeBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		backwardBtn.setOnClickListener(this);
		forwardBtn.setOnClickListener(this);
		
		webView=(WebView) findViewById(ResUtil.getId(this, "web_show_view"));
		Intent intent = getIntent();
		url = intent.getStringExtra(URL);
		requestSource = intent.getStringExtra(RequestString);
		initView();

		// Assigned before onCreate returns, so before any WebView callback or the delayed post can
		// use it.
		uiHandler=new Handler();
		clisign = (ClipboardManager) staticCon.getSystemService(Context.CLIPBOARD_SERVICE); 
	}
	//剪贴版控件
	private ClipboardManager clisign;
	
	/**
	 * 显示页面图片
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public Bitmap getBitmap(String path) throws IOException {
		// Returns null unless the server answers HTTP 200, and the connection is always
		// disconnected.
		URL url = new URL(path);
		// 使用HttpURLConnection打开链接
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		// 将得到的数据转化成InputStream
		Bitmap bitmap=null;
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				// 将InputStream转换成Bitmap
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} finally {
			conn.disconnect();
		}
		return bitmap;
	}
	
	public void initView(){
		
		// 设置缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置编码格式
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //滚动条覆盖在内容内部
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 可以下载
        webView.setDownloadListener(new QCDownloadListener());
        // onPageFinished 注入的函数调用的 JS 对象
        webView.addJavascriptInterface(new Cfloatwindow(), "Cfloatwindow");
	    webView.getSettings().setAppCacheMaxSize(1024*1024*8);
	    String appCachePath = getApplicationContext().getDir("obvifen_cache", Context.MODE_PRIVATE).getPath();
	    webView.getSettings().setAppCachePath(appCachePath);
	    webView.getSettings().setAllowFileAccess(true);
	    // This overrides the LOAD_NO_CACHE mode set at the top of the method, so default caching
	    // applies.
	    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		String finalUrl=url;
		if(null!=requestSource&&!requestSource.equals("")){
			finalUrl=url+"?"+requestSource;
		}

		webView.loadUrl(finalUrl);

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				boolean result=false;
			        // Any URL containing "itunes.apple.com" is stopped and reported as handled, so
			        // it is never loaded; all other URLs use the default handling.
			        if(url.indexOf("itunes.apple.com")!=-1){
			            view.stopLoading();
			            result=true;
			        }else{
						result = super.shouldOverrideUrlLoading(view, url);
			        }
				return result;
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each navigation locks closing again until it finishes.
				canDestroy=false;
				
			        if(url.indexOf("itunes.apple.com")!=-1){
			            
			        }else{
			        	super.onPageStarted(view, url, favicon);
						if(firstEnter){
							firstEnter=false;
							// A one-off thread sleeps 5000 ms and then posts allowCloseR, so the
							// user can still close the page if the first load never finishes.
							new Thread(){
								@Override
								public void run() {
									try {
										Thread.sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									uiHandler.post(allowCloseR);
								}
							}.start();
						}
			        }
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				canDestroy=true;
				defaultshow.setVisibility(View.GONE);
				
				// 关闭当前浮窗界面 finish()
				webView.loadUrl("javascript:function closeFloat(){Cfloatwindow.finish();}");
				
				// 切换用户界面 changeuser()
				webView.loadUrl("javascript:function changeUser(){Cfloatwindow.changeuser();}");
				// contactQQ
				webView.loadUrl("javascript:function contactQQ(qqnumber){Cfloatwindow.openmqq(qqnumber);}");
				// 打开手机拨号
				webView.loadUrl("javascript:function contactmobile(number){Cfloatwindow.contactmobile(number);}");
				// 隐藏浮窗HiddenFloatWin
				webView.loadUrl("javascript:function HiddenFloatWin(){Cfloatwindow.hiddenfloatwindow();}");
				// 设置下载地址
				webView.loadUrl("javascript:function DownLoadFileToC(downurl,filetype){Cfloatwindow.downloadfile(downurl,filetype);}");
				// 重置用户密码
				webView.loadUrl("javascript:function ResetUserPaasword(username,password){Cfloatwindow.resetpassword(username,password);}");
				// 绑定手机号码接口
				webView.loadUrl("javascript:function FloatBindMobile(username){Cfloatwindow.BindMobile(username);}");
				// 打开浏览器接口openBrowser
				webView.loadUrl("javascript:function openBrowserWithUrl(url){Cfloatwindow.openBrowser(url);}");
				// 拷贝游戏礼包号
				webView.loadUrl("javascript:function copyPackageNumber(number){Cfloatwindow.copyPackageNumber(number);}");
				// 更改H5前台空间的标红 数据接口spaceRedPoint
				webView.loadUrl("javascript:function spaceRedPoint(signs){Cfloatwindow.spaceRedPoint(signs);}");
				// 更改H5前台游戏列表切换的标红，数据接口 switchRedPoint
				webView.loadUrl("javascript:function switchRedPoint(signs){Cfloatwindow.switchRedPoint(signs);}");
			}
			
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			// The three openFileChooser variants share one flow. Each answers any pending callback
			// with null, stores the new one and opens an ACTION_GET_CONTENT chooser whose result
			// returns under FILECHOOSER_RESULTCODE.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {  

				Log.i("UPFILE", "in openFile Uri Callback");
				
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				OpenWebView.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {  
				Log.i("UPFILE", "in openFile Uri Callback has accept Type"
						+ acceptType);

				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
				OpenWebView.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
			
			/*
			 * 该方法将触发前端页面的文件上传动作,在这里打开系统的文件选择器
			 */
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
				Log.i("UPFILE", "in openFile Uri Callback has accept Type"+acceptType +"has capture"+capture);
				
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;
				
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
				OpenWebView.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}  

			// Android 5.0 起 WebView 只调用这个方法，转给上面的同一流程
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
				String[] types = params.getAcceptTypes();
				openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						callback.onReceiveValue(uri == null ? null : new Uri[] { uri });
					}
				}, types.length > 0 ? types[0] : "", "");
				return true;
			}
		});
	}
	
	/**
	 * 延时结束后允许关闭页面
	 */
	Runnable allowCloseR=new Runnable() {
		
		@Override
		public void run() {
			canDestroy=true;
		}
	};
	
	@Override
	public void onBackPressed() {
		// When neither condition holds, back is ignored and the activity stays open.
		if(!NetworkImpl.isNetworkConnected(staticCon)||canDestroy){
			webView.destroy();
			finish();
		}
	}
	
	/**
	 * Stores the caller's context statically and adds FLAG_ACTIVITY_NEW_TASK so a non-Activity
	 * context can launch it. If the launch fails, the exception message is shown as a toast.
	 */
	public static void start(Context context ,String url,Map<String,String> params){
		
		String query=getMaptoUrlR(params);
		
		   Intent intent = new Intent();
		   staticCon = context;
		   intent.putExtra(URL, url);
		   intent.putExtra(RequestString, query);
		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       intent.setClass(context, OpenWebView.class);
	       try{
	    	      context.startActivity(intent);
	       }catch(Exception e) {
	    	      Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	       }
	}
	/**
	 * 
	 * 获取控件Map 拼参数
	 * 
	 * @param params
	 * @return: String
	 */
	private static String getMaptoUrlR(Map<String,String> params) {
		// A null map gives "". Entries with a null key or value are skipped. Values are
		// URL-encoded but keys are not, and the trailing "&" is dropped. For example, {a:"x y"}
		// gives "a=x+y". Any exception returns "".
		if(null == params){
			return "";
		}
		String finalString="";
		try {
			StringBuffer buffer = new StringBuffer();
			@SuppressWarnings("unchecked")
			Iterator<?> iter = params.entrySet().iterator();
			
			@SuppressWarnings("rawtypes")
			Map.Entry element ;
			while (iter.hasNext()) {
				element = (Map.Entry) iter.next();
				if(element.getValue() == null || element.getKey() == null){
					Logger.e("tag","elenment is null");
					continue;
				}
				buffer.append(element.getKey().toString());
				buffer.append("=");
				buffer.append(URLEncoder.encode(element.getValue().toString(), "UTF-8"));
				buffer.append("&");
			}
			if (buffer.length() > 0) {
				buffer = buffer.deleteCharAt(buffer.length() - 1);
			}
			if (buffer != null){
				finalString = buffer.toString();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalString;
	}
	
	/**
	 * 文件管理器返回数据时触发事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    if (requestCode == FILECHOOSER_RESULTCODE) {  
	        // With no pending callback the result is dropped.
	        if (null == mUploadMessage)  
	            return;  
	        // A cancel or an empty result answers the page with null.
	        Uri result = data == null || resultCode != RESULT_OK ? null  
	                : data.getData();  
	        if (result == null){
	        	mUploadMessage.onReceiveValue(null);  
	            mUploadMessage = null;
	        }else {
				Log.i("UPFILE", "onActivityResult" + result.toString());
				// The content Uri is turned into a file path. An empty path answers null;
				// otherwise a file Uri is passed. Every branch clears the callback so the next
				// chooser starts fresh.
				String path = FileUtils.getPath(this, result);
				if (TextUtils.isEmpty(path)) {
					mUploadMessage.onReceiveValue(null);
		            mUploadMessage = null;
				} else {
					Uri uri = Uri.fromFile(new File(path));
		            mUploadMessage.onReceiveValue(uri);  
		            mUploadMessage = null;  
				}
				
			}
	    }  
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Close, refresh, back and forward are all ignored until canDestroy is true.
		if(canDestroy){
			if(vid==(ResUtil.getId(getBaseContext(), "close_web_btn"))){//关闭
				webView.destroy();
				finish();
			}else if(vid==(ResUtil.getId(getBaseContext(), "rush_web_btn"))){
				webView.reload();
			}else if(vid==(ResUtil.getId(getBaseContext(), "backward_web_btn"))){
				webView.goBack();
			}else if(vid==(ResUtil.getId(getBaseContext(), "forward_web_btn"))){
				webView.goForward();
			}
		}
	}

	/**
	 * 下载监听
	 */
	private class QCDownloadListener implements DownloadListener {  
        @Override
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {
        	//1 .使用android提供的DownloadManager下载类型  
            //2 .无需开启子线程  
        	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));  
        	//允许在移动网络和WiFi下下载
        	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        	//在通知栏中显示，下载完成后仍然显示
              request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
        	 // The file name is the text after the last "/", so ".../dl/game.apk" is saved as
        	 // "game.apk" in the public Downloads folder.
        	 String fileName = url.substring(url.lastIndexOf("/")+1);
        	//sdcard的目录下的download文件夹，必须设置  
        	 request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        	request.setVisibleInDownloadsUi(true);  
        	request.setTitle("游戏下载中");
        	// Taken from staticCon, so it works even when called from the bridge.
        	DownloadManager downloadManager = (DownloadManager)staticCon.getSystemService(Context.DOWNLOAD_SERVICE);  
        	//把任务放入后线程就开始了  
        	downloadManager.enqueue(request);
        	
        	if(url.endsWith(".apk")){
        	}
        	Toast.makeText(OpenWebView.staticCon, "已加入下载，请注意查看", Toast.LENGTH_SHORT).show();
        } 
    } 
	
	
	/**
	 * 页面通过 JS 对象 Cfloatwindow 调用的本地功能：浮窗页的那一套，关闭的是本页面；隐藏小球时本页面留着，下载与页面自己开始的相同
	 */
	public class Cfloatwindow extends FloatWebView.Cfloatwindow {

		/**
		 * Passes the parent bridge this activity and a close action that destroys the WebView and
		 * finishes this activity.
		 */
		public Cfloatwindow() {
			super(OpenWebView.this, new Runnable() {
				@Override
				public void run() {
					webView.destroy();
					OpenWebView.this.finish();
				}
			});
		}

		/** 隐藏浮窗小球 */
		@JavascriptInterface
		@Override
		public void hiddenfloatwindow() {
			// Bridge methods are called by WebView off the UI thread, so the work is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QdSdkManager.getInstance().hideFloat(FloatWebView.gameContext);
				}
			});
		}

		/** 与页面自己开始的下载相同，交给 DownloadManager */
		@JavascriptInterface
		@Override
		public void downloadfile(final String downurl, String filetype) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reuses the page's download path with only the URL. filetype is ignored, and
					// onDownloadStart reads none of the null or zero arguments.
					new QCDownloadListener().onDownloadStart(downurl, null, null, null, 0);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
}
