/*
 * Exercises the app's web screens under Robolectric: the news detail page, the setting page and
 * the free browser. Robolectric's WebView loads nothing, so the tests read the URL each screen
 * asked for and then play the navigation themselves. visit pushes a history entry and fires
 * onPageFinished, and shouldOverrideUrlLoading is called directly to see which URLs the app takes
 * over. Links the app sends out are read back as the next started activity.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.cms;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.launch;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.loadedList;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tap;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapDrawer;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapTopBarButton;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.belsafen.pushapp.nahfkenn.fragments.IndexFragment;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Some screens wrap their WebView in a PullToRefreshWebView, whose refreshable view is the
     * WebView; others hold a plain view with the webview id.
     */
    private static WebView webView(IndexActivity activity) {
        View root = content(activity).getView();
        View pull = root.findViewById(R.id.pull_refresh_webView);
        return pull != null ? (WebView) ((com.handmark.pulltorefresh.library.PullToRefreshWebView) pull).getRefreshableView()
                : (WebView) root.findViewById(R.id.webview);
    }

    /** The WebView shows a page: it enters the history, and the client hears it finished. */
    private static void visit(WebView web, String url) {
        shadowOf(web).pushEntryToHistory(url);
        loaded(web, url);
    }

    /**
     * Only tells the client that a page finished, without touching history, for a back step the
     * WebView has already made.
     */
    private static void loaded(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** ← steps back through the page's history before it pops the screen; mailto:/tel: go out. */
    @Test
    public void webPageStepsBackThroughHistoryAndSendsMailAndTelOut() {
        IndexActivity activity = launch(true);
        tapDrawer(activity, "news");
        tap(loadedList(activity), 1);
        WebView web = webView(activity);
        String first = cms().baseUrl() + "/page/news1.html";
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        visit(web, first);
        // A page on cms()'s own site is not overridden, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, cms().baseUrl() + "/page/news2.html"));
        visit(web, cms().baseUrl() + "/page/news2.html");
        TextView button = activity.getActionBar().getCustomView().findViewById(R.id.txtLeft);
        assertEquals("←", button.getText().toString());

        // With two pages in history, ← goes back one page instead of leaving the screen, and the
        // detail stays pushed as one back-stack entry.
        tapTopBarButton(activity);
        assertEquals(first, web.getUrl());
        // The first page is reported finished, as a real back step would be, before the next ← is
        // tried.
        loaded(web, first);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // tel: and mailto: links are taken over and sent to another app as ACTION_VIEW intents
        // carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0000000000"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:0000000000", call.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:shop@example.com"));
        assertEquals("mailto:shop@example.com", shadowOf(activity).getNextStartedActivity().getDataString());

        // History is back at its first page, so this ← pops the detail screen and the button
        // returns to ☰.
        tapTopBarButton(activity);
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals("☰", button.getText().toString());
    }

    /** A page's app://index link boots the app and shows the home screen. */
    @Test
    public void appIndexLinkBoots() {
        IndexActivity activity = launch(true);
        // BOOT is cleared first, so its being true afterwards comes from the link.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("BOOT", false).commit();
        tapDrawer(activity, "setting");
        WebView web = webView(activity);
        assertEquals(cms().baseUrl() + "/page/setting.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://index"));
        waitFor(() -> content(activity) instanceof IndexFragment);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("BOOT", false));
    }

    /** History buttons, reload, the action sheet, outside schemes, the toolbar on a drag up. */
    @Test
    public void freeBrowserButtonsSchemesAndToolbar() {
        IndexActivity activity = launch(true);
        tapDrawer(activity, "free");
        View root = content(activity).getView();
        WebView web = root.findViewById(R.id.webview);
        String first = cms().baseUrl() + "/page/free.html";
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String second = cms().baseUrl() + "/page/news1.html";
        visit(web, first);
        assertFalse(client.shouldOverrideUrlLoading(web, second));
        visit(web, second);
        View back = root.findViewById(R.id.btnBack);
        View forward = root.findViewById(R.id.btnForward);
        // After two visits, back is enabled and forward is not.
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        // Back steps to the first page, and the buttons are checked after that page is reported
        // finished: back is now off and forward on.
        back.performClick();
        loaded(web, first);
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());

        // The reload count is taken before the click, so each tap must add exactly one reload.
        int reloads = shadowOf(web).getReloadInvocations();
        root.findViewById(R.id.btnReload).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // The action button shows a dialog whose ok button sends the current page, the first one
        // after the back step, out as an intent.
        root.findViewById(R.id.btnAction).performClick();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ok).performClick();
        assertEquals(first, shadowOf(activity).getNextStartedActivity().getDataString());

        // Other schemes, such as market:, are passed out as well.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        client.onPageStarted(web, second, null);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0000000000"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("tel:0000000000", out.getDataString());

        View toolbar = root.findViewById(R.id.llToolBar);
        long t = SystemClock.uptimeMillis();
        // A drag from y 300 to 200 moves the finger up 100 px and hides the toolbar; moving back
        // down to 260 shows it again.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals(View.GONE, toolbar.getVisibility());
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 260, 0));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
