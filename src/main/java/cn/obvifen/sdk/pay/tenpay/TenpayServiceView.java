/*
 * Drives the Tenpay pay-detail page. A throttled confirm click opens a waiting dialog and starts
 * ChargeTask, which builds common pay params from cppayment and posts them with
 * HttpReq.doPayRequest off the UI thread. When QdSdkManager.open_log is "1", it also uploads a
 * log. Back on the UI thread, a reply with code 0 yields a pay url from the nested message JSON,
 * which is opened in WebViewActivity together with the handler. The handler then turns the message
 * it receives into a PayCallbackInfo callback or a failure text, and each outcome is reported
 * through HttpReq.doStatistics.
 */
package cn.obvifen.sdk.pay.tenpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.DialogView;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.WebViewActivity;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayServiceView  extends PayDetailView implements View.OnClickListener{

	private Pay pay;
	private String orderId;
	
	public TenpayServiceView(PayActivity ac, int requestCode) {
		
		super(ac,requestCode);
	}

	@Override
	public void activityCreated() {
		
		initView();
		
	}

	/**
	 * Handler passed to WebViewActivity.start; only a message object whose text equals "success",
	 * ignoring case, counts as paid, and any other text shows the failure string.
	 */
	private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj.toString().equalsIgnoreCase("success"))
            {
            	HttpReq.doStatistics(activity, "charge", "success", "tenpay");
            	PayCallbackInfo info = new PayCallbackInfo();
				info.statusCode=0;
				// The amount reported back is the same cppayment money that was used to build the
				// order params.
				info.money 	   =cppayment.getMoney();
				info.desc      =activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));
				activity.callback(info);
            }
            else
            {
                showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
                HttpReq.doStatistics(activity, "charge", "fail", "tenpay");
            }
        }
    };
	public void initView(){
		
		detailConfirmBt.setOnClickListener(this);
		
	}	
	
	/**
	 * Time of the last accepted click; it starts at 0, so the first click always passes the
	 * throttle.
	 */
	private long lasttime=0;
	@Override
	public void onClick(View v) {

		long now = System.currentTimeMillis();
		// Clicks within 1500 ms of the last accepted one are ignored without updating lasttime,
		// e.g. accepted at 10000, a click at 11200 is dropped and one at 11500 passes.
		if (now - lasttime < 1500) {
			return;
		}
		
		lasttime = now;
		
		int id=v.getId();
		if(id ==ResUtil.getId(activity, "obvifen_paydetail_confirm")){
			
			dialog = DialogView.showWaitingDialog(activity);
			new ChargeTask().execute();
			ObvifenBaseInfo.isObvifenCharge=true;
			HttpReq.doStatistics(activity, "charge", "open", "tenpay");
		}else if(id ==ResUtil.getId(activity, "obvifen_pay_chargemoney")){
			selectAmount();
		}
		
	}
	
	
	class ChargeTask extends SdkAsyncTask<String> {

		public ChargeTask(){}
		
		@Override
		protected String doInBackground() {
			
			
			// Params come from the cppayment amount, item description and ext with the tag
			// "tenpay_charge"; if the map is null, no request is made and null is returned.
			Map<String, String> params = ObvifenBaseInfo.getInstance().buildCommonPayParams(cppayment.getMoney(),cppayment.getItem_desc(),cppayment.getExt(),"tenpay_charge",activity);
			String resultstr=null;
			if(params!=null){
				resultstr = HttpReq.doPayRequest(params);
				Log.d("tenpay 订单", ""+resultstr);
				// A null reply becomes "" so the log upload gets a string; onPostExecute treats
				// null and "" alike as failure.
				if(resultstr==null){
					resultstr = "";
				}
				if(QdSdkManager.open_log.equals("1"))
					QdUploadLogManager.Upload(activity, params.toString(),resultstr, "tenpay_charge");
			}
			
			return resultstr;
		}

		@Override
		protected void onPostExecute(String resultstr) {
			
			DialogView.cancelDialog(dialog);
			
			if(resultstr==null || "".equals(resultstr)){
				HttpReq.doStatistics(activity, "charge", "fail", "tenpay");
				return ;
			}
			
			JSONObject js;
			
			try {
				js = new JSONObject(resultstr);
				
				if(js !=null){
					// getInt and getString throw JSONException when a key is missing, which lands
					// in the catch and is counted as a failure.
					int code = js.getInt("code");
					String msg = js.getString("message");
					if(code == 0){
						
						// On code 0 the message field is itself a JSON string holding the pay url.
						JSONObject result = new JSONObject(msg);
						
						String payUrl = result.getString("url");
						
						if(!payUrl.startsWith("http://")&&!payUrl.startsWith("https://")){
							payUrl ="http://"+payUrl;
						}
						
						WebViewActivity.start(activity,hander,1,payUrl,cppayment.getTitleStr());
					
					}else{
						Logger.e("pay error", ""+msg);
						HttpReq.doStatistics(activity, "charge", "fail", "tenpay");
					}
					
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				HttpReq.doStatistics(activity, "charge", "fail", "tenpay");
			}
			
		}

		@Override
		public Activity getOwnerActivity() {
			return activity;
		}

		@Override
		protected void onCancelled() {
			
		}
		
	}

}
