/*
 * Shows a real-name verification form (name and ID number) in a host reached through
 * IActivityManager, and runs the network steps that follow it. On the first confirm,
 * checkoutRealSign runs a pre-check, which may ask for teenager confirmation, and then hands off
 * to CommitPeopleMessage; a successful submission goes to doWhenPassRequest, which logs in again
 * through startLoginOneKey and closes the host. Cancel either closes the host, when real-name
 * verification is mandatory, or logs in straight away with the stored credentials. The
 * isFirstCommit field is shared by the confirm handler and the pre-check callbacks and decides
 * whether the pre-check runs again. Each request runs in an SdkAsyncTask, and its onPostExecute
 * parses the JSON reply.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseView that acts as the click listener for the three buttons wired in initView, and reports
 * back to its host only through activityMgr.
 */
public class RealView extends BaseView {

    private TextView ok_btn;
    private TextView cancel_btn;
    String bind_acount = "";
    String ucode = "";
    ClipboardManager clisign;
    private TextView replace_bind;

    private EditText real_people_name;
    private EditText real_people_sign;
    private TextView qdazzletips;

    /**
     * Holds the most recent login task started by startLoginOneKey; each call replaces the
     * reference.
     */
    SdkAsyncTask<String> loginSyncTask = null;
    /**
     * Holds the most recent submission task from CommitPeopleMessage; each submission replaces it.
     */
    SdkAsyncTask<String> RealSyncTask = null;
    /**
     * The activity's base context, used for resource lookups by name, toasts and building request
     * maps.
     */
    Context mContext;
    IActivityManager activityMgr;

    /**
     * Needed where an Activity is required: the teenager dialog builder, runOnUiThread, each
     * task's getOwnerActivity and the BindPhoneView constructor.
     */
    private Activity ownerActivity;

    public RealView(Activity cActivity, IActivityManager activityMgr) {
        // The layout id is looked up by resource name through ResUtil, so the view tree exists
        // before initView runs below.
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_real_view"));
        mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        ownerActivity = cActivity;
        clisign = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        // The shared CommMessage flag is reset every time this form is built.
        CommMessage.sBindAndReal = false;
    }

    public RealView(Context context) {
        // Only passes the context on to BaseView; no fields are set and initView does not run, so
        // the form widgets stay unbound with this constructor.
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Every widget is found by resource name through ResUtil. IME_FLAG_NO_EXTRACT_UI keeps the
     * keyboard from switching the inputs to full-screen extract editing, for example in landscape.
     */
    private void initView() {
        real_people_name = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_real_name"));
        real_people_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        real_people_sign = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_real_iden"));
        real_people_sign.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ok_btn = (TextView) findViewById(ResUtil.getId(mContext, "cc_real_confirm"));
        ok_btn.setOnClickListener(this);

        cancel_btn = (TextView) findViewById(ResUtil.getId(mContext, "cc_real_cancle"));
        cancel_btn.setOnClickListener(this);

        replace_bind = (TextView) findViewById(ResUtil.getId(mContext, "replace_to_mb"));
        replace_bind.setOnClickListener(this);
        qdazzletips = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_tips"));
        // The tips text is forced visible whatever the layout declares.
        qdazzletips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Ids come from ResUtil at runtime rather than as compile-time constants, so an if/else
        // chain is used; a switch needs constant case labels.
        int id = v.getId();
        if (id == ResUtil.getId(mContext, "cc_real_confirm")) {
            // 确认按钮
            doBindCodeRequest();
        } else if (id == ResUtil.getId(mContext, "cc_real_cancle")) {
            // 取消按钮
            CommMessage.SetHaverReal(false);
            if (LoginSwitchManage.getInstance().result_must_ccreal) {

                // 强制实名时，取消则提示并关闭界面
                Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_LONG).show();
                activityMgr.finishDialogOrActivity();

            } else {
                // 非强制实名时，继续登录
                Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
                if (MessReal != null) {
                    String username = MessReal.get("plat_user_name");
                    String password = MessReal.get("password");

                    Log.e("realviewusername", "realviewusername" + username);
                    // The stored login is cleared before the one-key login starts, and the
                    // dialog is closed right after the login task is queued, without waiting for
                    // the result.
                    ObvifenBaseInfo.getInstance().clearLogMap();
                    startLoginOneKey(username, password);
                    activityMgr.finishDialogOrActivity();
                } else {
                    // 登录信息为空
                    Toast.makeText(mContext, "信息为空", Toast.LENGTH_LONG).show();
                    // The stored login is cleared even when it was missing, so no stale map is
                    // left behind.
                    ObvifenBaseInfo.getInstance().clearLogMap();
                    activityMgr.finishDialogOrActivity();
                }
            }
        } else if (id == ResUtil.getId(mContext, "replace_to_mb")) {
            //跳转到绑定界面
            String username = ObvifenBaseInfo.getInstance().getYuanpfusername();
            // The stored credentials are handed to BindPhoneView so that the phone-binding screen
            // can continue with the same account.
            String password = ObvifenBaseInfo.getInstance().getYuanpassword();
            this.activityMgr.pushViewToStack(new BindPhoneView(ownerActivity, activityMgr, username, password));
        }
    }

    private boolean isFirstCommit = true;

    /**
     * 确定提交
     *
     * @param username   用户名
     * @param password   密码
     * @param peoplename 姓名
     * @param peoplesign 证件号码
     * @param type       实名类型
     */

    public void checkoutRealSign(String username, String password, String peoplename, String peoplesign, String type) {
        // Final copies let the anonymous task and the dialog listeners capture the arguments and
        // pass them on to CommitPeopleMessage.
        final String uname = username;
        final String upassword = password;
        final String upeoplename = peoplename;
        final String upeoplesign = peoplesign;
        final String resource = type;
        // A null map means ObvifenBaseInfo could not build the pre-check request; in that case
        // only a toast is shown and nothing is sent.
        Map<String, String> checktempMap = ObvifenBaseInfo.getInstance().checkouRealParams(mContext, upeoplename, upeoplesign, uname, upassword, resource);
        if (checktempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
        } else {
            final Map<String, String> regMap = checktempMap;
            SdkAsyncTask<String> CheckoutAsync = new SdkAsyncTask<String>() {
                @Override
                protected String doInBackground() {
                    // The pre-check and the final submission both call HttpReq.doRealRequest; they
                    // differ only in the map that ObvifenBaseInfo builds.
                    return HttpReq.doRealRequest(regMap);
                }

                @Override
                protected void onPostExecute(String rst) {
                    // The waiting dialog shown after execute() is dismissed first, whatever the
                    // outcome.
                    activityMgr.cancelWaitingDialog();
                    // A null reply is turned into an empty string so that one branch below handles
                    // "no response".
                    if (rst == null) rst = "";
                    if (rst != null && !rst.equals("")) {
                        try {
                            JSONObject json = new JSONObject(rst);
                            // getInt throws JSONException when "code" is missing or not a number;
                            // that lands in the catch, which shows the network error.
                            int code = json.getInt("code");
                            if (code == 1000) {
                                // 是否提交成功
                                String cmCert = json.optString("idcard_status");
                                // This is cleared before the idcard_status branch; the teenager
                                // dialog's negative button sets it again, so the next confirm runs
                                // the pre-check once more.
                                isFirstCommit = false;
                                // optString gives "" when idcard_status is absent, so only the
                                // exact value "2" opens the teenager dialog. For example,
                                // {"code":1000,"idcard_status":"1"} goes straight to
                                // CommitPeopleMessage.
                                if (cmCert.equals("2")) {
                                    // 返回2，弹出青少年确认对话框
                                    final TeenagerConfirmDialog.Builder builder = new TeenagerConfirmDialog.Builder(ownerActivity);
                                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            isFirstCommit = true;
                                        }
                                    });
                                    // 确认后提交实名信息
                                    builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            // Accepting the teenager dialog submits with the
                                            // captured values and leaves isFirstCommit false.
                                            CommitPeopleMessage(uname, upassword, upeoplename, upeoplesign, resource);
                                        }
                                    });
                                    // The dialog is shown through the owner activity's
                                    // runOnUiThread, which runs it on the main thread.
                                    ownerActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.create().show();
                                        }
                                    });
                                } else {
                                    CommitPeopleMessage(uname, upassword, upeoplename, upeoplesign, resource);
                                }

                            } else {
                                // A non-1000 code must carry msg_cn; if it is absent the catch
                                // shows the network error instead.
                                String msg_cn = json.getString("msg_cn");
                                Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.d("BindPhone", "registed phone returns error msg");
                            e.printStackTrace();
                            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public Activity getOwnerActivity() {
                    return ownerActivity;
                }

                @Override
                protected void onCancelled() {

                }
            };
            // The task is started before the waiting dialog is shown; onPostExecute later cancels
            // that dialog.
            CheckoutAsync.execute();
            activityMgr.showWaitingDialog();
        }
    }

    /**
     * 提交数据
     *
     * @param username   用户名
     * @param password   密码
     * @param peoplename 姓名
     * @param peoplesign 证件号码
     * @param type       实名类型
     */

    public void CommitPeopleMessage(String username, String password, String peoplename, String peoplesign, String type) {
        // Final copies let the anonymous submission task capture the arguments.
        final String uname = username;
        final String upassword = password;
        final String upeoplename = peoplename;
        final String upeoplesign = peoplesign;
        final String resource = type;
        // The submission map comes from a different builder than the pre-check map; null again
        // stops with a toast and no request.
        Map<String, String> tempMap = ObvifenBaseInfo.getInstance().getRealRequestMap(mContext, upeoplename, upeoplesign, uname, upassword, resource);
        if (tempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
        } else {
            final Map<String, String> regMap = tempMap;
            RealSyncTask = new SdkAsyncTask<String>() {
                @Override
                protected String doInBackground() {
                    return HttpReq.doRealRequest(regMap);
                }

                @Override
                protected void onPostExecute(String rst) {
                    // The raw reply is logged before parsing, including when it is null.
                    Log.e("test", String.valueOf(rst));
                    if (rst == null) rst = "";
                    if (rst != null && !rst.equals("")) {
                        try {
                            JSONObject json = new JSONObject(rst);
                            int code = json.getInt("code");
                            if (code == 1000) {
                                //是否提交成功
                                Toast.makeText(mContext, TipMessSingle.nine_success, Toast.LENGTH_SHORT).show();
                                // After a successful submission the "has real-name" flag is
                                // cleared, and the reply's "cm" value is stored through
                                // CommMessage.setCmCert, as an empty string if the key is absent.
                                CommMessage.SetHaverReal(false);
                                String cmCert = json.optString("cm");
                                CommMessage.setCmCert(cmCert);
                                // This logs in again with the stored credentials and closes the
                                // host.
                                doWhenPassRequest();
                            } else {
                                // On a non-1000 code isFirstCommit keeps its value, so a later
                                // confirm submits again directly without a new pre-check.
                                String msg_cn = json.getString("msg_cn");
                                Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.d("BindPhone", "registed phone returns error msg");
                            e.printStackTrace();
                            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public Activity getOwnerActivity() {
                    return ownerActivity;
                }

                @Override
                protected void onCancelled() {

                }
            };
            RealSyncTask.execute();
        }
    }

    /**
     * 点击确认按钮的执行方法
     */
    public void doBindCodeRequest() {
        // 姓名
        String peoplename = real_people_name.getText().toString().trim();
        // 证件号码
        String peoplesign = real_people_sign.getText().toString().trim();
        // 实名类型
        String resource = CommMessage.getRealType();
        // 校验姓名和证件号码
        if (peoplename == null || peoplename.equals("")) {
            Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_SHORT).show();
        } else if (peoplesign == null || peoplesign.equals("")) {
            Toast.makeText(mContext, TipMessSingle.nine_numbernil, Toast.LENGTH_SHORT).show();
        } else {
            // Connectivity is checked before any request; with no network only a toast is shown
            // and isFirstCommit is left unchanged.
            if (!NetworkImpl.isNetworkConnected(getContext())) {
                Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
                return;
            }
            // The submission uses the stored account credentials, not the values from the login
            // map used by the cancel path.
            String username = ObvifenBaseInfo.getInstance().getYuanpfusername();
            String password = ObvifenBaseInfo.getInstance().getYuanpassword();
            // isFirstCommit starts true, so the first confirm runs the pre-check; it turns false
            // only after a pre-check answers code 1000, and from then on confirm goes straight to
            // the real submission. A failed or unparsable pre-check, or a declined teenager
            // confirmation, leaves it true, so the next confirm checks again.
            if (isFirstCommit) {
                checkoutRealSign(username, password, peoplename, peoplesign, resource);
            } else {
                CommitPeopleMessage(username, password, peoplename, peoplesign, resource);
            }
        }
    }

    /**
     * 实名认证通过后的处理
     */
    private void doWhenPassRequest() {
        // The login runs only when a stored login map exists, but the host is closed in both
        // cases.
        Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
        if (MessReal != null) {
            String username = MessReal.get("plat_user_name");
            String password = MessReal.get("password");
            // The open-real flag is cleared before the new login; startLoginOneKey clears it
            // again, and only a successful login reply sets it back to true.
            CommMessage.SetOpenReal(false);
            ObvifenBaseInfo.getInstance().clearLogMap();
            startLoginOneKey(username, password);
        }
        activityMgr.finishDialogOrActivity();
    }

    /**
     * 一键登录
     *
     * @param platformuid 用户名
     * @param pass        密码
     */
    private void startLoginOneKey(String platformuid, String pass) {
        // A stored one-key username replaces the name passed in. That replaced name is captured as
        // uname and reported in the login result.
        if (CommMessage.sOnekeyUs != null) {
            platformuid = CommMessage.sOnekeyUs;
        }
        final String uname = platformuid;
        final String upass = pass;
        CommMessage.SetOpenReal(false);
        Map<String, String> params = null;
        // When a current username exists, a password login is built from CommMessage's current
        // credentials and the pass argument is not used. Otherwise the one-key builder gets uname
        // and upass. Example: sOnekeyUs null and currentUserName "" leads to
        // buildParamsOneKeyMaybeNoPass with the map's plat_user_name and password.
        if (!CommMessage.currentUserName.equals("")) {
            // 有当前用户名时使用用户名和密码登录
            platformuid = CommMessage.currentUserName;
            String currentPassword = CommMessage.currentPassword;
            params = ObvifenBaseInfo.getInstance().buildParams(mContext, platformuid, currentPassword, "login");
        } else {
            // 否则使用一键登录参数
            params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(mContext, uname, upass, "login");
        }
        // Without params the method returns before creating a task, so no waiting dialog is shown.
        if (params == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
            return;
        } else {
            final Map<String, String> map = params;
            loginSyncTask = new SdkAsyncTask<String>() {
                @Override
                protected String doInBackground() {
                    return HttpReq.doRequest(map);
                }

                @Override
                protected void onPostExecute(String rst) {
                    // The waiting dialog shown after execute() is cancelled before the reply is
                    // examined.
                    activityMgr.cancelWaitingDialog();
                    if (rst == null)
                        rst = "";
                    if (!"".equals(rst)) {
                        try {
                            JSONObject json = new JSONObject(rst);
                            int code = json.getInt("code");
                            // "message" is read before code is checked, so a reply without it goes
                            // to the catch and shows the network error even when code is not 0.
                            String msg = json.getString("message");
                            if (code == 0) {
                                // 登录返回成功信息
                                CommMessage.GetSelectsign(mContext, ownerActivity);
                                String need_bind_flag = "";
                                // The "message" value is itself a JSON string; it is parsed again
                                // to read uid, ticket, time and auid.
                                if (msg != null && !msg.equals("")) {
                                    JSONObject msgjson = new JSONObject(msg);
                                    if (msgjson != null) {
                                        String user_id = msgjson.optString("uid");
                                        String token = msgjson.optString("ticket");
                                        String time = msgjson.optString("time");
                                        CommMessage.SetOpenReal(true);
                                        try {
                                            String apuid = msgjson.optString("auid");
                                            CommMessage.SetApuId(apuid);
                                        } catch (Exception ex) {
                                            Log.e("SdkApuid", "SdkApuid is null");
                                            ex.printStackTrace();
                                        }
                                        // The result carries uname, "0" and an empty bind flag;
                                        // only a LoginViewDialog host is told about the success,
                                        // so with other managers the result is dropped.
                                        QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);
                                        if (activityMgr instanceof LoginViewDialog) {
                                            LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
                                        }
                                    }
                                }
                            } else {
                                String msg_cn = json.getString("msg_cn");
                                Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // 返回错误信息
                            e.printStackTrace();
                            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public Activity getOwnerActivity() {
                    return ownerActivity;
                }

                @Override
                protected void onCancelled() {

                }
            };
            // The task starts first, and then the waiting dialog appears; onPostExecute cancels
            // that dialog.
            loginSyncTask.execute();
            activityMgr.showWaitingDialog();
        }
    }

}
