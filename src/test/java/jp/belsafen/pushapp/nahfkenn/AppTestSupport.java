package jp.belsafen.pushapp.nahfkenn;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cms.CmsServer;
import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequest;

import org.json.JSONObject;

/** Starts the CMS stand-in once on 127.0.0.1, points Config at it, and waits on the app's work. */
public final class AppTestSupport {
    private static CmsServer cms;

    private AppTestSupport() {
    }

    public static synchronized CmsServer cms() {
        if (cms == null) {
            try {
                cms = CmsServer.start(CmsServer.DATA, 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("nahfkenn.cms", cms.baseUrl());
        }
        return cms;
    }

    /** Runs the main looper while background requests finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the app's background work from now on, so a request stays pending until release. */
    public static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held background work, and later work at once again. */
    public static void release(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    }

    /** Launches the app, booted or on its first run, and waits for the settings and first screen. */
    public static IndexActivity launch(boolean booted) {
        cms();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("BOOT", booted).commit();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> content(activity) != null && menu(activity) != null);
        return activity;
    }

    /** Registers another device's token with the CMS as the app does, and gives its member id. */
    public static String registerMember() throws Exception {
        HttpRequest request = HttpRequest.getInstance();
        request.setBaseURL(Config.tokenURL);
        request.setParam("client=nahfkenn&token=other" + System.nanoTime() + "&dummy=f&os=Android");
        String next = new JSONObject(request.getResponse()).getString("next");
        return next.substring(next.indexOf("mno=") + 4);
    }

    /** Taps the drawer row whose "next" code is given. */
    public static void tapDrawer(IndexActivity activity, String next) {
        ListView list = menu(activity).getView().findViewById(R.id.listView);
        List<DataAccess> items = ((App) activity.getApplication()).menuLists;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDrawerNext().equals(next)) {
                tap(list, i);
                return;
            }
        }
        throw new AssertionError("no drawer row " + next);
    }

    /** The list of the list screen now shown, once its rows are in (the adapter comes with the data). */
    public static ListView loadedList(IndexActivity activity) {
        ListView list = content(activity).getView().findViewById(R.id.pull_refresh_listView).findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /** Taps a row of an adapter view as a finger would, by its position in the view. */
    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's pull down from the top of a pull-to-refresh view, released past the header. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {10, 40, 60, 100, 200, 300};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with that id in the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String title(IndexActivity activity) {
        return text(activity.getActionBar().getCustomView(), R.id.txtTitle);
    }

    public static void tapTopBarButton(IndexActivity activity) {
        activity.getActionBar().getCustomView().findViewById(R.id.txtLeftButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment content(IndexActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static Fragment menu(IndexActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }
}
