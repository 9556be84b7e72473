/*
 * Checks, under Robolectric, how the drawer, finger swipes and the top-bar button move the app
 * between screens, by asserting the content fragment's class, the title and whether menu_frame is
 * shown. Each test starts from launch(true) and then chains steps whose state carries over; for
 * example, the top-bar button shows ← only after a list row has pushed a detail page. The swipe
 * helper sends raw touch events to the window's decor view, so the sliding menu's own drag rule
 * decides the outcome.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.launch;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.loadedList;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.menu;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tap;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapDrawer;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapTopBarButton;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.text;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.title;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;
import jp.belsafen.pushapp.nahfkenn.fragments.ContentsListFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.ContinueFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.FreeWebViewFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.GalleryListFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.IndexFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.RegistFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** A row a menulist entry in the data's colours; each kind of next opens its screen, titled. */
    @Test
    public void drawerRowsOpenTheirScreens() {
        IndexActivity activity = launch(true);
        ListView list = menu(activity).getView().findViewById(R.id.listView);
        // The list has eleven rows, the same count as the next values tapped below. getView builds
        // row 1, the second row, straight from the adapter, so no layout pass is needed.
        assertEquals(11, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("✉", text(row, R.id.row_icon));
        assertEquals("お知らせ", text(row, R.id.row_title));
        // Both colours are fixed values here. The list background is read as a ColorDrawable, so
        // the cast fails if the background becomes another kind of drawable.
        assertEquals(Color.rgb(236, 236, 236), ((TextView) row.findViewById(R.id.row_title)).getCurrentTextColor());
        assertEquals(Color.rgb(40, 44, 52), ((ColorDrawable) list.getBackground()).getColor());

        // LinkedHashMap keeps insertion order, so the drawer is tapped in this order and the loop
        // ends on index, whose title the last assertion checks.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("news", ContentsListFragment.class);
        screens.put("menu_cate", ContentsListFragment.class);
        screens.put("faq_cate", ContentsListFragment.class);
        screens.put("gallery", GalleryListFragment.class);
        screens.put("gallery_cate", ContentsListFragment.class);
        screens.put("coupon", ContentsListFragment.class);
        screens.put("free", FreeWebViewFragment.class);
        screens.put("setting", WebViewFragment.class);
        screens.put("regist", RegistFragment.class);
        screens.put("continue", ContinueFragment.class);
        screens.put("index", IndexFragment.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            tapDrawer(activity, screen.getKey());
            // The next value is the failure message, so a wrong fragment names the row that opened
            // it.
            assertEquals(screen.getKey(), screen.getValue(), content(activity).getClass());
            // Waits until the activity holds no loader with id 0, so a screen that loads its list
            // has finished before its title is read.
            waitFor(() -> activity.getLoaderManager().getLoader(0) == null);
            for (DataAccess item : ((App) activity.getApplication()).menuLists) {
                // Every menu entry with this next must have set the title to its own drawer label.
                // Index is skipped here and its title is checked after the loop instead.
                if (item.getDrawerNext().equals(screen.getKey()) && !screen.getKey().equals("index")) {
                    assertEquals(item.getDrawerMenu(), title(activity));
                }
            }
        }
        // The loop's last tap was index, so this is the home screen's title.
        assertEquals("なふけん会員", title(activity));
    }

    /** A swipe on a blank part of the screen opens and closes the drawer, but not on the setting page. */
    @Test
    public void swipeOpensDrawerAsTouchModeAllows() {
        IndexActivity activity = launch(true);
        View menuFrame = activity.findViewById(R.id.menu_frame);
        tapDrawer(activity, "regist");
        // A rightward drag from x 10, near the left edge, opens the menu whether the touch mode
        // needs a start in the margin or takes the whole screen.
        swipe(activity, 10, 200);
        assertTrue(menuFrame.isShown());
        // A leftward drag closes the menu. While the menu is open, SlidingMenu tracks a drag that
        // starts anywhere.
        swipe(activity, 300, 100);
        assertFalse(menuFrame.isShown());

        tapDrawer(activity, "setting");
        WebView web = content(activity).getView().findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand,
        // with the URL it was last asked to load, before the swipe is tried.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The same rightward swipe that opened the menu on the regist screen must now leave it
        // closed.
        swipe(activity, 10, 200);
        assertFalse(menuFrame.isShown());
    }

    /** A finger's horizontal drag across the window, low on the screen. */
    private static void swipe(IndexActivity activity, float fromX, float toX) {
        // The events go to the decor view so they pass down the whole view tree, as a real touch
        // would, and reach the sliding menu's intercept or touch handler.
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        // This first move, to the midpoint, is where SlidingMenu acts. From 10 toward 200 the
        // midpoint lies 95 px from the down point, and y stays at 400, so the drag counts as
        // horizontal once it is past the touch slop.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 400, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 400, 0));
        // Runs the work posted to the main thread, such as layout after the menu moves, before the
        // caller checks isShown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ☰ toggles the drawer; ← pops to the root and shows ☰ again; hardware Back does nothing. */
    @Test
    public void topBarButtonTogglesDrawerAndStepsBack() {
        IndexActivity activity = launch(true);
        View menuFrame = activity.findViewById(R.id.menu_frame);
        // The drawer starts closed after launch.
        assertFalse(menuFrame.isShown());
        tapTopBarButton(activity);
        assertTrue(menuFrame.isShown());
        tapTopBarButton(activity);
        assertFalse(menuFrame.isShown());

        tapDrawer(activity, "news");
        assertTrue(content(activity) instanceof ContentsListFragment);
        // Tapping row 1 pushes a detail WebViewFragment onto the back stack, and the top-bar text
        // then turns to ←.
        ListView list = loadedList(activity);
        tap(list, 1);
        assertTrue(content(activity) instanceof WebViewFragment);
        TextView button = activity.getActionBar().getCustomView().findViewById(R.id.txtLeft);
        assertEquals("←", button.getText().toString());

        // Back returns false and changes nothing: the detail page stays and the activity does not
        // finish.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // waitFor is given a condition that is already true, so the checks below run after one
        // call of the helper instead of straight after the key event.
        waitFor(() -> true);
        assertTrue(content(activity) instanceof WebViewFragment);
        assertFalse(activity.isFinishing());

        // On the detail page the button acts as ←. It pops back to the list root, empties the back
        // stack and restores ☰, after which the same button toggles the drawer again.
        tapTopBarButton(activity);
        waitFor(() -> content(activity) instanceof ContentsListFragment);
        assertEquals("☰", button.getText().toString());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        tapTopBarButton(activity);
        assertTrue(menuFrame.isShown());
    }
}
