/*
 * Checks the home screen, IndexFragment, after a booted launch: the banner pager and its dot
 * indicator, the index rows and the screens they open, a pull that rebuilds the fragment, and the
 * offline path. Each test launches through AppTestSupport.launch(true), looks up views in the
 * content frame and idles the main looper while background requests land.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.launch;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.pullDown;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tap;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapDrawer;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.text;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.title;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.dialog.CustomDialog;
import jp.belsafen.pushapp.nahfkenn.fragments.ContentsListFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.FreeWebViewFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.IndexFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.WebViewFragment;
import jp.belsafen.pushapp.nahfkenn.utils.ViewPagerIndicator;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Banner half the display high with captions, rows with glyphs, refresh, indicator following. */
    @Test
    public void homeShowsBannerIndexAndRefreshes() {
        IndexActivity activity = launch(true);
        View home = content(activity).getView();
        ViewPager pager = home.findViewById(R.id.pager);
        // The pager's layout height is set to half the display height in pixels; for example, a
        // 1920 px display gives 960.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, pager.getLayoutParams().height);
        assertEquals(3, pager.getAdapter().getCount());
        // Page views are attached only once the pager has laid out, so the caption is read after
        // this wait.
        waitFor(() -> pager.getChildCount() > 0);
        assertEquals("春の新メニュー", text(pager.getChildAt(pager.getChildCount() - 1), R.id.tvTitle));

        ListView list = home.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        // Each row shows a glyph icon, a date, a title and a detail from the index data.
        assertEquals("✉", text(row, R.id.tvIcon));
        assertEquals("2026/12/01", text(row, R.id.tvDate));
        assertEquals("お知らせ", text(row, R.id.tvTitle));
        assertEquals("最新のお知らせ", text(row, R.id.tvDetail));

        Fragment before = content(activity);
        // The pull replaces the content with a new IndexFragment rather than refreshing in place.
        // The pager and indicator are therefore looked up again below.
        pullDown(home.findViewById(R.id.pull_refresh_scrollview));
        waitFor(() -> content(activity) != before && content(activity) instanceof IndexFragment);

        ViewPager newPager = content(activity).getView().findViewById(R.id.pager);
        ViewPagerIndicator indicator = content(activity).getView().findViewById(R.id.indicator);
        waitFor(() -> newPager.getChildCount() > 0);
        // There is one dot for each banner page. setCount selects dot 0 first, and moving the
        // pager to page 2 must move the selection, so the indicator follows page changes.
        assertEquals(3, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
        newPager.setCurrentItem(2, true);
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
    }

    /** A tap on an index row opens the screen that its code names, titled with its menu. */
    @Test
    public void indexRowsRouteByCode() {
        IndexActivity activity = launch(true);
        // Each route gives the row position, the expected fragment class, the expected jsonKey
        // (null where none is checked) and the expected cateFlg.
        Object[][] routes = {
                {0, ContentsListFragment.class, "news", false},
                {1, ContentsListFragment.class, "menu", true},
                {2, ContentsListFragment.class, "gallery", true},
                {3, FreeWebViewFragment.class, null, false},
                {4, WebViewFragment.class, "shop", false},
        };
        for (Object[] route : routes) {
            tap(content(activity).getView().findViewById(R.id.listView), (Integer) route[0]);
            Fragment screen = content(activity);
            assertEquals(route[1], screen.getClass());
            String link = ((App) activity.getApplication()).indexLists.get((Integer) route[0]).getIndexLink();
            // urlPath must be the row's own link, so the row's code only chooses the kind of
            // screen.
            assertEquals(link, screen.getArguments().getString("urlPath"));
            if (route[2] != null) {
                assertEquals(route[2], screen.getArguments().getString("jsonKey"));
                assertEquals(route[3], screen.getArguments().getBoolean("cateFlg"));
            }
            assertEquals(((App) activity.getApplication()).indexLists.get((Integer) route[0]).getIndexMenu(), title(activity));
            // Back home once the screen has its data, as a person would.
            waitFor(() -> activity.getLoaderManager().getLoader(screen.hashCode()) == null);
            tapDrawer(activity, "index");
            assertTrue(content(activity) instanceof IndexFragment);
        }
    }

    /** Offline, a refresh shows the offline dialog 3 s later, and its OK finishes the activity. */
    @Test
    public void offlineRefreshShowsDialogThatFinishes() {
        IndexActivity activity = launch(true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh takes the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.refresh();
        // After 2900 ms there is still no dialog, and after 200 ms more there is one, so it
        // appears between 2.9 s and 3.1 s after refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(activity.getFragmentManager().findFragmentByTag("connect"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The dialog is a CustomDialog added under the tag "connect", as Dialogs.dispDialog does
        // for that type.
        CustomDialog dialog = (CustomDialog) activity.getFragmentManager().findFragmentByTag("connect");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(Config.offlineMsg, shadowOf(alert).getMessage().toString());
        // OK is expected to finish the activity, so the app closes when it is offline.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
