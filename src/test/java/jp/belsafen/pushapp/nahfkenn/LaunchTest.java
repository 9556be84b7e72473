/*
 * Checks start-up: IndexActivity's frames and custom top bar, the token stored under REGID and
 * sent with the settings request, the settings applied to the top bar, a settings load that
 * delivers null, and RegistrationIntentService run on its own. Most tests go through
 * AppTestSupport.launch, which returns only once both the content frame and the menu frame hold
 * fragments.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.cms;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.holdBackgroundWork;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.launch;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.menu;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.fragments.MenuFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.StartFragment;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequestLoader;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void indexActivityStartsWithItsFramesAndTopBar() {
        // Starts the local CMS and points Config at it before the activity sends its first
        // requests.
        cms();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.content_frame));
        assertNotNull(activity.findViewById(R.id.menu_frame));
        assertNotNull(activity.getActionBar().getCustomView().findViewById(R.id.txtTitle));
        // Ends once the launch's requests are answered, so that none lands in the next test.
        waitFor(() -> menu(activity) != null);
    }

    /** Token stored, settings fetched with client and token, top bar and both frames filled. */
    @Test
    public void launchRegistersTokenAndAppliesSettings() {
        // false stores BOOT=false, the first-run path, which ends on StartFragment.
        IndexActivity activity = launch(false);
        // With an empty default, a missing token fails the length check below.
        String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("REGID", "");
        assertTrue(token.length() > 0);
        Map<String, String> sent = cms().lastRequest("/json/getSetting.php");
        assertEquals("nahfkenn", sent.get("client"));
        assertEquals(token, sent.get("token"));

        View bar = activity.getActionBar().getCustomView();
        TextView title = bar.findViewById(R.id.txtTitle);
        assertEquals("なふけん会員", title.getText().toString());
        // The title, bar and left-label colors must match the values in the served settings.
        assertEquals(Color.rgb(255, 255, 255), title.getCurrentTextColor());
        assertEquals(Color.rgb(30, 90, 168), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.rgb(255, 220, 0), ((TextView) bar.findViewById(R.id.txtLeft)).getCurrentTextColor());
        // Not booted yet: IndexFragment hands the content frame to the start screen.
        assertTrue(content(activity) instanceof StartFragment);
        assertTrue(menu(activity) instanceof MenuFragment);
    }

    /** A settings request that fails (the loader delivers null) parses nothing and shows nothing. */
    @Test
    public void failedSettingsRequestParsesNothing() {
        cms();
        // Background work is held and never released, so the real settings request never answers.
        // Only the null passed below reaches onLoadFinished.
        holdBackgroundWork();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // HttpRequestLoader delivers null on failure. After that, settingData stays null and no
        // content fragment is added.
        activity.onLoadFinished(new HttpRequestLoader(activity, Config.defaultURL, ""), null);
        assertNull(((App) activity.getApplication()).settingData);
        assertNull(content(activity));
    }

    /** The service that BaseActivity starts stores the token under REGID. */
    @Test
    public void registrationServiceStoresToken() {
        IndexActivity activity = launch(false);
        // BaseActivity starts the service at launch; the intent it started is run again below.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String token = pref.getString("REGID", "");
        // Removing the stored token first shows that onHandleIntent writes it again. The assert
        // expects the same token as at launch.
        pref.edit().remove("REGID").commit();

        // onHandleIntent is called directly, so the token fetch runs on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        assertEquals(token, pref.getString("REGID", ""));
    }
}
