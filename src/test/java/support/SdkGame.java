package support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.floatwind.MyWindowManager;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.utils.CommMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/**
 * A game that uses the channel SDK, as the tests drive it. {@link #start} makes a fresh game process (the SDK's
 * static state as a new process has it, no saved accounts on the device), starts a game Activity and calls
 * QdSdkManager.init on it; {@link #login} calls QdSdkManager.login with this as the callback and waits for the
 * dialog's first screen. Views are found by resource name in the screen on top, then in the whole dialog. Every
 * login callback (also of SelecServerAction, requestCmCert) and every QdRegisterCallback call is recorded.
 */
public final class SdkGame implements QdLoginCallback {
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

    /** What init asks the server for, each time it runs. */
    private static final List<String> INIT_REQUESTS = List.of("get_gdt_conf.php", "webus_status.php", "channel_conf_switch.php",
            "client_notice.php", "check_floatwin_status.php", "client_ini_switch.php", "ads/activate.php",
            "check_floatwin_logout_interface.php", "get_game_config.php");
    /** Screens that drop a click coming within 1.5-2 s of their previous one. */
    private static final Set<String> PACED = Set.of("LoginView", "QuickRegisterView", "RegisterAccountView", "RegisterAccountNoPhoneView");

    public final PlatformServer server;
    public final Activity game;
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    /** "code message" of each QdRegisterCallback call. */
    public final List<String> registered = Collections.synchronizedList(new ArrayList<>());
    /**
     * Index in calls of the first callback that next() has not returned yet; login() waits for a
     * callback beyond it.
     */
    private int seen;
    /**
     * Screen and time of the previous click, used only to pace clicks on the PACED screens.
     */
    private View lastScreen;
    private long lastClick;

    private SdkGame(PlatformServer server, Activity game) {
        this.server = server;
        this.game = game;
    }

    /** A fresh game process that has called QdSdkManager.init (ids 101/201/key101, as the example game uses). */
    public static SdkGame start(PlatformServer server) {
        // Set before init, so init already sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These statics keep their values from test to test in one JVM, so each is set back to
        // what a newly loaded SDK has before init runs.
        CommMessage.loginViewDialog = null;
        CommMessage.havedlogin = false;
        CommMessage.canAutoLogin = true;
        CommMessage.currentUserName = "";
        CommMessage.currentPassword = "";
        CommMessage.sFindCode = null;
        CommMessage.sifLoginViewNow = false;
        CommMessage.sifReturnLoginView = false;
        CommMessage.sifRealReturnLoginView = false;
        CommMessage.sShowquickregister = true;
        CommMessage.sShowlogo = true;
        CommMessage.setRegisterWay("0");
        CommMessage.SetSelectBind(false);
        LoginView.chooseCurrentUser = false;
        QdSdkManager.sScreenOritation = false;
        // the SDK caches the first game's window manager; Robolectric gives each test a new one
        ReflectionHelpers.setStaticField(MyWindowManager.class, "mWindowManager", null);
        // setup() takes the Activity through create, start and resume, so init gets a running game
        // Activity.
        SdkGame g = new SdkGame(server, Robolectric.buildActivity(Activity.class).setup().get());
        g.init();
        // Cleared after init, so the test begins with no saved account, whatever init or an
        // earlier test left.
        DBHelper.getInstance(g.game).deleteAllAccounts();
        return g;
    }

    /** QdSdkManager.init as the game calls it; returns once init's requests reached the server and the ball switch is read. */
    public void init() {
        // Only requests after this count, so a second init in one test waits for its own requests,
        // not those of start().
        int before = server.requests().size();
        QdSdkManager.getInstance().init(game, "101", "201", "key101", "1", "game", "", "0", true,
                (code, message) -> registered.add(code + " " + message));
        // getFloatStatus() is compared with whether the server's floatwin_status is "1"; init is
        // done once the value matches the server's switch.
        TestSupport.waitFor(() -> INIT_REQUESTS.stream().allMatch(p -> server.requests().stream().skip(before).anyMatch(r -> r.path.endsWith(p)))
                && CommMessage.getFloatStatus() == "1".equals(server.switches.get("floatwin_status")));
    }

    /** An account the platform holds and this device saved at an earlier login (later calls: more recent). */
    public void savedAccount(String name, String password) {
        DBHelper.SDK_ACCOUNT a = new DBHelper.SDK_ACCOUNT();
        a.user_name = name;
        a.user_password = password;
        a.user_id = server.account(name, password).uid;
        // Adding the count of saved accounts keeps each later call newer even within one
        // millisecond: with 2 saved, the third gets now + 2.
        a.last_login_time = System.currentTimeMillis() + DBHelper.getInstance(game).getAllAccounts().size();
        DBHelper.getInstance(game).insertNewAccount(a);
    }

    @Override
    public void callback(int code, String msg, QdLoginResult result) {
        calls.add(new Call(code, msg, result));
    }

    /** QdSdkManager.login as the game calls it; returns when the dialog shows its first screen (or has answered already). */
    public SdkGame login() {
        QdSdkManager.getInstance().login(game, this);
        // && binds tighter than ||: either a new callback came (the SDK answered without showing a
        // screen), or the dialog is showing and its top screen is attached.
        TestSupport.waitFor(() -> calls.size() > seen
                || dialog() != null && dialog().isShowing() && screen() != null && screen().isAttachedToWindow());
        return this;
    }

    /** The player, with no account saved on the device, logs in with name and password from the account screen. */
    public SdkGame passwordLogin(String name, String password) {
        return login().click("accountlogin").type("obvifen_login_username_et", name).type("obvifen_login_password_et", password)
                .click("obvifen_login_submit_bt");
    }

    /** The player takes the main screen's one-key register; returns the login's result. */
    public QdLoginResult oneKeyLogin() {
        return login().click("onekeyregister").success();
    }

    public LoginViewDialog dialog() {
        return CommMessage.loginViewDialog;
    }

    /** The screen on top of the dialog's stack, the one shown in obvifen_login_content. */
    public BaseView screen() {
        ViewGroup content = dialog() == null ? null : dialog().findViewById(ResUtil.getId(game, "obvifen_login_content"));
        // Only the first child is the top screen; no dialog, no content or an empty content gives
        // null. A child that is not a BaseView throws ClassCastException.
        return content == null || content.getChildCount() == 0 ? null : (BaseView) content.getChildAt(0);
    }

    /** Waits until a screen of the class is on top and returns it. */
    public <T extends BaseView> T screen(Class<T> type) {
        TestSupport.waitFor(() -> type.isInstance(screen()) && screen().isAttachedToWindow());
        return type.cast(screen());
    }

    public <T extends View> T view(String name) {
        // The top screen is searched first, so a name that several stacked screens share finds the
        // visible one; the whole dialog window only after that.
        View s = screen();
        T v = s == null ? null : find(s, name);
        // Needs an open dialog when the top screen lacks the view.
        if (v == null) v = find(dialog().getWindow().getDecorView(), name);
        assertNotNull(name, v);
        return v;
    }

    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public SdkGame type(String name, String text) {
        ((TextView) view(name)).setText(text);
        return this;
    }

    public SdkGame click(String name) {
        return click(view(name));
    }

    /**
     * The player's click (the view must act on it); the toasts of earlier steps are forgotten first. A screen that
     * drops quick clicks gets them at a user's pace.
     */
    public SdkGame click(View v) {
        BaseView s = screen();
        // Pacing applies only to a second click on the same screen of a PACED class; 2100 ms
        // clears the 1.5-2 s window with a margin.
        if (s != null && s == lastScreen && PACED.contains(s.getClass().getSimpleName())) {
            TestSupport.waitFor(() -> System.currentTimeMillis() - lastClick > 2100);
        }
        // So a check made after this click cannot pass on a toast from before it.
        ShadowToast.reset();
        // performClick returns false when the view has no click listener, which fails here.
        assertTrue(v.toString(), v.performClick());
        lastScreen = s;
        lastClick = System.currentTimeMillis();
        // The condition holds at once, so this only idles the main looper one time, running what
        // the click posted.
        TestSupport.waitFor(() -> true);
        return this;
    }

    /** The saved-accounts drop-down's list, once it shows (a window of its own). */
    public ListView accountList() {
        ListView[] found = new ListView[1];
        // The drop-down is a window of its own, so the root views of every window are searched; it
        // counts only once shown and filled with rows.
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

    /** Waits for the next login callback not yet returned and returns it. */
    public Call next() {
        TestSupport.waitFor(() -> calls.size() > seen);
        // seen moves on only when a callback is returned, so each callback is returned once.
        return calls.get(seen++);
    }

    /** Waits for the login's success (the next callback, code 0): the dialog closed, the game still running. */
    public QdLoginResult success() {
        Call call = next();
        // Any code other than 0 fails the test with the callback's code and message.
        if (call.code != 0) throw new AssertionError("login callback " + call.code + " " + call.msg);
        TestSupport.waitFor(() -> CommMessage.loginViewDialog == null);
        assertFalse(game.isFinishing());
        assertTrue(CommMessage.havedlogin);
        return call.result;
    }

    /** Waits for the next start of an SDK activity of the class (others are passed over) and creates it as the system would. */
    public <T extends Activity> T started(Class<T> type) {
        Intent[] found = {null};
        // Each poll takes intents off the queue: starts of other classes are dropped for good, and
        // a later started() cannot find them.
        TestSupport.waitFor(() -> {
            for (Intent i = shadowOf(game.getApplication()).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(game.getApplication()).getNextStartedActivity()) {
                // An intent without a component never matches.
                if (type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The view of that resource name under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String name) {
        // Unchecked: a view of another type fails only where the caller assigns it, with a
        // ClassCastException.
        return (T) root.findViewById(ResUtil.getId(root.getContext(), name));
    }

    /** Types into the activity's view of that name. */
    public static void fill(Activity a, String name, String text) {
        TextView v = find(a.getWindow().getDecorView(), name);
        assertNotNull(name, v);
        v.setText(text);
    }

    /** Clicks the activity's view of that name (it must act on the click). */
    public static void press(Activity a, String name) {
        View v = find(a.getWindow().getDecorView(), name);
        assertNotNull(name, v);
        assertTrue(name, v.performClick());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first: root itself first, then children in order; the first match wins, null if
        // none.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
