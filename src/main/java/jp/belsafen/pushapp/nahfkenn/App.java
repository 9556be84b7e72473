/*
 * Holds app-wide state on public fields. BaseActivity fills them with the GCM token, registration
 * URL, display size, boot flag, raw settings JSON, and the parsed setting, menu, image, index and
 * user data.
 */
package jp.belsafen.pushapp.nahfkenn;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.util.List;

import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;

import org.json.JSONObject;

public class App extends MultiDexApplication {

    public String token;
    public String registURL;
    public DataAccess settingData;
    public List<DataAccess> menuLists;
    public List<DataAccess> imageLists;
    public List<DataAccess> indexLists;
    public DataAccess userData;

    public JSONObject settingJsonObj;
    public int dispWidth;
    public int dispHeight;
    public Boolean isBoot;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs as soon as the base context is attached, so classes in secondary dex files can be
        // loaded before onCreate.
        MultiDex.install(this);
    }
}
