package cn.obvifen.sdk.login;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.utils.CommMessage;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.TestSupport;

/**
 * The login dialog as a game drives it. {@link #init} makes a fresh game process (the SDK's static
 * login state as a new process has it, no saved accounts on the device), starts a game Activity
 * and calls QdSdkManager.init on it; {@link #login} calls QdSdkManager.login with this as the
 * callback and waits for the dialog's first screen. Views are found by resource name in the screen
 * on top, then in the whole dialog; clicks come at a user's pace. Every login callback and every
 * QdRegisterCallback call is recorded.
 */
public final class LoginFlow implements QdLoginCallback {
    /** One call of the login callback. */
    public static final class Call {
        public final int code;
        public final String msg;
        public final QdLoginResult result;

        Call(int code, String msg, QdLoginResult result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }
    }

    public final PlatformServer server;
    public final Activity game;
    public final List<Call> calls = new ArrayList<>();
    /** "code message" of each QdRegisterCallback call. */
    public final List<String> registered = new ArrayList<>();
    private int seen;
    private long lastClick;

    private LoginFlow(PlatformServer server, Activity game) {
        this.server = server;
        this.game = game;
    }

    /** A fresh game process with QdSdkManager.init done (ids 101/201/key101, as the example game uses). */
    public static LoginFlow init(PlatformServer server) {
        CommMessage.loginViewDialog = null;
        CommMessage.havedlogin = false;
        CommMessage.canAutoLogin = true;
        CommMessage.currentUserName = "";
        CommMessage.currentPassword = "";
        CommMessage.sifLoginViewNow = false;
        CommMessage.sifReturnLoginView = false;
        CommMessage.sifRealReturnLoginView = false;
        CommMessage.sShowquickregister = true;
        CommMessage.sShowlogo = true;
        CommMessage.setRegisterWay("0");
        LoginFlow flow = new LoginFlow(server, Robolectric.buildActivity(Activity.class).setup().get());
        DBHelper.getInstance(flow.game).deleteAllAccounts();
        QdSdkManager.getInstance().init(flow.game, "101", "201", "key101", "1", "game", "", "0", true,
                (code, message) -> flow.registered.add(code + " " + message));
        TestSupport.waitFor(() -> server.last("get_game_config.php", null) != null);
        return flow;
    }

    /** An account the platform holds (registered earlier, elsewhere). */
    public static void account(PlatformServer server, String name, String password) {
        PlatformServer.Account a = new PlatformServer.Account();
        a.name = name;
        a.password = Md5.md5Digest(password);
        a.uid = String.valueOf(20001 + server.accounts.size());
        a.auid = Md5.md5Digest("auid" + a.uid).substring(0, 16);
        server.accounts.put(name, a);
    }

    /** An account the platform holds and this device saved at an earlier login (later calls: more recent). */
    public void savedAccount(String name, String password) {
        account(server, name, password);
        DBHelper.SDK_ACCOUNT a = new DBHelper.SDK_ACCOUNT();
        a.user_name = name;
        a.user_password = password;
        a.user_id = server.accounts.get(name).uid;
        a.last_login_time = System.currentTimeMillis() + DBHelper.getInstance(game).getAllAccounts().size();
        DBHelper.getInstance(game).insertNewAccount(a);
    }

    @Override
    public void callback(int code, String msg, QdLoginResult result) {
        calls.add(new Call(code, msg, result));
    }

    /** QdSdkManager.login as the game calls it; returns when the dialog shows its first screen (or has answered already). */
    public LoginFlow login() {
        QdSdkManager.getInstance().login(game, this);
        TestSupport.waitFor(() -> calls.size() > seen
                || dialog() != null && dialog().isShowing() && screen() != null && screen().isAttachedToWindow());
        return this;
    }

    public LoginViewDialog dialog() {
        return CommMessage.loginViewDialog;
    }

    /** The screen on top of the dialog's stack, the one shown in obvifen_login_content. */
    public BaseView screen() {
        ViewGroup content = dialog().findViewById(ResUtil.getId(game, "obvifen_login_content"));
        return content == null || content.getChildCount() == 0 ? null : (BaseView) content.getChildAt(0);
    }

    /** Waits until a screen of the class is on top and returns it. */
    public <T extends BaseView> T screen(Class<T> type) {
        TestSupport.waitFor(() -> dialog() != null && type.isInstance(screen()) && screen().isAttachedToWindow());
        return type.cast(screen());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String name) {
        int id = ResUtil.getId(game, name);
        View v = screen() == null ? null : screen().findViewById(id);
        if (v == null) v = dialog().findViewById(id);
        assertNotNull(name, v);
        return (T) v;
    }

    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public LoginFlow type(String name, String text) {
        ((TextView) view(name)).setText(text);
        return this;
    }

    /**
     * A user's click, two seconds after the previous one at the earliest (screens drop quicker
     * clicks); the toasts of earlier steps are forgotten first.
     */
    public LoginFlow click(String name) {
        return click(view(name));
    }

    public LoginFlow click(View v) {
        TestSupport.waitFor(() -> System.currentTimeMillis() - lastClick > 2100);
        ShadowToast.reset();
        v.performClick();
        lastClick = System.currentTimeMillis();
        TestSupport.waitFor(() -> true);
        return this;
    }

    /** The saved-accounts drop-down's list, once it shows (a window of its own). */
    public ListView accountList() {
        ListView[] found = new ListView[1];
        TestSupport.waitFor(() -> {
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String root : windows.getViewRootNames()) {
                found[0] = find(windows.getRootView(root), ListView.class);
                if (found[0] != null && found[0].isShown() && found[0].getChildCount() > 0) return true;
            }
            return false;
        });
        return found[0];
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Waits for the next login callback not yet returned and returns it. */
    public Call next() {
        TestSupport.waitFor(() -> calls.size() > seen);
        return calls.get(seen++);
    }

    /** Waits for the login's success (the next callback, code 0) and the dialog's closing. */
    public QdLoginResult success() {
        Call call = next();
        if (call.code != 0) throw new AssertionError("login callback " + call.code + " " + call.msg);
        TestSupport.waitFor(() -> CommMessage.loginViewDialog == null);
        return call.result;
    }
}
