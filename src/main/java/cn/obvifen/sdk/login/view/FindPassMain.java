/*
 * Implements the screen where a user recovers the accounts bound to a phone number, plus a
 * dropdown of saved accounts that can be chosen or deleted. The user enters a phone and taps send
 * (action 0), then enters the code and confirms (action 1). Both actions go through
 * doBindCodeRequest, which builds parameters, runs the HTTP call in an SdkAsyncTask and parses the
 * JSON reply. On success a Timer posts a 55-second resend countdown to the Handler, and action 1
 * also replaces this view with AccountListViewNew. Static fields hold the preselected and
 * pending-delete account and are shared with LoginView, CommMessage and the static deleteUser.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.DeleteUserDialog;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 找回账号界面
 */
public class FindPassMain extends BaseView implements AdapterView.OnItemClickListener {
    /**
     * Assigned in the constructor, so it points to the most recently built instance.
     */
    public static FindPassMain Viewtext;
    public static String staticusername;
    /**
     * Password of the preselected account; rewritten by initAccount, updateAccount, onItemClick,
     * the row delete handler and deleteUser.
     */
    public static String staticpassword = "";
    /**
     * Kept equal to staticpassword on selection; deleteUser copies it into
     * CommMessage.currentPassword.
     */
    private static String temppass;
    public static String staticdeleteusername;
    /**
     * Position, as a string, of the row whose delete button was last pressed; reset to "0" on
     * construction.
     */
    public static String savepoint;
    /**
     * 1 when the row pressed for deletion was at index 1, otherwise 0; deleteUser uses it to
     * choose which remaining row becomes preselected.
     */
    private static int currentPosition = 0;

    private TextView confirmBtn;  //确认提交
    private ImageView cancelBtn;  //取消

    String bind_acount = "";

    /**
     * Trimmed verification code, read on confirm just before doBindCodeRequest(1) sends it.
     */
    String ucode = "";

    private TextView mWebus;                //客服

    private Button acctDownIV;    // 下拉按钮（添加账号列表）
    private RelativeLayout downImgLayout;    // 下拉按钮（添加账号列表）
    /**
     * Dropdown rows rebuilt by popupWindowInit: valid database accounts first, then local accounts
     * not already present.
     */
    private ArrayList<Account> acctArray = new ArrayList<Account>();

    private ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<DBHelper.SDK_ACCOUNT>();
    ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();

    private AccountShowAdapter adapter = null;
    private PopupWindow popupWindow = null;
    private ListView popListView = null;
    private int width;
    Context mContext;

    /**
     * Created on the constructing thread; the TimerTask runs on the timer thread, so it sends
     * counts here instead of touching views.
     */
    Handler handler;
    private EditText phone_input;		//手机号
    private EditText code_input;		//验证码
    private TextView mSendMess;			//发送验证码
    private DeleteUserDialog deleteDialog;
    /**
     * Drives the resend countdown; replaced after each successful request and cancelled by the
     * handler when the count reaches zero.
     */
    Timer timer;
    IActivityManager activityMgr;
    private Activity ownerActivity;
    LayoutInflater inflater;
    DBHelper dbHelper;

    public FindPassMain(Activity cActivity, IActivityManager activityMgr) {
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(),"obvifen_findccount"));
        this.mContext = cActivity.getBaseContext();
        // msg.what is the seconds left: 55 shows "请55秒后重试" and 5 shows "请05秒后重试" because of %02d;
        // at 0 or below the send button is restored and the timer cancelled.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what>0) {
                    mSendMess.setText(String.format("请%02d秒后重试",msg.what));
                }else {
                    mSendMess.setText("重新获取");
                    mSendMess.setEnabled(true);
                    timer.cancel();
                }
            }
        };

        this.activityMgr = activityMgr;
        this.ownerActivity = cActivity;
        inflater = LayoutInflater.from(getContext());
        dbHelper = DBHelper.getInstance(getContext());
        initView();
        savepoint = "0";
        Viewtext = this;
        // Any failure while loading saved accounts is printed and ignored, so the view is still
        // built.
        try {
            //初始化所有需要使用的参数
            initAccount();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses the starting password in priority order: the first valid database account, else the
     * last local account, else the old-SDK latest login if it has a non-empty username, else "".
     */
    private void initAccount(){
        db_valid_accts = dbHelper.getAllValidAccounts();

        local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);

        AccountHelper.Local_Account account = AccountHelper.getLatestLoginAccountFromOldSdk();

        if(db_valid_accts.size() > 0){
            DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
            staticpassword = acc.user_password;
        }else if(local_valid_accts.size() > 0){
            AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
            staticpassword = temp.password;
        }else if(account.username == null || "".equals(account.username)){
            staticpassword = "";
        }else{
            // Refreshes the old-SDK account as valid with the current time and saves it, so later
            // local-account lookups include it.
            account.last_login_time = System.currentTimeMillis();
            account.isValid = AccountHelper.ACCOUNT_VALID;
            AccountHelper.updateLocalAccounts(account);
            staticpassword = account.password;
        }

    }


    /**
     * 每次当View展示时触发
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
        updateAccount();
    }

    /**
     * If LoginView.chooseCurrentUser is set, takes the password from CommMessage. Otherwise it
     * uses the first database account, else the last local one. With no accounts at all the
     * statics keep their previous values, and there is no old-SDK fallback here.
     */
    private void updateAccount(){

        db_valid_accts = dbHelper.getAllValidAccounts();

        if (LoginView.chooseCurrentUser) {
            staticpassword = CommMessage.currentPassword;
            temppass = CommMessage.currentPassword;

        } else {
            if(db_valid_accts.size() > 0){
                DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);

                staticpassword = acc.user_password;
                temppass = acc.user_password;
            }else{
                local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
                if(local_valid_accts.size() > 0){
                    AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
                    staticpassword = temp.password;
                    temppass = temp.password;
                }
            }
        }
    }

    /**
     * 每次当View隐藏时触发
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 渲染View
     */
    private void initView() {
        phone_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_phone"));
        // IME_FLAG_NO_EXTRACT_UI stops the full-screen landscape editor from covering the form.
        phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//解决遮挡
        code_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_mess"));
        code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//解决遮挡
        confirmBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_confirm"));
        confirmBtn.setOnClickListener(this); //确认
        cancelBtn = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_cancle"));
        cancelBtn.setOnClickListener(this); //取消

        mSendMess = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_send_mess"));
        mSendMess.setOnClickListener(this); //发送验证码
        mSendMess.setClickable(true);
        mWebus = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_webus"));
        mWebus.setOnClickListener(this);

    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        // Matches the clicked id against ids resolved by name; send maps to action 0, and confirm
        // stores the code and then uses action 1.
        int vid = v.getId();
        if (vid == ResUtil.getId(mContext, "obvifen_webus")) {
            QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
        } else if (vid ==ResUtil.getId(mContext, "obvifen_findpass_main_send_mess")) {
            doBindCodeRequest(0);
        }
        else if (vid == ResUtil.getId(mContext, "obvifen_findpass_main_confirm")) {

            // Must be set before the call, because doBindCodeRequest(1) reads this field when
            // building its parameters.
            ucode = code_input.getText().toString().trim();
            doBindCodeRequest(1);

        } else if (vid ==ResUtil.getId(mContext, "obvifen_findpass_main_cancle")) {
            // Leaves this screen by popping it from the view stack.
            activityMgr.NewpopViewFromStack(); //返回登录界面
        }  else if (vid ==ResUtil.getId(mContext, "obvifen_login_down")) {
            // The list and popup are rebuilt on every tap before deciding; an empty list or a
            // popup already showing dismisses it instead.
            popupWindowInit();
            // 显示下拉框，在用户名那一栏下面显示
            if(popupWindow.isShowing() || acctArray.size() == 0){
                popupWindow.dismiss();
            }else{
                popupWindowShow();
            }
        }

    }

    /** 标题栏第一步按钮：同取消，返回登录界面 */
    public void leftClicked() {
        onClick(cancelBtn);
    }

    /** 标题栏第二步按钮：同确认，提交验证码 */
    public void rightClicked() {
        onClick(confirmBtn);
    }

    /**
     * Requires popupWindowInit to have created popupWindow. It anchors the list under the
     * user-name row, 2 px higher, and switches the arrow to its selected drawable.
     */
    private void popupWindowShow(){

        View view = findViewById(ResUtil.getId(mContext, "obvifen_login_user_layout"));
        if (acctDownIV != null) {
            acctDownIV.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_arrow_down_sel"));
        }
        // 显示下拉框，在用户名那一栏下面显示
        popupWindow.showAsDropDown(view, 0, -2);

    }
    /**
     * Rebuilds acctArray by merging every valid database account with each local account whose
     * name matches none of them. Example: database [a, b] and local [b, c] give rows a, b, c.
     * downImgLayout is made clickable when either source is non-empty.
     */
    private void popupWindowInit(){

        width = findViewById(ResUtil.getId(mContext, "obvifen_login_user_layout")).getWidth();
        acctArray.clear();

        boolean flag;

        db_valid_accts = dbHelper.getAllValidAccounts();
        local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);

        if(db_valid_accts.size() > 0){
            flag = true;

            downImgLayout.setClickable(true);
            for(int index=0; index < db_valid_accts.size(); index++){

                DBHelper.SDK_ACCOUNT obj = db_valid_accts.get(index);

                acctArray.add(new Account(obj.user_name,obj.user_password,1));
            }
        }else{
            flag = false;
            downImgLayout.setClickable(false);
        }
        if(local_valid_accts.size() > 0){
            downImgLayout.setClickable(true);
            for(int index=0; index < local_valid_accts.size(); index++){

                AccountHelper.Local_Account obj = local_valid_accts.get(index);
                int db_index;

                // The loop runs to the end only when no database name matches, which the size
                // check below detects.
                for(db_index = 0; db_index < db_valid_accts.size(); db_index++){
                    DBHelper.SDK_ACCOUNT db_obj  = db_valid_accts.get(db_index);
                    if(db_obj.user_name.equals(obj.username)){
                        break;
                    }
                }

                if(db_index == db_valid_accts.size()){
                    acctArray.add(new Account(obj.username,obj.password,1));
                }
            }
        }else{
            if(flag == false){
                downImgLayout.setClickable(false);
            }
        }

        // The adapter is created once and later given the same list object, which was cleared and
        // refilled above.
        if (adapter == null) {
            adapter = new AccountShowAdapter(acctArray);
        } else {
            adapter.setAdapterObj(acctArray);
        }

        if (popListView == null)
            popListView = new ListView(mContext);
        popListView.setDivider(this.getResources().getDrawable(
                ResUtil.getDrawableId(mContext, "obvifen_img_line")));
        popListView.setCacheColorHint(0xFFEFEEE8);
        popListView.setOnItemClickListener(this);
        popListView.setAdapter(adapter);

        // The popup is created only once, so its width comes from the user row's width at that
        // first call.
        if(popupWindow == null){
            popupWindow = new PopupWindow(popListView, width,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

        }

        // 单击弹出窗口意外的地方可以关闭弹出窗口
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(ResUtil.getDrawableId(mContext,"obvifen_input_down")));

        // Restores the down-arrow drawable whenever the popup closes, including taps outside it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popWindow消失，背景箭头朝下
                if (acctDownIV != null) {
                    acctDownIV.setBackgroundResource(ResUtil.getDrawableId(
                            mContext, "obvifen_arrow_down"));
                }
            }

        });

    }



    /**
     * action 0 requests an SMS code and action 1 submits the entered code. Checks run in order: an
     * empty code (action 1 only), then an empty phone, then no network; each failure shows a toast
     * and sends nothing. The code check uses untrimmed text, so a code of only spaces passes.
     */
    public void doBindCodeRequest(int action) {
        /*
         *
         * 发送验证码
         */
        String uphone = phone_input.getText().toString().trim();

        if ((code_input.getText().toString()).equals("") && action==1) {
            Toast.makeText(mContext, TipMessSingle.two_codenil, Toast.LENGTH_LONG).show();
        } else if (uphone == null || uphone.equals("")) {
            Toast.makeText(mContext, TipMessSingle.two_mobilenil, Toast.LENGTH_LONG).show();
        } else {
            if (!NetworkImpl.isNetworkConnected(getContext())) {
                Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            } else {
                Map<String, String> tempMap = null;
                // Action 0 passes "get_code" and no code; action 1 passes null there and sends
                // ucode.
                if(action==0){
                    tempMap = ObvifenBaseInfo.getInstance().buildgetFindPassParamsMainNew(getContext(),uphone,"get_code","get_phone_bind_account",null);
                }
                else{
                    tempMap = ObvifenBaseInfo.getInstance().buildgetFindPassParamsMainNew(getContext(),uphone,"get_phone_bind_account",null,ucode);
                }

                // A null parameter map shows a toast and no request is made.
                if (tempMap == null) {
                    Toast.makeText(mContext, "传入参数有误...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A final copy so the anonymous task can capture the map.
                    final Map<String, String> regMap = tempMap;
                    bindPhoneAsyncTask = new SdkAsyncTask<String>() {
                        @Override
                        protected String doInBackground() {
                            return HttpReq.doResetPassword(regMap);
                        }
                        @Override
                        protected void onPostExecute(String rst) {
                            // The waiting dialog is shown right after execute, and every completed
                            // result closes it here.
                            activityMgr.cancelWaitingDialog();

                            // A null result is treated as empty and reported as a network error.
                            rst = (rst == null) ? "" : rst;
                            // When open_log is "1", the request parameters and raw response are
                            // uploaded together.
                            if (QdSdkManager.open_log.equals("1")) {
                                QdUploadLogManager.Upload(getContext(),regMap.toString(),rst,"fill_user");
                            }

                            Log.e("fprst","fprst");
                            if (rst.equals("")) {
                                Toast.makeText(mContext, TipMessSingle.ten_networkerr,Toast.LENGTH_LONG).show();
                            } else  {

                                JSONObject json = null;
                                try {
                                    // Expects an integer "code" and a "message" string. A non-zero
                                    // code shows "msg_cn"; with code 0, "message" itself holds
                                    // JSON text.
                                    json = new JSONObject(rst);
                                    int code = json.getInt("code");//响应码
                                    String msg = json.getString("message").trim();//返回message
                                    if (code!= 0){
                                        String msg_cn = json.getString("msg_cn");//错误提示
                                        Toast.makeText(mContext,msg_cn,Toast.LENGTH_LONG).show();
                                    } else {

                                        JSONObject msgjson = new JSONObject(msg);
                                        if(action==0){
                                            Log.e("findpasssfindmes","findpasssfindmes");
                                            // For action 0, the "code" field of the message JSON
                                            // is stored in CommMessage.sFindCode.
                                            CommMessage.sFindCode = msgjson.getString("code");
                                            Log.e("findpasssfindcode","findpasssfindcode");
                                            Toast.makeText(mContext,"获取成功，验证码有效时间为1小时",Toast.LENGTH_LONG).show();
                                        }else if(action==1){
                                            Log.e("fpmsg_cnaction1","fpmsg_cnaction1");
                                            // For action 1, the message JSON has a key equal to
                                            // the phone, whose value is reparsed as an object; its
                                            // keys become the account names. Example:
                                            // {"p":{"u1":…,"u2":…}} gives sFindPhoneList [u1, u2].
                                            CommMessage.sFindPhone = uphone;

                                            CommMessage.sFindPhoneList = new ArrayList<String>();
                                            String phonelist = msgjson.getString(uphone);
                                            Log.e("fpmsg_cnphonelist","fpmsg_cnphonelist"+phonelist);
                                            JSONObject phonelistmes = new JSONObject(phonelist);
                                            Iterator<String> iterator = phonelistmes.keys();
                                            while(iterator.hasNext()){
                                                String key = iterator.next();
                                                CommMessage.sFindPhoneList.add(key);
                                            }
                                            // Replaces this view with the account list instead of
                                            // stacking on top of it.
                                            activityMgr.NewpopViewFromStack();
                                            activityMgr.pushViewToStack(new AccountListViewNew(ownerActivity, activityMgr));
                                        }

                                        // Runs after either successful action. Any earlier timer
                                        // is cancelled first so two tasks never post counts at
                                        // once.
                                        mSendMess.setEnabled(false);
                                        if (timer != null) timer.cancel();
                                        timer = new Timer();
                                        TimerTask tt = new TimerTask() {
                                            // The first run is immediate (delay 0), so the handler
                                            // receives 55, 54, … down to 0, one each second.
                                            int i = 55;
                                            @Override
                                            public void run() { // 用run方法实现定时要定义的内容
                                                Message msg = new Message();
                                                msg.what = i--;
                                                handler.sendMessage(msg);
                                            }
                                        };

                                        // 创建一个定时器timer，每1秒执行TimerTask任务tt
                                        timer.schedule(tt, 0, 1000);

                                    }

                                } catch (JSONException e) {

                                    // A malformed reply or missing key lands here; a toast is
                                    // shown and the countdown is not started.
                                    Log.d("BindPhone", "Server returns error msg");
                                    e.printStackTrace();
                                    Toast.makeText(mContext, TipMessSingle.ten_networkerr,Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        protected void onCancelled() {

                        }



                        @Override
                        public Activity getOwnerActivity() {
                            // Supplies the host activity that SdkAsyncTask asks for.
                            return ownerActivity;
                        }
                    };
                    bindPhoneAsyncTask.execute();
                    activityMgr.showWaitingDialog();

                }
            }

        }
    }

    SdkAsyncTask<String> bindPhoneAsyncTask = null;



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Makes the tapped row current. chooseCurrentUser is set so the next updateAccount takes
        // its password from CommMessage.
        Account account = acctArray.get(position);
        String username = account.user_name;
        // 每次选一个用户都更新全局变量
        FindPassMain.staticpassword = account.user_password;
        FindPassMain.temppass = account.user_password;
        LoginView.chooseCurrentUser = true;

        CommMessage.currentUserName = username;
        CommMessage.currentPassword = FindPassMain.staticpassword;

        popupWindow.dismiss();
    }

    /**
     * One dropdown row; rows built in popupWindowInit always use 1 for is_valid.
     */
    private class Account {

        public Account(String user, String passwd, int isValid) {
            this.user_name = user;
            this.user_password = passwd;
            this.is_valid  = isValid;
        }
        String user_name;
        String user_password;
        int    is_valid;
    }

    /**
     * Holds a reference to the caller's list rather than a copy, so changes to the list show only
     * after notifyDataSetChanged.
     */
    public class AccountShowAdapter extends BaseAdapter {

        ArrayList<Account> array;

        public AccountShowAdapter(ArrayList<Account> array) {
            this.array = array;
        }

        public void setAdapterObj(ArrayList<Account> array) {
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so only the text and delete tag are rebound
            // per position.
            String curUser = array.get(position).user_name;
            if (convertView == null) {
                convertView = inflater.inflate(ResUtil.getLayoutId(mContext,
                        "obvifen_account_list_item"), null);
                holder = new ViewHolder();

                holder.account = (TextView) convertView.findViewById(ResUtil
                        .getId(mContext, "obvifen_account_name"));
                holder.delete = (RelativeLayout) convertView.findViewById(ResUtil
                        .getId(mContext, "obvifen_account_dele"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.account.setText(curUser);
            // Packs name, password and position into one tag, for example "u1,pw,2", which the
            // delete handler splits by comma.
            String userandpassPP = curUser + "," + array.get(position).user_password + "," + position ;
            holder.delete.setTag(userandpassPP);
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //删除下拉框数据
                    if (v != null) {
                        String userpass = v.getTag().toString();
                        // Parts are taken by index; any missing part keeps its default of "" or
                        // "0".
                        String sourceStrArray[] = userpass.split(",");
                        String username = ""	;
                        String password = ""	;
                        String pointsave = "0";
                        for (int i = 0; i < sourceStrArray.length; i++) {
                            if (i == 0){
                                username = sourceStrArray[i];
                            }
                            else if (i == 1){
                                password = sourceStrArray[i];
                            }
                            else if (i == 2){
                                pointsave = sourceStrArray[i];
                            }
                        }
                        // These statics are set before the dialog opens, so they describe the row
                        // that was pressed.
                        FindPassMain.staticdeleteusername = username;
                        FindPassMain.savepoint = pointsave;
                        FindPassMain.staticusername = username;
                        FindPassMain.staticpassword = password;
                    }
                    // Opens a DeleteUserDialog with mode 1 for the row that was pressed.
                    deleteDialog = new DeleteUserDialog(ownerActivity,1);
                    deleteDialog.show();
                    // 记录被删除项是否为第二项
                    if (position == 1)
                        FindPassMain.currentPosition = 1;
                    else
                        FindPassMain.currentPosition = 0;

                }
            });
            return convertView;

        }

    }


    /**
     * Caches the name label and delete area of one recycled row.
     */
    private class ViewHolder {
        TextView account;
        RelativeLayout delete;

    }

    /**
     * Static and takes the instance as an argument. It reads the staticusername, staticpassword
     * and savepoint set by the delete handler. The account is marked invalid in the database,
     * saved locally with flag 0, the popup is dismissed and the adapter refreshed. The next
     * preselected password depends on the size of acctArray.
     */
    public static void deleteUser(FindPassMain ViewContext) {
        if (ViewContext != null && ViewContext.acctArray != null) {
            // Local record for the deleted account with validity flag 0.
            AccountHelper.Local_Account accs = new AccountHelper.Local_Account(FindPassMain.staticusername, FindPassMain.staticpassword, 0);
            ViewContext.acctArray.remove(FindPassMain.savepoint);
            // With no rows left, both static passwords are cleared.
            if (ViewContext.acctArray.isEmpty()) {
                FindPassMain.staticpassword = "";
                FindPassMain.temppass = "";
            } else if (ViewContext.acctArray.size() == 1) {
                FindPassMain.temppass = "";
                // With one row, the login form and the CommMessage current user are cleared, and
                // the method returns after the same save and refresh steps.
                LoginView.editclear();

                ViewContext.dbHelper.setAccountInvalid(staticusername);
                AccountHelper.updateLocalAccounts(accs);

                ViewContext.popupWindow.dismiss();
                ViewContext.adapter.notifyDataSetChanged();
                CommMessage.currentPassword = "";
                CommMessage.currentUserName = "";
                return;
            } else {
                // Uses the second row, or the first when the deleted row was at index 1; for
                // example, deleting index 1 preselects index 0.
                Account acc = ViewContext.acctArray.get(1);
                if (FindPassMain.currentPosition == 1)
                    acc = ViewContext.acctArray.get(0);
                FindPassMain.staticpassword = acc.user_password;
                FindPassMain.temppass = acc.user_password;
            }

            ViewContext.dbHelper.setAccountInvalid(staticusername);
            AccountHelper.updateLocalAccounts(accs);

            ViewContext.popupWindow.dismiss();
            ViewContext.adapter.notifyDataSetChanged();

            // Becomes "" when the list was empty, otherwise the chosen row's password.
            CommMessage.currentPassword = temppass;
        }
    }

}
