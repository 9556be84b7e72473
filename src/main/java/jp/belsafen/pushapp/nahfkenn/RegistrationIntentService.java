/*
 * Fetches a GCM token for the sender id held in resources, on the service's worker thread, and
 * stores it in the default shared preferences under Config.regIdKey. If the fetch throws
 * IOException, it is only logged and nothing is written.
 */
package jp.belsafen.pushapp.nahfkenn;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import jp.belsafen.pushapp.nahfkenn.config.Config;

/**
 * Started by BaseActivity.onCreate: gets the GCM token for gcm_defaultSenderId and stores it
 * under REGID.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(Config.regIdKey, token).apply();
        } catch (IOException e) {
            Log.d(TAG, "Failed to get the token", e);
        }
    }
}
