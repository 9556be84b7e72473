/*
 * Checks the list screens reached from the drawer: news rows, category levels that open item
 * lists, pulls that reload, loads still pending when the screen changes, requests that fail, and
 * FAQ rows. Pending loads are staged with holdBackgroundWork, which queues AsyncTask work until
 * release runs it on the thread pool. This lets a request stay in flight while the test taps and
 * navigates.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.cms;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.holdBackgroundWork;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.launch;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.loadedList;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.pullDown;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.release;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tap;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapDrawer;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.text;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belsafen.pushapp.nahfkenn.fragments.ContentsListFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.GalleryListFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Rows with title and detail; a tap opens the item's page on the back stack; a pull reloads. */
    @Test
    public void newsListShowsRowsOpensPagesAndReloads() {
        IndexActivity activity = launch(true);
        tapDrawer(activity, "news");
        ListView list = loadedList(activity);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("年末年始の営業", text(row, R.id.row_title));
        assertEquals("12/31〜1/3は休業します", text(row, R.id.row_detail));
        // The news request sends no select parameter, unlike the category and gallery requests,
        // which send select=all.
        assertFalse(cms().lastRequest("/json/getNews.php").containsKey("select"));

        ListAdapter before = list.getAdapter();
        pullDown(content(activity).getView().findViewById(R.id.pull_refresh_listView));
        // A new adapter instance shows that the pull fetched the list and rebuilt it.
        waitFor(() -> list.getAdapter() != before);

        tap(list, 2);
        assertTrue(content(activity) instanceof WebViewFragment);
        // The page URL is the CMS base URL plus the item's page path. The page is pushed as one
        // back-stack entry, so Back returns to the list.
        assertEquals(cms().baseUrl() + "/page/news2.html", content(activity).getArguments().getString("urlPath"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A category level posts client, token and select, and opens its items' list. */
    @Test
    public void categoryLevelOpensItsItems() {
        IndexActivity activity = launch(true);
        tapDrawer(activity, "menu_cate");
        ListView categories = loadedList(activity);
        Map<String, String> sent = cms().lastRequest("/json/getMenuCategory.php");
        assertEquals("all", sent.get("select"));
        assertEquals("nahfkenn", sent.get("client"));
        assertEquals(((App) activity.getApplication()).token, sent.get("token"));
        assertEquals("会員限定", text(categories.getAdapter().getView(2, null, categories), R.id.row_title));

        tap(categories, 2);
        ContentsListFragment items = (ContentsListFragment) content(activity);
        // The item list's urlPath is the item URL with cate=2 appended for the tapped category.
        assertEquals(cms().baseUrl() + "/json/getMenu.php?cate=2", items.getArguments().getString("urlPath"));
        ListView list = loadedList(activity);
        assertEquals("特製ケーキ", text(list.getAdapter().getView(1, null, list), R.id.row_title));
        tap(list, 1);
        assertTrue(content(activity) instanceof WebViewFragment);
        // There are two back-stack entries, the item list and the item's page, so each level is
        // popped in turn.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A child list opened while its parent reloads gets its own rows; a list left before its rows come is quiet. */
    @Test
    public void pendingLoadsReachOnlyTheirOwnList() {
        IndexActivity activity = launch(true);
        tapDrawer(activity, "menu_cate");
        ListView categories = loadedList(activity);
        // The reload of the categories stays queued while the tap opens the child list, whose
        // request is queued as well. Release runs both, and the child must still show its own
        // items, not the categories' reply.
        List<Runnable> held = holdBackgroundWork();
        pullDown(content(activity).getView().findViewById(R.id.pull_refresh_listView));
        tap(categories, 2);
        release(held);
        ListView items = loadedList(activity);
        assertEquals("特製ケーキ", text(items.getAdapter().getView(1, null, items), R.id.row_title));

        List<Runnable> news = holdBackgroundWork();
        tapDrawer(activity, "news");
        tapDrawer(activity, "index");
        release(news);
        // The queued tasks are the Futures that the AsyncTask executor was given. The test ends
        // once each has finished, with the main looper idled while it waits, so the late result
        // for the abandoned news screen is delivered with nothing left to show it.
        waitFor(() -> news.stream().allMatch(task -> ((Future<?>) task).isDone()));
    }

    /** A list or grid whose request fails ends its pull. */
    @Test
    public void failedLoadEndsThePull() throws IOException {
        IndexActivity activity = launch(true);
        String closed;
        // Port 0 takes a free port, and closing the socket at once leaves a URL where nothing
        // listens, so the request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/json/getNews.php";
        }
        // A list screen and a grid screen get the same arguments and are swapped in through
        // switchContent.
        for (Fragment screen : new Fragment[] {new ContentsListFragment(), new GalleryListFragment()}) {
            Bundle args = new Bundle();
            args.putString("urlPath", closed);
            args.putString("jsonKey", "news");
            screen.setArguments(args);
            activity.switchContent(screen, "news", "news");
            // A height above zero means the screen is laid out, which pullDown needs to drag past
            // the header.
            waitFor(() -> screen.getView() != null && screen.getView().getHeight() > 0);
            PullToRefreshBase<?> pull = screen.getView().findViewById(
                    screen instanceof GalleryListFragment ? R.id.pull_refresh_grid : R.id.pull_refresh_listView);
            pullDown(pull);
            // The pull must end even though no data comes back.
            waitFor(() -> !pull.isRefreshing());
        }
    }

    /** FAQ items show only their question, on one line, without image or detail. */
    @Test
    public void faqItemsShowQuestionsOnly() {
        IndexActivity activity = launch(true);
        tapDrawer(activity, "faq_cate");
        // Row 1 of the FAQ categories opens its list of questions.
        tap(loadedList(activity), 1);
        ListView list = loadedList(activity);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("紹介IDとは？", text(row, R.id.row_title));
        // The detail and thumbnail are GONE, not just empty, so an FAQ row collapses to its
        // question.
        assertEquals(View.GONE, row.findViewById(R.id.row_detail).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.row_thumb).getVisibility());
    }
}
