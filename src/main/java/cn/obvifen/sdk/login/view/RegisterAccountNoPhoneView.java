/*
 * Shows a sign-up form for a username and password without a phone number, and registers the
 * account with the server. Click handling in onClick validates the input through startToRegister,
 * which posts the parameters on an SdkAsyncTask and shows a waiting dialog until onPostExecute
 * runs. A successful reply is parsed, the account is saved to DBHelper and AccountHelper, the
 * session is stored in CommMessage and LoginSwitchManage, and the next view is pushed through the
 * IActivityManager. The other buttons swap this view for the login, quick-register or protocol
 * screens. stopSyncTask cancels any pending request.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import cn.obvifen.sdk.login.ProtocolView;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.FileHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.logresult.GeneratedAccountResult;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.b;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountNoPhoneView  extends BaseView {

    /**
     * Base context of the owner activity, used for layout, resource id lookups, the database and
     * toasts.
     */
    private Context mContext;
    /**
     * Kept so that every view pushed from here, and the async task through getOwnerActivity, is
     * bound to the same activity.
     */
    private Activity ownerActivity;
    /**
     * View stack and dialog controller, which this view uses to replace itself, show or hide the
     * waiting dialog and report login success.
     */
    private IActivityManager activityMgr;

    //普通注册输入用户输入的内容
    private EditText normal_username_input;
    private EditText normal_password_input;
    private TextView registsure;
    private ImageView registcancel;
    private TextView MobileRegistBtn;
    // 勾选用户协议的即可开始游戏
    private ImageView agree_agreement;
    private TextView agree_agreement_message;
    private TextView obvifen_hadaccount_tologin;
    private ImageView obvifen_passseen;
    /**
     * Held so that stopSyncTask can cancel a registration that is still in flight; replaced on
     * each confirm click that passes validation.
     */
    private SdkAsyncTask<String> registerAsyncTask = null;
    private SdkAsyncTask<GeneratedAccountResult> getAccountAsyncTask = null;
    /**
     * Time of the last click seen by onClick, in milliseconds; it is updated even for ignored
     * clicks.
     */
    private long lastTime = 0;
    /**
     * Agreement starts as accepted; onClick flips it, and startToRegister refuses to send while it
     * is false.
     */
    private boolean isagree = true;
    /**
     * Bundled protocol page; if it is missing from the assets, onClick opens a remote page instead
     * and initView leaves the checkbox caption unchanged.
     */
    private String obvifenProtocolFile = "file:///android_asset/register_protocol.html";
    public static final int REGISTER_VIEW_WIDTH_IN_DIP = 440;
    public static final int REGISTER_VIEW_HEIGHT_IN_DIP = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
    //数据库DBHelper
    private DBHelper dbHelper;

    /**
     * Sets the shared CommMessage.sifReturnLoginView flag to true while this view is on screen;
     * onDetachedFromWindow clears it again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
        CommMessage.sifReturnLoginView =true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommMessage.sifReturnLoginView =false;

    }

    /**
     * Leaves every field null, so initView is not run and no click can be handled; only the
     * two-argument constructor builds a usable form.
     */
    public RegisterAccountNoPhoneView(Context context){
        super(context);
    }

    /**
     * Inflates the named layout from the activity's base context, then opens the shared DBHelper
     * before initView, because the success path in startToRegister writes to it.
     */
    public RegisterAccountNoPhoneView(Activity cActivity, IActivityManager activityMgr) {
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_registeraccountnophone"));
        mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = cActivity;

        //初始化数据库
        dbHelper = DBHelper.getInstance(mContext);
        initView();
    }

    /**
     * Looks up each widget by resource name through ResUtil and makes this view their click
     * listener, so all taps go through the debounce in onClick.
     */
    private void initView(){
        agree_agreement = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_login_agree_sign"));
        agree_agreement.setOnClickListener(this);

        TextView bbCheckboxText = (TextView) findViewById(ResUtil.getId(mContext, "checkboxtext"));
        if (FileHelper.assertsFileIsExists(mContext, obvifenProtocolFile)) {
            bbCheckboxText.setText("同意游戏");
        }

        agree_agreement_message = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_agreement"));
        agree_agreement_message.setOnClickListener(this);

        MobileRegistBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_mobile_regist1"));
        MobileRegistBtn.setOnClickListener(this);

        registsure = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_login_confirm_me"));
        registsure.setOnClickListener(this);

        registcancel = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_login_cancle_me"));
        registcancel.setOnClickListener(this);

        normal_username_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_login_username_et"));
        normal_username_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        normal_username_input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        //用户名输入框加监听事件，只保留字母或数字
        normal_username_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = normal_username_input.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                String username = m.replaceAll("").trim();
                // Calling setText fires onTextChanged again, and this equality check ends that
                // second pass because the text is then already clean.
                if(!str.equals(username)){
                    normal_username_input.setText(username);
                    normal_username_input.setSelection(username.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        normal_password_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_normal_regist_mess"));
        normal_password_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); //不使用全屏输入界面

        //密码输入框加监听事件，只保留字母或数字
        normal_password_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = normal_password_input.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                String username = m.replaceAll("").trim();
                if(!str.equals(username)){
                    normal_password_input.setText(username);
                    normal_password_input.setSelection(username.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        obvifen_hadaccount_tologin = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_hadaccount_tologin"));
        obvifen_hadaccount_tologin.setOnClickListener(this);

        obvifen_passseen = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_passseen"));
        // Starts unselected; each tap in onClick flips the selected state, swaps the eye drawable
        // and changes the password field's input type.
        obvifen_passseen.setSelected(false);
        obvifen_passseen.setOnClickListener(this);
    }

    //匿名注册
    private void startToRegister() {
        // 用户同意用户协议和隐私保护政策
        if (!isagree) {
            Toast.makeText(getContext(), TipMessSingle.four_noragree, Toast.LENGTH_LONG).show();
        } else {
            // 用户输入用户名和密码
            String uname = normal_username_input.getText().toString().trim();
            String upass = normal_password_input.getText().toString().trim();

            // 检查用户名的合法性
            String user_rst = Checker.checkUsername(uname, getContext());
            // Checker returns the IS_OK marker on success; any other result only triggers the
            // generic username toast, not Checker's own text.
            if (user_rst.equals(Checker.IS_OK)) {
                // 检查密码的合法性
                String psw_rst = Checker.checkPassword(upass, getContext());
                if (!psw_rst.equals(Checker.IS_OK)) {
                    Toast.makeText(getContext(), TipMessSingle.four_passnil,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (!NetworkImpl.isNetworkConnected(getContext())) {
                        Toast.makeText(getContext(), TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();

                    } else {

                        // A null map stops the flow before any task or dialog is created, so there
                        // is nothing to dismiss.
                        final Map<String,String> regMap = ObvifenBaseInfo.getInstance()
                                .buildParams(getContext(), uname, upass, "register");
                        if (regMap == null) {
                            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // doInBackground performs the blocking HTTP call off the UI thread;
                        // onPostExecute then handles the reply on the UI thread, where toasts and
                        // view pushes are allowed.
                        registerAsyncTask = new SdkAsyncTask<String>(){
                            @Override
                            protected void onCancelled() {}

                            @Override
                            protected String doInBackground() {
                                return HttpReq.doRequest(regMap);
                            }

                            @Override
                            protected void onPostExecute(String rst) {
                                // Dismissed first, so every outcome below closes the waiting
                                // dialog, including a parse error or an early return.
                                activityMgr.cancelWaitingDialog();
                                if (rst==null){
                                    rst="";
                                }
                                // Remote log upload only runs when the SDK flag equals "1". The
                                // sent parameters pass through describeParams, so the password is
                                // masked.
                                if(QdSdkManager.open_log.equals("1")){
                                    QdUploadLogManager.Upload(RegisterAccountNoPhoneView.this.getContext(), describeParams(regMap, upass), rst, "register");
                                }
                                Log.e("regisrst", "regisrst" +rst);
                                // A null reply was turned into "" just above, so both a null and
                                // an empty body lead to the network-error toast in the else
                                // branch.
                                if (rst != null && !rst.equals("")) {
                                    try {
                                        JSONObject json = new JSONObject(rst);
                                        int code = 0;
                                        String message = "";
                                        code = json.getInt("code");
                                        message = json.getString("message");
                                        // Code -1 shows the server's msg_cn text, any other
                                        // non-zero code shows a generic failure, and only code 0
                                        // reaches the success branch.
                                        if(code == -1){
                                            String msg_cn =json.getString("msg_cn");
                                            Toast.makeText(RegisterAccountNoPhoneView.this.getContext(),msg_cn, Toast.LENGTH_LONG).show();

                                        }else if(code!= -1 && code !=0){
                                            Toast.makeText(mContext, "注册失败，请重试...", Toast.LENGTH_LONG).show();
                                            return;
                                        }else if (code == -1 || code==0){

                                            if (message.equals("")) return;
                                            // The "message" field holds a nested JSON string that
                                            // must be parsed again to read the account data.
                                            JSONObject msgjson = new JSONObject(message);

                                            if (msgjson.equals("")) return;
                                            //注册网址
                                            CommMessage.getRegisterWW(mContext);
                                            String user_id = msgjson.optString("uid");
                                            String token = msgjson.optString("ticket");
                                            String time = msgjson.optString("time");
                                            // User type is always "0" for this registration path.
                                            String utype = "0";
                                            int need_bind_flag = msgjson.optInt("need_bind");

                                            String cmCert = msgjson.optString("cm");
                                            CommMessage.setCmCert(cmCert);

                                            int intauthenticate= msgjson.optInt("authenticate");
                                            int pass_Sw = 0 ;
                                            int canchange = msgjson.optInt("change_authenticate_table");
                                            int bind_to_real = msgjson.optInt("pass_authenticate");

                                            // The switches are cleared before they are
                                            // recalculated, so no flags from an earlier login
                                            // carry over. pass_Sw is passed as 0 on this path.
                                            LoginSwitchManage.getInstance().clearSwitch();
                                            LoginSwitchManage.getInstance().calculForSign(need_bind_flag, pass_Sw, cmCert, intauthenticate,canchange,bind_to_real);
                                            //注册成功之后，保存当前的Apuid
                                            try{
                                                String apuid = msgjson.optString("auid");
                                                CommMessage.SetApuId(apuid);
                                            }catch(Exception e){
                                                Log.e("SdkApuid", "SdkApuid is null");
                                                e.printStackTrace();
                                            }
                                            // Registration is reported only when SDK
                                            // initialisation did not fail. The same JSON object
                                            // goes first to GDTAction.logAction, then gains a
                                            // gdtvalue entry and is posted through
                                            // HttpReq.postGDT.
                                            if (!QdSdkManager.initfail) {
                                                Log.e("qdazzlegdt", "START_APP" + "," + "zhuce" + "2");
                                                JSONObject actionParam2 = new JSONObject();
                                                String auid = CommMessage.GetApuid();
                                                try {
                                                    actionParam2.put("outer_action_id", auid);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                //上报注册行为
                                                GDTAction.logAction("REGISTER", actionParam2);

                                                try {
                                                    actionParam2.put("outer_action_id",auid);
                                                    actionParam2.put("gdtvalue", b.a());
                                                    HttpReq.postGDT(mContext, "REGISTER", actionParam2);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            QdSdkManager.getInstance().CallRegister(0, "mobile");

                                            // The database row is written with auto_login set to 1
                                            // and is updated if the account is already present, so
                                            // registering the same name again does not add a
                                            // duplicate row.
                                            DBHelper.SDK_ACCOUNT s_acct = new DBHelper.SDK_ACCOUNT();
                                            s_acct.auto_login = 1;
                                            s_acct.user_name = uname;
                                            s_acct.user_password = upass;
                                            s_acct.is_valid = AccountHelper.ACCOUNT_VALID;
                                            s_acct.user_id = user_id;

                                            if(dbHelper.isAccountPresent(s_acct)) {
                                                dbHelper.updateAccount(s_acct);
                                            } else {
                                                dbHelper.insertNewAccount(s_acct);
                                            }

                                            AccountHelper.Local_Account local_acct = new AccountHelper.Local_Account();
                                            local_acct.username = uname;
                                            local_acct.password = upass;
                                            local_acct.isValid = AccountHelper.ACCOUNT_VALID;
                                            AccountHelper.updateLocalAccounts(local_acct);

                                            // Second update with the current time, through the
                                            // timestamped constructor; the first update above had
                                            // no time set.
                                            local_acct = new AccountHelper.Local_Account(uname, upass,
                                                    AccountHelper.ACCOUNT_VALID, System.currentTimeMillis());
                                            AccountHelper.updateLocalAccounts(local_acct);

                                            CommMessage.GetSwitchCode(mContext,ownerActivity);

                                            QdLoginResult loginResult = new QdLoginResult(user_id, uname, token,
                                                    time, utype, ""+need_bind_flag);

                                            //设置当前登录用户
                                            CommMessage.currentUserName = uname;
                                            CommMessage.currentPassword = upass;
                                            ObvifenBaseInfo.getInstance().SetLoginAuMess(uname, upass, ""+LoginSwitchManage.getInstance().result_authenticate);
                                            CommMessage.setRealType("register");

                                            //强绑bindPhoneMustView
                                            if (LoginSwitchManage.getInstance().result_need_bind == 1) {

                                                if(LoginSwitchManage.getInstance().result_authenticate != 0){
                                                    CommMessage.SetHaverReal(true);
                                                }
                                                activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity,activityMgr,true, loginResult,upass));

                                                //弹绑定窗
                                            }else if(LoginSwitchManage.getInstance().result_need_bind == 2) {

                                                if(LoginSwitchManage.getInstance().result_authenticate != 0){
                                                    CommMessage.SetHaverReal(true);
                                                }

                                                if(LoginSwitchManage.getInstance().change_real_flag == 1){
                                                    activityMgr.pushViewToStack(new BindPhoneView(ownerActivity,activityMgr,uname,upass));
                                                }else{
                                                    activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity,activityMgr,false, loginResult,upass));
                                                }

                                            }

                                            //直接调用sign,判断实名
                                            else {
                                                //实名跳转逻辑
                                                CommMessage.GetSelectsign(mContext,ownerActivity);

                                                //直接拉起实名，如果实名通过，不拉实名界面 , 之后直接在线
                                                if ((LoginSwitchManage.getInstance().authenticate_flag == 0)){
                                                    CommMessage.SetHaverReal(true);//是否已经在此次游戏里面认证过
                                                    CommMessage.setRealType("login");
                                                    activityMgr.notifyLoginSuccess(loginResult);
                                                    activityMgr.finishDialogOrActivity();
                                                }else if (((LoginSwitchManage.getInstance().result_already_bind == false &&  LoginSwitchManage.getInstance().change_real_flag ==1))){
                                                    activityMgr.pushViewToStack(new RealView(ownerActivity,activityMgr));
                                                }else if(intauthenticate ==1){
                                                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity,activityMgr,false));
                                                }else if(intauthenticate ==2){
                                                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity,activityMgr,true));
                                                }

                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public Activity getOwnerActivity() {
                                return ownerActivity;
                            }};
                        // execute is called before the dialog is shown. onPostExecute runs later
                        // on the UI thread, after showWaitingDialog has returned, so the dialog it
                        // cancels exists.
                        registerAsyncTask.execute();
                        activityMgr.showWaitingDialog();
                    }
                }
            } else {
                Toast.makeText(getContext(), TipMessSingle.four_usernil,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Clicks less than 1500 ms after the previous one are dropped, and lastTime moves forward even
     * then. Taps at 0, 1000, 2000 and 3600 ms give: accepted, ignored, ignored (only 1000 ms after
     * 1000), and accepted.
     */
    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        if(nowTime - lastTime < 1500){
            lastTime = nowTime ;
            return;
        }
        lastTime = nowTime;
        int vid = v.getId();

        if (vid == ResUtil.getId(mContext, "obvifen_login_agree_sign")) {//同意游戏
            // Flips the agreement state and shows the drawable for the new state, so the checkbox
            // image always matches isagree.
            if (!isagree) {
                agree_agreement.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxtrue"));
            } else {
                agree_agreement.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxfalse"));
            }
            isagree = !isagree;

        } else if (vid == ResUtil.getId(mContext, "obvifen_agreement")) {//用户协议

            if (FileHelper.assertsFileIsExists(mContext, obvifenProtocolFile)) {
                ProtocolView.start(mContext, obvifenProtocolFile, "用户协议");
            } else {
                String url = "http://sdk.user.gameportal.example/api/protocol/register_protocol.html";
                ProtocolView.start(mContext, url, "");
            }
        }else if (vid == ResUtil.getId(mContext, "obvifen_mobile_regist1")) {//跳转到快速注册
            // Replaces this view with the quick register view rather than stacking it on top.
            activityMgr.NewpopViewFromStack();
            activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity, activityMgr));

        }else if (vid == ResUtil.getId(mContext, "obvifen_login_confirm_me")) {//立即进入

            startToRegister();

        } else if (vid == ResUtil.getId(mContext, "obvifen_login_cancle_me")) {//注册界面点击取消
            Log.e("nophonecancel", "nophonecancel");
            // Cancel and "already have an account" both end on LoginView, but they remove this
            // view through different stack calls: NewpopViewFromStack here and popViewFromStack
            // below.
            activityMgr.NewpopViewFromStack();
            activityMgr.pushViewToStack(new LoginView(ownerActivity,activityMgr));

        }else if (vid == ResUtil.getId(mContext, "obvifen_hadaccount_tologin")) {//已有账号，直接去登录

            activityMgr.popViewFromStack();
            activityMgr.pushViewToStack(new LoginView(ownerActivity,activityMgr));

        }else if (vid == ResUtil.getId(mContext, "obvifen_passseen")) {//显示密码

            // When the icon is selected, a tap unselects it, shows eye_off and makes the password
            // visible. When it is unselected, a tap selects it, shows eye_on and masks the
            // password. The first tap after initView therefore masks the field.
            if(obvifen_passseen.isSelected()){
                obvifen_passseen.setSelected(false);
                obvifen_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_off"));
                normal_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                obvifen_passseen.setSelected(true);
                obvifen_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_on"));
                normal_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    /**
     * Builds a log-safe string from a copy, so the request map itself is left unchanged. Insertion
     * order is kept, and every value equal to the password is replaced. For example, {name=bob,
     * pwd=abc123} with "abc123" gives "{name=bob, pwd=******}". A null or empty password masks
     * nothing.
     */
    private static String describeParams(Map<String, String> params, String password) {
        Map<String, String> copy = new LinkedHashMap<String, String>(params);
        if (password != null && password.length() > 0) {
            for (Map.Entry<String, String> entry : copy.entrySet()) {
                if (password.equals(entry.getValue())) {
                    entry.setValue("******");
                }
            }
        }
        return copy.toString();
    }

    /**
     * Called by the view host to cancel whichever tasks exist; a null task means it was never
     * started.
     */
    @Override
    public void stopSyncTask(boolean mayInterruptIfRunning) {
        if (registerAsyncTask != null) {
            registerAsyncTask.cancel(mayInterruptIfRunning);
        }
        if (getAccountAsyncTask != null) {
            getAccountAsyncTask.cancel(mayInterruptIfRunning);
        }
    }

}
