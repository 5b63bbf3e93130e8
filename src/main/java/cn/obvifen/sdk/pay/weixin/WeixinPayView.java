/*
 * Drives the Weixin tab of the payment screen. A confirm click is debounced, checks that the
 * target package is present, and then starts a charge by one of two routes chosen by
 * CommMessage.GetPayFlag(). When the flag is set, a worker thread asks CommMessage.GetPayUrl for a
 * web charge URL and opens PayWebView with it. Otherwise a waiting dialog is shown, and ChargeTask
 * posts the common pay params and passes the returned token, order and amount to
 * PayPlugin.unifiedH5Pay. Outcomes are reported through HttpReq.doStatistics with the tag
 * weixinpay, and payResult turns a result string into a success callback or a failure message.
 */
package cn.obvifen.sdk.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.DialogView;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.PayWebView;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;
import cn.obvifen.sdk.utils.CommMessage;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信充值Tab界面
 */
public class WeixinPayView extends PayDetailView  implements View.OnClickListener{
	String TAG ="WeixinPayView";
	/**
	 * Typed as PayActivity so the click handler can reach cppayment and the base context for the
	 * toast.
	 */
	PayActivity payactivity ;
	public  WeixinPayView(PayActivity activity, int payId){
		super(activity, payId);
		payactivity = activity;
	}

	@Override
	public void activityCreated() {
		initView();
	}

	public void initView(){
		detailConfirmBt.setOnClickListener(this);
	}

	/**
	 * Time of the last accepted click in milliseconds; a tap at 10,000 followed by one at 11,200
	 * differs by 1,200, which is under 1500, so the second is dropped.
	 */
	private long lasttime =0l;
	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		if ( time -lasttime < 1500) {
			return;
		}
		// Updated only after a click passes the check, so a burst of taps is measured against the
		// first accepted one.
		lasttime = time;

		int vid = v.getId();
		if( vid == ResUtil.getId(activity, "obvifen_paydetail_confirm") ) {

			String weixinpackname = "com.tencent.mm";
			boolean havewx =  isWeixinAvailable(activity.getBaseContext(), weixinpackname);
			if (!havewx){

				// The storage scan runs only when the installed-package scan misses the package;
				// flag 1 or 3 blocks payment, while 2 (folder found) lets it go on.
				int wxflag = isInstallWeixin(activity.getBaseContext(),weixinpackname);
				if (wxflag == 1|| wxflag ==3){
					Toast.makeText(payactivity.getBaseContext(), "您的手机没有安装微信，请安装后进行支付",Toast.LENGTH_LONG).show();
					return;
				}
			}

			if (CommMessage.GetPayFlag()){
				// Read on the UI thread and captured as finals for the worker thread below.
				final int paymoney = payactivity.cppayment.getMoney();
				final String payorder =payactivity. cppayment.getExt();
				final String paydesc =payactivity. cppayment.getItem_desc();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Runs the network request off the main thread, passing
							// and_wx_web_charge as the charge type.
							String payReply= CommMessage.GetPayUrl(payactivity,"and_wx_web_charge", paymoney,paydesc,payorder);
							 JSONObject json = new JSONObject(payReply);
							int code = json.getInt("code");
							// PayWebView opens only when code is 0; other codes end silently, and a
							// failed request or parse error is counted as a failed charge.
							if (code == 0) {
								String url = json.getString("message");
								if (url != null) {
									PayWebView.start(payactivity, url, "");
								}
							}
						}catch (Exception e){
							e.printStackTrace();
							HttpReq.doStatistics(activity, "charge", "fail", "weixinpay");
						}
					}
				}).start();
			}else{

			// The dialog is closed in ChargeTask.onPostExecute, whatever the reply.
			dialog = DialogView.showWaitingDialog(activity);

			new ChargeTask().execute();

			ObvifenBaseInfo.isObvifenCharge = true ;
			HttpReq.doStatistics(activity, "charge", "open", "weixinpay");

			}
			// Runs on both routes right after the charge is started, without waiting for the
			// thread or the task to finish.
			if(PayActivity.instance!=null){
				PayActivity.instance.finish();
			}
		}else if(vid == ResUtil.getId(activity, "obvifen_pay_chargemoney")){
			selectAmount();
		}
	}

	/**
	 * Returns true only for an installed non-system package whose name equals packname; a match
	 * flagged FLAG_SYSTEM is skipped and yields false, as does a null list.
	 */
	public static boolean isWeixinAvailable(Context context,String packname) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				PackageInfo pak = pinfo.get(i);
				String pn = pinfo.get(i).packageName;
				if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					continue;
				}else{
					if (pn.equals(packname)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Looks for a directory named packname under the external storage Android/data/ folder. It
	 * returns 2 when found, 1 when storage is mounted and the listing has entries but none match,
	 * and 3 when the listing is null or empty or storage is not mounted and nothing matches.
	 */
	public static int  isInstallWeixin(Context context,String packname){
		int wxflag =1;
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			wxflag =3;
		}
		String packsDir =  Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/";
		File file = new File(packsDir);
		// listFiles gives null when the path is not a readable directory, which the next check
		// turns into 3.
		File[] fileList =   file.listFiles();
		if (fileList == null || fileList.length==0) {
			wxflag = 3;
		}
		else
		{
			for(int i = 0;i<fileList.length;i++){
				File file1 = fileList[i];
				if (file1.isDirectory()){
					String fileName  = file1.getName();
					if(fileName!=null&&fileName.equals(packname)){
						wxflag=2;
						return wxflag;//找到了
					}
				}
			}
		}
		return wxflag;
	}

	/**
	 * Only a case-insensitive "success" counts as paid; null, empty or any other text is a failure
	 * and shows the pay-fail string.
	 */
	public void payResult(String result){
		Logger.e(TAG,result);
		Boolean isPaySucess = false;

		if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
			isPaySucess = true;

			HttpReq.doStatistics(activity, "charge", "success", "weixinpay");

		}else
		{
			HttpReq.doStatistics(activity, "charge", "fail", "weixinpay");
		}
		if (isPaySucess) {
			PayCallbackInfo callback = new PayCallbackInfo();
			callback.statusCode = 0;
			callback.money = cppayment.getMoney();
			callback.desc = activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));
			activity.callback(callback);
		} else {
			showfailInfo(activity.getResources().getString( ResUtil.getStringId(activity, "obvifen_pay_fail")));
		}
	}


	/**
	 * Returns null when the params cannot be built, an empty string when the request returns null,
	 * and otherwise the raw reply; onPostExecute treats null and empty alike as a failure.
	 */
	class ChargeTask extends SdkAsyncTask<String>{

		@Override
		protected String doInBackground() {

			Map<String, String> params = ObvifenBaseInfo.getInstance().buildCommonPayParams(cppayment.getMoney(), cppayment.getItem_desc(), cppayment.getExt(),
					"weixin_charge", activity);
			String rsp =null;
			if(params == null){
				rsp = null;
			}else{
				rsp = HttpReq.doPayRequest(params);
				Logger.e("weixinpay 订单", ""+rsp);
				rsp = (rsp == null) ? "": rsp;

				// The params and the reply are uploaded only when open_log equals "1".
				if ( QdSdkManager.open_log.equals("1")){

					QdUploadLogManager.Upload(activity,params.toString(),rsp,"weixinpay_charge");

				}
			}

			return rsp;
		}

		@Override
		public Activity getOwnerActivity() {
			return activity;
		}

		@Override
		protected void onCancelled() {
		}
		/**
		 * 接收到服务器返回的信息并进行处理，这个函数类似于handler中重写的handleMessage()这个函数，msg中传递的参数就是doInBackground()返回的结果。
		 * @param resultstr
		 */
		@Override
		protected void onPostExecute(final String resultstr) {
			// Closed first so the waiting dialog goes away on every path, errors included.
			DialogView.cancelDialog(dialog);
			if(resultstr == null || resultstr.equals("")){
				HttpReq.doStatistics(activity, "charge", "fail", "weixinpay");
				return;
			}
			try {
				// Expects {code, message:{money, token_id, order}}; message is read before code is
				// checked, so a reply without that object ends in the catch as a failure.
				JSONObject js = new JSONObject(resultstr);
				int code = js.getInt("code");
				JSONObject msgJs = js.getJSONObject("message");
				int money = msgJs.getInt("money");
				String token_id = msgJs.getString("token_id");
				String order_no = msgJs.getString("order");
				// For example, code 0 with token_id "abc" starts payment, while code 0 with an
				// empty token_id is counted as a failure.
				if(code == 0 && !token_id.isEmpty()){

					RequestMsg msg = new RequestMsg();
					msg.setMoney(money);
					msg.setTokenId(token_id);
					msg.setOutTradeNo(order_no);
					msg.setTradeType(MainApplication.PAY_WX_WAP);//支付类型
					PayPlugin.unifiedH5Pay(activity, msg);
				}else{
					HttpReq.doStatistics(activity, "charge", "fail", "weixinpay");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				HttpReq.doStatistics(activity, "charge", "fail", "weixinpay");
			}

		}
	}

}
