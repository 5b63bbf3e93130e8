/*
 * Drives the UnionPay pay-detail page. A throttled confirm click shows a waiting dialog and runs
 * ChargeTask, which posts common pay params tagged "upmp_charge" through HttpReq.doPayRequest and,
 * when QdSdkManager.open_log is "1", uploads a log. Back on the UI thread, a reply with code 0
 * carries a nested JSON whose tn value is handed to UPPayAssistEx.startPay. payResult later takes
 * a result code, reports it through HttpReq.doStatistics, and either sends a PayCallbackInfo to
 * the activity or shows the failure text.
 */
package cn.obvifen.sdk.pay.uppay;

import android.app.Activity;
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
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;

import com.unionpay.UPPayAssistEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UppayView  extends PayDetailView implements View.OnClickListener{

	private Pay pay;
	private String orderId;
	
	public UppayView(PayActivity ac, int requestCode) {
		
		super(ac,requestCode);
	}

	@Override
	public void activityCreated() {
		
		initView();
		
	}

	public void initView(){
		
		detailConfirmBt.setOnClickListener(this);
		
	}	
	
	/**
	 * Time of the last accepted click; it starts at 0, so the first click always gets through.
	 */
	private long lasttime=0;
	@Override
	public void onClick(View v) {

		long now = System.currentTimeMillis();
		// A click within 1500 ms of the last accepted one returns early and leaves lasttime
		// unchanged, e.g. accepted at 5000, ignored at 6000, accepted at 6600.
		if (now - lasttime < 1500) {
			return;
		}
		
		lasttime = now;
		
		int id=v.getId();
		if(id ==ResUtil.getId(activity, "obvifen_paydetail_confirm")){
			
			dialog = DialogView.showWaitingDialog(activity);
			new ChargeTask().execute();
			ObvifenBaseInfo.isObvifenCharge=true;
			HttpReq.doStatistics(activity, "charge", "open", "uppay");
		}else if(id ==ResUtil.getId(activity, "obvifen_pay_chargemoney")){
			selectAmount();
		}
		
	}
	
	
	class ChargeTask extends SdkAsyncTask<String> {

		public ChargeTask(){}
		
		@Override
		protected String doInBackground() {
			
			
			// If the params map is null, nothing is sent and the task returns null, which
			// onPostExecute records as a failure.
			Map<String, String> params = ObvifenBaseInfo.getInstance().buildCommonPayParams(cppayment.getMoney(),cppayment.getItem_desc(),cppayment.getExt(),"upmp_charge",activity);
			String resultstr=null;
			if(params!=null){
				resultstr = HttpReq.doPayRequest(params);
				Logger.e("unpay 订单", ""+resultstr);
				// A null reply is turned into "" so the log upload receives a string; both cases
				// fail in onPostExecute.
				if(resultstr==null){
					resultstr="";
				}
				if(QdSdkManager.open_log.equals("1"))
					QdUploadLogManager.Upload(activity, params.toString(),resultstr, "upmp_charge");
			}
			
			return resultstr;
		}

		@Override
		protected void onPostExecute(String resultstr) {
			DialogView.cancelDialog(dialog);
			
			if(resultstr==null || resultstr.equals("")){
				HttpReq.doStatistics(activity, "charge", "fail", "uppay");
				return ;
			}
			JSONObject js;
			
			try {
				js = new JSONObject(resultstr);
				
				if(js !=null){
					// A missing code or message key throws JSONException and is counted as a
					// failure in the catch.
					int code = js.getInt("code");
					String msg = js.getString("message");
					if(code == 0){
						
						// With code 0 but an empty message, or a tn that is empty, no payment is
						// launched and no statistic is sent.
						if(msg !=null && !msg.equals("")){
							JSONObject upp = new JSONObject(msg);
							if(upp!=null){
								String tn = upp.getString("tn");
								if(tn!=null && !tn.equals(""))
									UPPayAssistEx.startPay(activity, null, null, tn, "00");
							}
						}
						
					}else{
						HttpReq.doStatistics(activity, "charge", "fail", "uppay");
					}
					
				}else{
					HttpReq.doStatistics(activity, "charge", "fail", "uppay");
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				HttpReq.doStatistics(activity, "charge", "fail", "uppay");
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
	
	
	/**
	 * Compares the code ignoring case: "success" sends the callback, while "fail" and "cancel"
	 * each log their own statistic and show the failure text.
	 */
	public void payResult(String code){
		
		Logger.e("sssssssssssssssss", ""+code);
		
		Boolean isPaySucess=false;  //是否调用支付成功的反馈接口
		if(code.equalsIgnoreCase("success"))
		{
			isPaySucess=true;
			HttpReq.doStatistics(activity, "charge", "success", "uppay");
		}
		else if(code.equalsIgnoreCase("fail"))
		{
			HttpReq.doStatistics(activity, "charge", "fail", "uppay");
		}
		else if(code.equalsIgnoreCase("cancel"))
		{
			HttpReq.doStatistics(activity, "charge", "cancel", "uppay");
		}
		
		// Any code other than "success", including unknown ones that logged no statistic, ends in
		// the failure message.
		if(isPaySucess){
			//调用反馈接口
			
			PayCallbackInfo info = new PayCallbackInfo();
			info.statusCode= 0;
			info.money 	   =cppayment.getMoney();
			// The reported money is the cppayment amount sent with the order.
			info.desc      =activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));
			activity.callback(info);
			
		}else{
			showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
		}
	}
	

}
