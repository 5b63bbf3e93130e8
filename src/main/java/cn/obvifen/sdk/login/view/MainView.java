/*
 * Shows the SDK's first login screen and runs the one-key register/login flow. The constructor
 * inflates the layout, wires five text views to this view's onClick, and picks the one-key button
 * label based on whether a stored unique id exists. A click either pushes another view onto the
 * IActivityManager stack or starts an SdkAsyncTask that posts the registration parameters. On the
 * UI thread, the task parses the reply, stores the account in preferences, external storage, the
 * DBHelper database and AccountHelper memory, logs ad actions, and routes to the next view using
 * the flags LoginSwitchManage computes. Attaching and detaching toggle the static inMainView and
 * clear the one-key credential statics in CommMessage.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own child views; every navigation goes through the shared
 * activityMgr stack.
 */
public class MainView extends BaseView {

    /**
     * Holds the activity's base context, used for resource lookups by name, toasts and
     * preferences; the one-argument constructor leaves it null.
     */
    private Context mContext;
    private IActivityManager activityMgr;
    /**
     * Passed into every view this screen pushes and returned from the task's getOwnerActivity.
     */
    private Activity ownerActivity;
    private TextView quickregister;
    private TextView accountlogin;
    private TextView onekeyregister;
    private TextView callcustom;
    private TextView certification;
    private TextView secordspace;
    private ImageView qdazzlelogo;

    /**
     * Replaced on each one-key click, so the field only refers to the latest task.
     */
    private SdkAsyncTask<String> onekeySyncTask;
    private DBHelper dbHelper;

    /**
     * Fixed once in initView from isNeedRegister, so it reflects the stored unique id at
     * construction rather than at click time; onPostExecute uses it to decide whether to log a
     * REGISTER action.
     */
    private boolean isreportregister = false;

    /**
     * Static and shared by every instance: true between onAttachedToWindow and
     * onDetachedFromWindow of the latest attached instance.
     */
    public static Boolean inMainView = false;

    /**
     * Both BaseView and mContext receive the activity's base context, and the layout is resolved
     * by the name "obvifen_main". dbHelper is obtained before initView so the singleton exists
     * before any click.
     */
    public MainView(Activity cActivity, IActivityManager activityMgr) {
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(),"obvifen_main"));
        mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = cActivity;

        dbHelper = DBHelper.getInstance(getContext());

        initView();
    }

    /**
     * Skips initView, so no fields are set and no click listeners are attached.
     */
    public MainView(Context context) {
        super(context);
    }

    private void initView() {
        quickregister = (TextView)findViewById(ResUtil.getId(mContext,"quickregister"));
        quickregister.setOnClickListener(this);
        accountlogin = (TextView)findViewById(ResUtil.getId(mContext,"accountlogin"));
        accountlogin.setOnClickListener(this);
        onekeyregister = (TextView)findViewById(ResUtil.getId(mContext,"onekeyregister"));
        onekeyregister.setOnClickListener(this);
        callcustom = (TextView)findViewById(ResUtil.getId(mContext,"callcustom"));
        callcustom.setOnClickListener(this);
        certification = (TextView)findViewById(ResUtil.getId(mContext,"certification"));
        certification.setOnClickListener(this);
        secordspace = (TextView)findViewById(ResUtil.getId(mContext,"secordspace"));
        // Starts hidden and is only shown below when the one-key button is hidden, taking that
        // button's place.
        secordspace.setVisibility(GONE);

        // For example, if readUniqueId returns "default", the button reads as register and a later
        // successful reply logs REGISTER; any other non-null id gives the login label and no
        // report.
        if(isNeedRegister()){
            onekeyregister.setText(ResUtil.getStringId(mContext, "oneKeyRegister"));
            isreportregister = true;
        }else{
            onekeyregister.setText(ResUtil.getStringId(mContext, "oneKeyLogin"));
            isreportregister = false;
        }

        // When quick register is switched off, only the one-key button is hidden; the other two
        // buttons stay visible and get text size 22, which setTextSize(float) treats as scaled
        // pixels.
        if(!CommMessage.sShowquickregister){
            quickregister.setTextSize(22);
            accountlogin.setTextSize(22);
            onekeyregister.setVisibility(GONE);
            secordspace.setVisibility(VISIBLE);
        }

        // The logo is looked up only when it must be hidden, so qdazzlelogo stays null otherwise;
        // INVISIBLE keeps its space in the layout.
        if(!CommMessage.sShowlogo){
            qdazzlelogo = (ImageView)findViewById(ResUtil.getId(mContext,"qdazzlelogo"));
            qdazzlelogo.setVisibility(INVISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if (v.getId() == ResUtil.getId(mContext,"quickregister")) {
            activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity, activityMgr));
        } else if (v.getId() == ResUtil.getId(mContext,"accountlogin")) {
            // Unlike the other branches, this one calls NewpopViewFromStack before pushing
            // LoginView.
            activityMgr.NewpopViewFromStack();
            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
        } else if (v.getId() == ResUtil.getId(mContext,"onekeyregister")) {
            // An IOException is only printed; the waiting dialog is not shown in that case,
            // because it is opened after execute.
            try {
                startquickregister();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == ResUtil.getId(mContext,"callcustom")){
            QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
        } else if (v.getId() == ResUtil.getId(mContext,"certification")) {
            activityMgr.pushViewToStack(new RealMainCompleteView(ownerActivity, activityMgr));
        }
    }

    /**
     * Returns true only when the stored id is null or "default". Any exception is logged and
     * yields false, so the button falls back to the login label.
     */
    private boolean isNeedRegister(){
        boolean isNeedRegister = false;
        try{
            ObvifenBaseInfo obvifenBaseInfo = ObvifenBaseInfo.getInstance();
            String uniqueId = obvifenBaseInfo.readUniqueId(mContext);
            Log.e("wutest", "wutest:" + uniqueId);
            if(uniqueId == null || uniqueId.equals("default")){
                isNeedRegister = true;
            }
        }catch (Exception e){
            Log.e("wutest", "获取uniqueId失败");
        }
        return isNeedRegister;
    }

    /**
     * The parameter map is built on the calling thread and captured by the anonymous task. Only
     * the map's building is inside this method; everything after the request runs in
     * onPostExecute.
     */
    private void startquickregister() throws IOException {
        ObvifenBaseInfo obvifenBaseInfo = ObvifenBaseInfo.getInstance();
        Map<String,String> regMap = obvifenBaseInfo.OneKeyRegisterParams(mContext);
        Log.e("wutest", "wutest" + regMap.toString());

        onekeySyncTask = new SdkAsyncTask<String>() {

            @Override
            protected String doInBackground() {
                // Runs off the UI thread; a null or empty result is treated as a network failure
                // below.
                String rst = HttpReq.OneKeyRegisterRequest(regMap);
                return  rst;
            }

            @Override
            protected void onPostExecute(String rst) {
                // Runs first, so the waiting dialog closes on every outcome, including parse
                // errors.
                activityMgr.cancelWaitingDialog();

                if (rst == null || rst.equals("")) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Log.e("wutest", "startquickregrst:" + rst);
                        // The reply carries "code" and "message" at top level, and "message" is
                        // itself a JSON string. getInt and getString throw on missing keys, which
                        // lands in the catch at the end and shows the network error toast.
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        String msg = json.getString("message");

                        // Any non-zero code shows the server's msg_cn text and stops.
                        if (code != 0) {
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                        } else {
                            // Stays empty unless the reply carries "pwd"; stored accounts then get
                            // an empty password.
                            String upass = "";
                            if (msg != null && !msg.equals("")) {
                                JSONObject msgjson = new JSONObject(msg);
                                if (msgjson != null) {

                                    CommMessage.getRegisterWW(mContext);

                                    // optString returns "" and optInt returns 0 for absent keys,
                                    // so missing fields do not abort the flow here.
                                    String user_id = msgjson.optString("uid");
                                    String token = msgjson.optString("ticket");
                                    String time = msgjson.optString("time");
                                    String uname = msgjson.optString("plat_user_name");
                                    int bindPhone = msgjson.optInt("bind_cellphone"); // 0表示该手机未绑定. 1表示该手机已绑定
                                    CommMessage.sOnekeyUs = uname;
                                    CommMessage.sOnekeyPw = msgjson.optString("password"); // 快速注册有可能不下发密码

                                    int day2flag;
                                    String auid;
                                    // When "pwd" is present, it replaces the "password" value:
                                    // sOnekeyPw is cleared and the value is kept in sOnekeyPass
                                    // and upass.
                                    if(msgjson.has("pwd")){
                                        upass = msgjson.optString("pwd");
                                        CommMessage.sOnekeyPw = "";
                                        CommMessage.sOnekeyPass = upass;
                                    }

                                    // getInt and getString here throw if a key is missing, which
                                    // skips the rest of the handler into the catch. Example:
                                    // day2_login=1 with initfail false logs START_APP with
                                    // length_of_stay 1 and then posts the same parameters.
                                    if(msgjson.has("day2_login")){
                                        day2flag = msgjson.getInt("day2_login"); // 0是非次留，1是次留
                                        Log.e("cytest", "day2_login=" + day2flag);

                                        auid = msgjson.getString("auid");
                                        Log.e("cytest", "auid=" + auid);

                                        if(day2flag == 1 && QdSdkManager.initfail == false){
                                            Log.e("qdazzlegdt", "START_APP,ciriliucun");
                                            JSONObject actionParam = new JSONObject();
                                            actionParam.put("length_of_stay", 1); // 次日留存
                                            actionParam.put("outer_action_id", auid); // 用户标识为auid
                                            GDTAction.logAction("START_APP", actionParam);
                                            try {
                                                // The same actionParam is reused: outer_action_id is
                                                // written again with the same auid, gdtvalue is
                                                // added, and the result is posted under
                                                // "day2_login".
                                                actionParam.put("outer_action_id", auid); // 使用auid
                                                actionParam.put("gdtvalue", b.a());
                                                HttpReq.postGDT(mContext, "day2_login", actionParam);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // These reply flags feed calculForSign below; absent keys
                                    // default to 0 or "".
                                    int need_bind_flag = msgjson.optInt("need_bind"); // 0表示用户已绑定手机，无需绑定手机1表示用户未绑定手机 , 需要强制绑定手机 2 为弹框返回
                                    String cmCert = msgjson.optString("cm"); // 是否进行移动实名
                                    CommMessage.setCmCert(cmCert); // 移动实名需要
                                    int intauthenticate = msgjson.optInt("authenticate"); // 实名认证强制性 （1：强制实名认证 2：弹框实名认证 0：无实名认证
                                    ObvifenBaseInfo obj = ObvifenBaseInfo.getInstance();
                                    obj.setYuanUP(uname, upass);

                                    int canchange = msgjson.optInt("change_authenticate_table");
                                    int bind_to_real = msgjson.optInt("pass_authenticate");

                                    // 信息写sd卡
                                    writeSDCard(msgjson.optString("unique_id"));
                                    // unique_id is written both to the external file and to the
                                    // private "qdazzleinfo" preferences; commit writes
                                    // synchronously.
                                    SharedPreferences qdazzlesp = mContext.getSharedPreferences("qdazzleinfo", Context.MODE_PRIVATE);
                                    qdazzlesp.edit().putString("unique_id", msgjson.optString("unique_id")).commit();

                                    // Switch state is cleared and then recomputed from this reply.
                                    // The result_need_bind, result_authenticate, change_real_flag
                                    // and result_already_bind fields read further down come from
                                    // this singleton.
                                    LoginSwitchManage.getInstance().clearSwitch();
                                    LoginSwitchManage.getInstance().calculForSign(need_bind_flag, bindPhone, cmCert, intauthenticate,canchange,bind_to_real);

                                    try{
                                        // An exception here is only logged, so the flow continues
                                        // without an auid being set.
                                        CommMessage.SetApuId(msgjson.optString("auid"));
                                    }catch (Exception e)
                                    {
                                        Log.e("SdkApuid", "SdkApuid is null");
                                        e.printStackTrace();
                                    }

                                    // Only runs when the view was built with the register label.
                                    // getString("auid") throws if the key is absent, which sends
                                    // the handler to the catch.
                                    if(isreportregister == true && QdSdkManager.initfail == false){
                                        Log.e("qdazzlegdt", "START_APP,zhuce3");
                                        auid = msgjson.getString("auid");
                                        Log.e("qdazzlegdt", "auid=" + auid);
                                        JSONObject actionParam = new JSONObject();
                                        try {
                                            actionParam.put("outer_action_id", auid);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The action is logged first; gdtvalue is then added to
                                        // the same object before posting under "REGISTER".
                                        GDTAction.logAction("REGISTER", actionParam);
                                        try {
                                            actionParam.put("outer_action_id", auid); // 使用auid
                                            actionParam.put("gdtvalue", b.a());
                                            HttpReq.postGDT(mContext, "REGISTER", actionParam);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Row for the account database, marked for auto login with the
                                    // reply's uid.
                                    DBHelper.SDK_ACCOUNT s_acct = new DBHelper.SDK_ACCOUNT();
                                    s_acct.auto_login=1;
                                    s_acct.user_name = uname;
                                    s_acct.user_password = upass;
                                    s_acct.is_valid = AccountHelper.ACCOUNT_VALID;
                                    s_acct.user_id = user_id;

                                    AccountHelper.Local_Account local_acct = new AccountHelper.Local_Account();
                                    local_acct.username = uname;
                                    local_acct.password = upass;
                                    local_acct.isValid = AccountHelper.ACCOUNT_VALID;
                                    // The in-memory list is updated here, the DB is upserted next,
                                    // and memory is updated again below with a timestamped entry.
                                    AccountHelper.updateLocalAccounts(local_acct);

                                    ObvifenBaseInfo.setAcctsInfo(uname,user_id,upass);

                                    // Upsert: an existing row is updated, otherwise a new one is
                                    // inserted.
                                    if (dbHelper.isAccountPresent(s_acct)) {
                                        Log.e("isacc", "isaccupdate" + s_acct.user_name);
                                        dbHelper.updateAccount(s_acct);
                                    } else {
                                        Log.e("isacc", "isaccinsert");
                                        dbHelper.insertNewAccount(s_acct);
                                    }

                                    // 插入帐号到内存
                                    AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account(uname, upass, AccountHelper.ACCOUNT_VALID, System.currentTimeMillis()));


                                    CommMessage.GetSwitchCode(mContext,ownerActivity);
                                    // need_bind_flag is passed as a string; the result is handed
                                    // to the bind views or to notifyLoginSuccess below.
                                    QdLoginResult qdLoginResult = new QdLoginResult(user_id, uname, token, time, "0",  "" + need_bind_flag);
                                    ObvifenBaseInfo.getInstance().SetLoginAuMess(uname , upass , "" + LoginSwitchManage.getInstance().result_authenticate);
                                    CommMessage.setRealType("register");

                                    // Called before routing, so registration is reported
                                    // regardless of which view comes next.
                                    QdSdkManager.getInstance().CallRegister(0,"mobile");

                                    // Routing: result_need_bind 1 leads to the mandatory bind
                                    // view; 2 leads to BindPhoneView when change_real_flag is 1,
                                    // otherwise to the non-mandatory bind view. Any other value
                                    // goes to the real-name checks. In both bind cases a non-zero
                                    // result_authenticate first marks real-name as present.
                                    if (LoginSwitchManage.getInstance().result_need_bind == 1) {
                                        if (LoginSwitchManage.getInstance().result_authenticate != 0)
                                            CommMessage.SetHaverReal(true);
                                        activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity, activityMgr, true, qdLoginResult, upass));
                                    } else if(LoginSwitchManage.getInstance().result_need_bind == 2)
                                    {
                                        if(LoginSwitchManage.getInstance().result_authenticate != 0)
                                            CommMessage.SetHaverReal(true);

                                        if (LoginSwitchManage.getInstance().change_real_flag == 1)
                                        {
                                            activityMgr.pushViewToStack(new BindPhoneView(ownerActivity , activityMgr , uname , upass));// 绑手机
                                        } else {
                                            activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity, activityMgr, false, qdLoginResult, upass));
                                        }

                                    }
                                    else {
                                        // authenticate_flag is read after GetSelectsign runs.
                                        // Example: need_bind 0 with authenticate_flag 0 reports
                                        // success and closes the dialog or activity.
                                        CommMessage.GetSelectsign(mContext,ownerActivity);
                                        if (LoginSwitchManage.getInstance().authenticate_flag == 0) {
                                            CommMessage.SetHaverReal(true);
                                            CommMessage.setRealType("login");
                                            activityMgr.notifyLoginSuccess(qdLoginResult);
                                            activityMgr.finishDialogOrActivity();
                                        } else {

                                            // Shows RealView only when no binding exists yet and
                                            // change_real_flag is 1; otherwise it uses the raw
                                            // authenticate flag from the reply.
                                            if(LoginSwitchManage.getInstance().result_already_bind == false && (LoginSwitchManage.getInstance().change_real_flag == 1))
                                            {
                                                activityMgr.pushViewToStack(new RealView(ownerActivity, activityMgr));
                                            }else {
                                                CommMessage.sifRealReturnLoginView = true;
                                                // authenticate 1 pushes RealViewMust with false and
                                                // 2 with true; any other value pushes nothing,
                                                // leaving this screen shown.
                                                if (intauthenticate == 1)
                                                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
                                                else if (intauthenticate == 2)
                                                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Also covers malformed JSON inside "message", which shows the same
                        // network error toast as an empty reply.
                        e.printStackTrace();
                        Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            protected void onCancelled() {

            }

            @Override
            public Activity getOwnerActivity() {
                // Returns the activity passed at construction.
                return ownerActivity;
            }
        };
        // Starts the task before the waiting dialog opens; onPostExecute closes that dialog.
        onekeySyncTask.execute();
        activityMgr.showWaitingDialog();
    }

    /**
     * Writes only when external storage is mounted, to <external storage>/obvifen/qdazzleinfo. The
     * file is truncated and rewritten on each call, using the platform default charset.
     * IOExceptions are printed and ignored, so the preferences copy is still written.
     */
    private void writeSDCard(String msg){
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Log.e("onekeyregisterwriuniq", "onekeyregisterwriuniq" + msg);
            try {
                createIfNotFile(); // 如果没有文件夹创建出来
                String filename = Environment.getExternalStorageDirectory().getCanonicalPath() + "/obvifen/qdazzleinfo";
                Log.e("wutest","write:"+filename);

                // The finally block closes the stream even if the write throws.
                FileOutputStream output = new FileOutputStream(filename);
                try {
                    output.write(msg.getBytes());
                } finally {
                    output.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the obvifen directory chain when it is absent; an IOException from resolving the
     * path is printed and the directory is not created.
     */
    private void createIfNotFile(){
        try {
            File filedir = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/obvifen");
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("loginviewclean", "loginviewclean");
        // Clears the credentials that the one-key flow stored in CommMessage, so they are not
        // carried into a later display of this screen.
        CommMessage.sOnekeyUs = null;
        CommMessage.sOnekeyPass = null;
        CommMessage.sOnekeyPw = null;
        inMainView = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("mainviewdetach", "mainviewdetach");
        // Reset on detach, so the flag stays true only while a MainView is attached.
        inMainView = false;
    }
}
