/*
 * Runs the phone-binding step of login. The user types a phone number, asks for a code through
 * doBindCodeRequest(0), then submits the code through doBindCodeRequest(1). Each request is built
 * by ObvifenBaseInfo and sent in an SdkAsyncTask. A successful bind either reports the
 * QdLoginResult held by this view and closes the dialog, or pushes a RealViewMust, depending on
 * the LoginSwitchManage flags. When a code is sent, a Timer counts down through handler and keeps
 * the send button disabled. Skipping returns to LoginView when binding is mandatory. Otherwise it
 * opens a real-name check or logs in again through startLogin. State is shared through static
 * CommMessage fields and singletons.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneMustView extends BaseView {
    private EditText bind_phone_input;
    private EditText bind_code_input;
    private ImageView cancelBtn;
    String bind_acount = "";
    /**
     * Filled from the code field only when confirm is clicked. Only the action-1 request reads it.
     */
    String ucode = "";
    SdkAsyncTask<String> bindPhoneAsyncTask = null;
    private ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<DBHelper.SDK_ACCOUNT>();
    ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();
    /** 上下文 */
    Context mContext;
    LayoutInflater inflater;
    @SuppressWarnings("unused")
    private String username;
    /**
     * Password given to the constructor. Both the get-code and the bind requests send it.
     */
    private String mPass;
    @SuppressWarnings("unused")
    private Button passBtn;
    IActivityManager activityMgr;
    private TextView confirmBtn;
    private TextView obvifen_webus;
    private TextView SendMess;
    private Activity ownerActivity;
    /**
     * True means the user may not skip binding: the pass button is hidden, and cancel goes back to
     * LoginView.
     */
    private boolean isMustBind;
    DBHelper dbHelper;
    private SdkAsyncTask<String> loginSyncTask = null;
    /**
     * Login result kept until binding succeeds. When it is null, a successful bind reports nothing
     * and the dialog stays open.
     */
    QdLoginResult loginResultSucc;

    public BindPhoneMustView(Activity cActivity, IActivityManager actMgr, boolean must, QdLoginResult loginResult,String upass) {
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_bindphone_must"));
        // The toast uses cActivity directly because mContext has not been assigned yet at this
        // point.
        if (must) {
            Toast.makeText(cActivity.getBaseContext(), TipMessSingle.seven_in, Toast.LENGTH_LONG).show();
        }
        mContext = cActivity.getBaseContext();
        isMustBind=must;
        loginResultSucc=loginResult;
        mPass =upass;
        activityMgr = actMgr;
        ownerActivity = cActivity;
        inflater = LayoutInflater.from(getContext());
        dbHelper = DBHelper.getInstance(mContext);
        initView();
        // Any failure while loading accounts is only printed, so the binding view still opens.
        try {
            initAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset on every construction, so a flag left over from an earlier screen does not carry
        // into this one.
        CommMessage.sBindAndReal = false;
    }



    /**
     * Picks username from stored accounts. The first valid database account wins. If there is
     * none, the last local account is used. If that list is also empty, an old-SDK account with a
     * non-empty name and password is stamped with the current time, marked valid and saved. In
     * that last case username stays unset.
     */
    private void initAccount() {
        db_valid_accts = dbHelper.getAllValidAccounts();
        local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
        AccountHelper.Local_Account account = AccountHelper.getLatestLoginAccountFromOldSdk();
        if (db_valid_accts.size() > 0) {
            DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
            username = acc.user_name;
        } else if (local_valid_accts.size() > 0) {
            AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
            username = temp.username;
        } else if (account.username != null && !"".equals(account.username) && account.password != null
                && !"".equals(account.password)) {
            account.last_login_time = System.currentTimeMillis();
            account.isValid = AccountHelper.ACCOUNT_VALID;
            AccountHelper.updateLocalAccounts(account);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("onekeyuserdet", "onekeyuserdet" + CommMessage.sOnekeyUs);
    }

    private void initView() {
        bind_phone_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mobile_main"));
        // EditorInfo.IME_FLAG_NO_EXTRACT_UI keeps the keyboard from covering
        // the view with a full-screen editor in landscape.
        bind_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        bind_code_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mess_main"));
        bind_code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        confirmBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main"));
        confirmBtn.setOnClickListener(this);
        passBtn = (Button) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_pass_btn"));
        passBtn.setOnClickListener(this);
        cancelBtn = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main"));
        cancelBtn.setOnClickListener(this);
        obvifen_webus = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_webus"));
        obvifen_webus.setOnClickListener(this);
        SendMess = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main"));
        SendMess.setOnClickListener(this);
        SendMess.setClickable(true);
        // In mandatory mode the activity manager is told through setMessBind(true). The skip
        // button is hidden and made unclickable, which leaves cancel as the only way out.
        if(isMustBind){
            activityMgr.setMessBind(true);
            passBtn.setVisibility(View.INVISIBLE);
            passBtn.setClickable(false);
        }
        Log.e("onekeyuser", "onekeyuser" + CommMessage.sOnekeyUs);

    }

    @Override
    public void onClick(View v) {
        // A single listener serves all five controls. Each branch compares the id with a name
        // looked up through ResUtil.
        int vid = v.getId();
        if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main")) {
            doBindCodeRequest(0);
        } else if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main")) {
            // The code is read at the moment confirm is pressed. doBindCodeRequest reads ucode
            // only for action 1.
            ucode = bind_code_input.getText().toString().trim();
            doBindCodeRequest(1);
        } else if (vid == ResUtil.getId(mContext, "obvifen_webus")) {
            QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());

        } else if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main")
                || vid == ResUtil.getId(mContext, "obvifen_bindmobile_pass_btn")) {
            // In mandatory mode, cancel and pass clear the stored login map and replace this view
            // with LoginView, so the user has to log in again.
            if(isMustBind){
                ObvifenBaseInfo.getInstance().clearLogMap();
                Toast.makeText(mContext, TipMessSingle.seven_cancle, Toast.LENGTH_LONG).show();
                activityMgr.NewpopViewFromStack();
                activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
            }else{
                // When the bind is skipped, authenticate_flag chooses the next step: 1 opens a
                // real-name check, 2 opens the face-recognition variant, and any other value logs
                // in straight away with the stored credentials.
                if(LoginSwitchManage.getInstance().authenticate_flag == 1){//绑定号码之后还要强制实名
                    Toast.makeText(mContext, TipMessSingle.nine_namenil,Toast.LENGTH_LONG).show();
                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr,false));
                }else if(LoginSwitchManage.getInstance().authenticate_flag == 2){//绑定号码之后强制人像识别实名
                    Toast.makeText(mContext, TipMessSingle.nine_namenil,Toast.LENGTH_LONG).show();
                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr,true));
                }else{
                    Map<String,String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
                    String username = MessReal.get("plat_user_name");
                    String password = MessReal.get("password");
                    // startLogin only starts the request; the dialog is closed once the login
                    // succeeds, so a failed login leaves the user here. The result is reported
                    // through LoginViewDialog.staticnotifyLoginSuccess, not through this view.
                    startLogin(username, password);
                }
            }
        }

    }

    /**
     * 请求服务器发送验证码（action为0）或提交绑定（action为1）
     */
    public void doBindCodeRequest(final int action) {
        // The number is checked before the network is. An invalid number therefore shows the
        // three_mobilenil toast even when offline.
        String uphone = bind_phone_input.getText().toString().trim();
        String mobile_format = Checker.checkPhoneNumber(uphone, mContext);
        if (!mobile_format.equals(Checker.IS_OK)) {
            Toast.makeText(mContext, TipMessSingle.three_mobilenil, Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkImpl.isNetworkConnected(getContext())) {
            Map<String, String> tempMap;
            // Action 0 sends "get_code" plus "bind_account" and no code. Every other action value
            // is treated as a submit, which sends "bind_account" with ucode.
            if (action == 0) {
                tempMap = ObvifenBaseInfo.getInstance().buildgetBindParamsMain(getContext(), CommMessage.sOnekeyUs, uphone,
                        mPass, "get_code", "bind_account", null);
            } else {
                tempMap = ObvifenBaseInfo.getInstance().buildgetBindParamsMain(getContext(), CommMessage.sOnekeyUs, uphone,
                        mPass, "bind_account", null, ucode);
            }
            // A null map means the request parameters could not be built. The method shows a toast
            // and sends nothing.
            if (tempMap == null) {
                Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
                return;
            }
            final Map<String, String> regMap = tempMap;
            bindPhoneAsyncTask = new SdkAsyncTask<String>() {
                protected String doInBackground() {
                    return HttpReq.doBindPhoneMainRequest(regMap);
                }

                protected void onPostExecute(String rst) {
                    activityMgr.cancelWaitingDialog();
                    // A null result becomes "", so the equals calls below cannot throw, and both
                    // cases show the network-error toast.
                    if (rst == null) {
                        rst = "";
                    }
                    // The request and its response are uploaded only when open_log is exactly "1".
                    if (QdSdkManager.open_log.equals("1")) {
                        QdUploadLogManager.Upload(getContext(), regMap.toString(), rst, "fill_user");
                    }
                    if (rst.equals("")) {
                        Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject json;
                        try {
                            json = new JSONObject(rst);
                            // getInt and getString throw JSONException when "code" or "message" is
                            // missing. The catch below turns that into the network-error toast.
                            int code = json.getInt("code");
                            String msg = json.getString("message").trim();
                            Log.e("bindphonerst===", "bindphonerst:" + msg);
                            // A nonzero code shows the server's msg_cn and leaves the view
                            // unchanged.
                            if (code != 0) {
                                String msg_cn = json.getString("msg_cn");
                                Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                            } else {
                                // With code 0, "bind_success" marks a completed bind. Any other
                                // message is taken as the reply to a code request and parsed as
                                // JSON. A message that is not JSON ends in the catch and shows the
                                // network-error toast.
                                if (msg.equals("bind_success")) {
                                    Toast.makeText(mContext, TipMessSingle.three_success, Toast.LENGTH_LONG).show();
                                    CommMessage.GetSelectsign(mContext, ownerActivity);
                                    // When result_bind_equal_real is set, a bind counts as enough
                                    // to finish login. Otherwise authenticate_flag decides: 0
                                    // finishes login, 1 pushes the plain real-name view, and any
                                    // other value pushes the face-recognition variant. Unlike the
                                    // skip path, this includes values other than 2.
                                    if(LoginSwitchManage.getInstance().result_bind_equal_real){
                                        Log.e("bindphonemanag", "bindphonemanag");
                                        if(loginResultSucc!=null){
                                            Log.e("bindphonesucc", "bindphonesucc");
                                            activityMgr.notifyLoginSuccess(loginResultSucc);
                                            activityMgr.finishDialogOrActivity();
                                        }
                                    }else{
                                        Log.e("bindphonemanag1", "bindphonemanag1");
                                        if(LoginSwitchManage.getInstance().authenticate_flag == 0){
                                            Log.e("bindphonemanag2", "bindphonemanag2");
                                            if(loginResultSucc!=null){
                                                Log.e("bindphonemanag3", "bindphonemanag3");
                                                activityMgr.notifyLoginSuccess(loginResultSucc);
                                                activityMgr.finishDialogOrActivity();
                                            }
                                        }else if(LoginSwitchManage.getInstance().authenticate_flag == 1){
                                            activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr,false));
                                        }else{
                                            // Only the face-recognition branch calls calculForSign
                                            // before pushing its view.
                                            LoginSwitchManage.getInstance().calculForSign(0, 1, "0", 3, 1, 0);
                                            activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr,true));
                                        }
                                    }
                                } else {
                                    JSONObject msgjson = new JSONObject(msg);
                                    String msg_cn = msgjson.optString("msg_cn");
                                    if (msg_cn != null && !msg_cn.equals("")) {
                                        Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
                                    }
                                    // The button is disabled before the countdown starts, so a
                                    // second code request cannot be sent while it runs.
                                    SendMess.setEnabled(false);
                                    timer = new Timer();
                                    TimerTask timerTask = new TimerTask() {
                                        // i starts at 55 and is posted before it is decremented.
                                        // The messages are therefore 55, 54 and so on down to 0,
                                        // one per second. The 0 message arrives about 55 seconds
                                        // after the first.
                                        int i = 55;

                                        @Override
                                        public void run() {
                                            Message msg = new Message();
                                            msg.what = i--;
                                            // TimerTask runs on the Timer's own thread. The value
                                            // goes through handler so that the button is changed
                                            // on the thread that created the handler.
                                            handler.sendMessage(msg);
                                        }
                                    };
                                    // There is no delay, so the button shows 55 at once. After
                                    // that the task repeats every 1000 ms.
                                    timer.schedule(timerTask, 0, 1000);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("BindPhone", "Server returns error msg");
                            e.printStackTrace();
                            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                        }
                    }

                }

                protected void onCancelled() {

                }

                @Override
                public Activity getOwnerActivity() {
                    return ownerActivity;
                }

            };
            // The waiting dialog is shown after execute. onPostExecute closes it before handling
            // the result.
            bindPhoneAsyncTask.execute();
            activityMgr.showWaitingDialog();
        } else {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Assigned in the code-sent branch. handler cancels it once the count reaches 0.
     */
    Timer timer;
    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Positive counts are shown zero-padded to two digits, so 5 shows as "请05秒后重试". A
            // count of 0 restores the label, re-enables the button and stops the timer.
            if (msg.what > 0) {
                SendMess.setText(String.format("请%02d秒后重试", msg.what));
            } else {
                SendMess.setText("重新获取");
                SendMess.setEnabled(true);
                timer.cancel();
            }
        }
    };
    /**
     * Logs in with the account name and password taken from the stored login map. Parameters come
     * from buildParamsOneKeyMaybeNoPass with action "login", and the request runs in an
     * SdkAsyncTask like the bind request.
     */
    private void startLogin(final String platformuid, final String pass) {
        final String uname = platformuid;
        final String upass = pass;
        final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(
                mContext, uname, upass, "login");
        // A null parameter map means the login request cannot be built. The method stops with a
        // toast and sends nothing.
        if (params == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
            return;
        }
        loginSyncTask = new SdkAsyncTask<String>() {
            protected String doInBackground() {
                return HttpReq.doRequest(params);
            }

            protected void onPostExecute(String rst) {
                activityMgr.cancelWaitingDialog();
                // A null result becomes "" and takes the no-connection toast branch.
                if (rst == null) {
                    rst = "";
                }
                if (rst == null || "".equals(rst)) {
                    Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject json;
                    try {
                        json = new JSONObject(rst);
                        int code = json.getInt("code");
                        String msg = json.getString("message");
                        // Any nonzero code shows the same generic server-error toast, whatever the
                        // response contains.
                        if (code != 0) {
                            Toast.makeText(mContext, "服务器错误", Toast.LENGTH_LONG).show();
                        } else {
                            // GetSelectsign is called for every code-0 response, before the
                            // message is inspected.
                            CommMessage.GetSelectsign(mContext, ownerActivity);
                            String user_id = "";
                            String token = "";
                            String time = "";
                            String need_bind_flag = "";
                            String apuid = "";
                            // An empty message counts as a failure shown through msg_cn. No login
                            // result is built in that case.
                            if (msg.equals("")) {
                                String msg_cn = json.getString("msg_cn");
                                Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                            } else {
                                // A message that is not valid JSON throws and ends in the catch
                                // below, which shows the no-connection toast.
                                JSONObject msgjson = new JSONObject(msg);
                                if (msgjson != null) {
                                    user_id = msgjson.optString("uid");
                                    token = msgjson.optString("ticket");
                                    time = msgjson.optString("time");

                                    try {
                                        // optString returns "" when "auid" is absent, so an empty
                                        // id is stored in that case.
                                        apuid = msgjson.optString("auid");
                                        CommMessage.SetApuId(apuid);
                                    } catch (Exception e) {
                                        Log.e("SdkApuid", "SdkApuid is null");
                                        e.printStackTrace();
                                    }

                                    // uname is the name passed in by the caller. need_bind_flag is
                                    // still "" at this point.
                                    QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time,
                                            "0", need_bind_flag);
                                    // The result goes to the static LoginViewDialog notifier, not
                                    // to activityMgr, before the dialog or activity is closed.
                                    LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
                                    activityMgr.finishDialogOrActivity();
                                }
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            protected void onCancelled() {

            }

            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }
        };
        loginSyncTask.execute();
        activityMgr.showWaitingDialog();
    }
}
