/*
 * Walks the first-run paths under Robolectric from launch(false): the start button registering
 * this install's token, an invite ID on the regist screen, and moving an existing membership on
 * the continue screen. Each test taps buttons on whichever fragment content(activity) returns. It
 * then checks the requests recorded by cms() for a path, the REGID, REGURL and BOOT entries in the
 * default shared preferences, and which fragment ends up shown. Where a test needs a member,
 * registerMember creates one on that server first, and the member's passcode is read back from
 * cms().member.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.cms;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.launch;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.registerMember;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapDrawer;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.fragments.ContinueFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.IndexFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.RegistFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.SettingFragment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static String token(IndexActivity activity) {
        // Returns the token stored under REGID, or an empty string before one is stored;
        // transferWithRightPairBoots relies on this to show that a token arrived.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("REGID", "");
    }

    private static void tapNext(IndexActivity activity) {
        // btnNext is looked up in the current content fragment, so the same helper presses the
        // button on whichever of the start, regist or continue screens is showing.
        content(activity).getView().findViewById(R.id.btnNext).performClick();
    }

    private static EditText field(IndexActivity activity, int id) {
        return content(activity).getView().findViewById(id);
    }

    /** Waits for the registration page, checks it is REGURL and follows its app://index link. */
    private static void finishRegistration(IndexActivity activity) {
        // Registration ends on a SettingFragment showing the page kept under REGURL.
        waitFor(() -> content(activity) instanceof SettingFragment);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String regUrl = pref.getString("REGURL", "");
        // REGURL must point at regist.php on cms()'s base URL with an mno query, and the WebView's
        // last load must be that exact URL.
        assertTrue(regUrl.startsWith(cms().baseUrl() + "/regist.php?mno="));
        WebView web = content(activity).getView().findViewById(R.id.webview);
        assertEquals(regUrl, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://index"));
        waitFor(() -> content(activity) instanceof IndexFragment);
        assertTrue(pref.getBoolean("BOOT", false));
        assertNotNull(content(activity).getView().findViewById(R.id.pager));
    }

    private static AlertDialog dialogAfter(Runnable tap) {
        // The dialog showing before the tap is remembered so that waitFor returns only once a
        // different dialog appears. Without this, an older dialog from an earlier step would pass,
        // as in transferNeedsBothFieldsAndRightPair, which sees three dialogs in a row.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The start button registers the token, opens REGURL, and app://index boots the app. */
    @Test
    public void firstRunRegistersTokenAndBoots() {
        IndexActivity activity = launch(false);
        tapNext(activity);
        finishRegistration(activity);
        // The postToken request carries the same token the app stored, and the os value Android.
        Map<String, String> sent = cms().lastRequest("/json/postToken.php");
        assertEquals(token(activity), sent.get("token"));
        assertEquals("Android", sent.get("os"));
    }

    /** The start screen left while its registration runs: REGURL is kept, the screen left to stays. */
    @Test
    public void leavingStartScreenDuringRegistrationKeepsUrl() {
        IndexActivity activity = launch(false);
        tapNext(activity);
        // The drawer's switch, done before the main thread hears back from the request.
        activity.switchContent(new RegistFragment(), "regist", "regist");
        // Runs the switch at once, not when the main thread next gets to it, so it is in place
        // before the request's reply is handled.
        activity.getSupportFragmentManager().executePendingTransactions();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The reply still stores REGURL after the screen was left, yet the content stays the
        // RegistFragment that was switched to.
        waitFor(() -> !pref.getString("REGURL", "").isEmpty());
        assertTrue(content(activity) instanceof RegistFragment);
    }

    /** An invite ID of a member is accepted, then the token is registered. */
    @Test
    public void inviteOfMemberRegisters() throws Exception {
        IndexActivity activity = launch(false);
        String member = registerMember();
        tapDrawer(activity, "regist");
        assertTrue(content(activity) instanceof RegistFragment);
        // The member ID from registerMember goes in as the invite ID.
        field(activity, R.id.editInvitedId).setText(member);
        tapNext(activity);
        finishRegistration(activity);
        // postInvite sends the invite ID as approval, along with the stored token.
        assertEquals(member, cms().lastRequest("/json/postInvite.php").get("approval"));
        assertEquals(token(activity), cms().lastRequest("/json/postInvite.php").get("token"));
    }

    /** An unknown invite ID shows the error and empties the field; an empty one skips the invite. */
    @Test
    public void unknownInviteShowsErrorAndEmptyFieldRegistersDirectly() {
        IndexActivity activity = launch(false);
        tapDrawer(activity, "regist");
        EditText invite = field(activity, R.id.editInvitedId);
        invite.setText("no-such-member");
        // An unknown ID brings up a dialog with Config.inviteErr, clears the field and leaves the
        // regist screen showing.
        AlertDialog dialog = dialogAfter(() -> tapNext(activity));
        assertEquals(Config.inviteErr, shadowOf(dialog).getMessage().toString());
        assertEquals("", invite.getText().toString());
        assertTrue(content(activity) instanceof RegistFragment);

        // The second tap has an empty field, so registration goes straight on to the
        // SettingFragment.
        tapNext(activity);
        waitFor(() -> content(activity) instanceof SettingFragment);
        // The last postInvite request is still the one from the first tap, so the empty field sent
        // no invite, while postToken sent the stored token.
        assertEquals("no-such-member", cms().lastRequest("/json/postInvite.php").get("approval"));
        assertEquals(token(activity), cms().lastRequest("/json/postToken.php").get("token"));
    }

    /** The member number and passcode are required, in that order; a wrong pair is refused. */
    @Test
    public void transferNeedsBothFieldsAndRightPair() throws Exception {
        IndexActivity activity = launch(false);
        tapDrawer(activity, "continue");
        assertTrue(content(activity) instanceof ContinueFragment);
        // With neither field filled, the dialog has the title Config.enteredTitle and asks for the
        // member number first.
        AlertDialog dialog = dialogAfter(() -> tapNext(activity));
        assertEquals(Config.enteredTitle, shadowOf(dialog).getTitle().toString());
        assertEquals(Config.memNoEntered, shadowOf(dialog).getMessage().toString());

        String member = registerMember();
        field(activity, R.id.editMemNo).setText(member);
        // With the number filled and the passcode empty, the dialog now asks for the passcode.
        dialog = dialogAfter(() -> tapNext(activity));
        assertEquals(Config.memPassEntered, shadowOf(dialog).getMessage().toString());

        // The server's record for the member keeps its passcode under approval. The wrong passcode
        // is 0001 when the real one is 0000 and 0000 otherwise, so the two always differ; for
        // example, 1234 gives 0000.
        String passcode = cms().member(member).get("approval");
        field(activity, R.id.editMemPass).setText(passcode.equals("0000") ? "0001" : "0000");
        dialog = dialogAfter(() -> tapNext(activity));
        assertEquals(Config.continueErr, shadowOf(dialog).getMessage().toString());
        // A refused pair shows Config.continueErr and leaves BOOT false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("BOOT", false));
    }

    /** The right pair boots the app on the home screen, and the token now belongs to that member. */
    @Test
    public void transferWithRightPairBoots() throws Exception {
        IndexActivity activity = launch(false);
        String member = registerMember();
        tapDrawer(activity, "continue");
        field(activity, R.id.editMemNo).setText(member);
        field(activity, R.id.editMemPass).setText(cms().member(member).get("approval"));
        tapNext(activity);
        // The right pair boots straight to IndexFragment, with no registration page in between.
        waitFor(() -> content(activity) instanceof IndexFragment);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("BOOT", false));
        assertEquals(View.VISIBLE, content(activity).getView().findViewById(R.id.pager).getVisibility());
        // The token is stored, and postContinue sent the member number as mno.
        assertNotEquals("", token(activity));
        assertEquals(member, cms().lastRequest("/json/postContinue.php").get("mno"));
    }
}
