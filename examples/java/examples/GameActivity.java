package examples;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.obvifen.sdk.QdSdkManager;

/** A game's Activity as the SDK's users write it: init the SDK, then open its login dialog. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QdSdkManager sdk = QdSdkManager.getInstance();
        // init is called before login on the same Activity, and both callbacks only log.
        sdk.init(this, "101", "201", "key101", "1", "game", "", "0", true,
                (code, message) -> Log.i("game", "registered: " + code + " " + message));
        // result may be null, and the log then leaves out the name and uid.
        sdk.login(this, (code, msg, result) -> Log.i("game", "login: " + code + " " + msg
                + (result == null ? "" : " " + result.userName + " uid " + result.uid)));
    }
}
