/*
 * Drives the gallery through the launched app. The drawer opens a grid of three items served by
 * the local CMS, and a tap opens GalleryDetailFragment. The detail's ZoomImageView then gets built
 * one- and two-finger touch events. The helpers share the field time, which each built event
 * advances by 100 ms, so the events of one gesture carry rising times. Zoom and pan are read back
 * from the view's image matrix, after frame has drawn the view into an off-screen bitmap so that
 * drawing-time work has run.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.cms;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.launch;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.pullDown;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tap;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.tapDrawer;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.text;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Map;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belsafen.pushapp.nahfkenn.fragments.GalleryDetailFragment;
import jp.belsafen.pushapp.nahfkenn.utils.ZoomImageView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Event time of the last built event. JUnit makes a new instance for each test, so it starts
     * at 0 in each test.
     */
    private long time;

    /** A touch event of one or two fingers at the given x, y pairs. */
    private MotionEvent touch(int action, float... xy) {
        // Each x, y pair becomes one pointer with id equal to its index. For example, (100,100)
        // gives one finger and (100,100,200,100) gives two.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 100;
        // Down time is 0 and event time comes from the field. The trailing arguments set meta
        // state, button state, x and y precision of 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void pinch(View view, float fromSpan, float toSpan) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down with pointer index 1 packed into the action's index bits, so
        // the span starts at fromSpan. The move stretches it to toSpan, which asks for a scale of
        // toSpan/fromSpan; 100 to 200 asks for 2x.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + fromSpan, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + toSpan, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + toSpan, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
    }

    private void drag(View view, float dx) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + dx, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100 + dx, 100));
        // Draws after the drag so that drawing-time work has run before the translation is read.
        frame(view);
    }

    private static void frame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static float value(View view, int index) {
        // Matrix.getValues fills nine values in row-major order. Callers pick MSCALE_X or MTRANS_X
        // by index.
        float[] values = new float[9];
        ((ZoomImageView) view).getImageMatrix().getValues(values);
        return values[index];
    }

    /** Opens the gallery from the drawer and waits for its three items. */
    private static GridView openGrid(IndexActivity activity) {
        tapDrawer(activity, "gallery");
        // The pull-to-refresh wrapper holds the GridView that carries the adapter.
        GridView grid = ((PullToRefreshGridView) content(activity).getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // Waiting for a count of three also waits for the adapter, which is set only once the data
        // has arrived.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        return grid;
    }

    /** Opens the gallery item at that position and waits for its image to show. */
    private static ZoomImageView openImage(IndexActivity activity, int position) {
        tap(openGrid(activity), position);
        ZoomImageView image = content(activity).getView().findViewById(R.id.imgGallery);
        // A width above zero means layout has run, so the scale in the matrix can be compared with
        // the view's size.
        waitFor(() -> image.getDrawable() != null && image.getWidth() > 0);
        return image;
    }

    /** Grid of thumbnails and titles, a pull reloads, a tap opens the detail. */
    @Test
    public void gridOpensDetailWithImageAndToggledInfoBar() {
        IndexActivity activity = launch(true);
        GridView grid = openGrid(activity);
        // Parameters the CMS recorded for the gallery request: it must send select=all and the
        // app's token.
        Map<String, String> sent = cms().lastRequest("/json/getGallery.php");
        assertEquals("all", sent.get("select"));
        assertEquals(((App) activity.getApplication()).token, sent.get("token"));
        assertEquals("テラス", text(grid.getAdapter().getView(1, null, grid), R.id.tvTitle));
        // A reload sets a new adapter, so waiting for a different instance shows that the pull
        // fetched again.
        ListAdapter before = grid.getAdapter();
        pullDown(content(activity).getView().findViewById(R.id.pull_refresh_grid));
        waitFor(() -> grid.getAdapter() != before);

        tap(grid, 0);
        assertTrue(content(activity) instanceof GalleryDetailFragment);
        View detail = content(activity).getView();
        assertEquals("カウンター", text(detail, R.id.tvTitle));
        assertEquals("木のカウンター席", text(detail, R.id.tvDetail));
        ZoomImageView image = detail.findViewById(R.id.imgGallery);
        waitFor(() -> image.getDrawable() != null && image.getWidth() > 0);
        // 640 is the width the zoom test uses for this image, which it measures as 640 by 480.
        assertEquals(640, image.getDrawable().getIntrinsicWidth());

        View infoBar = detail.findViewById(R.id.llInfoBar);
        // A down and an up at one point, 100 ms apart, make a tap. The first tap is expected to
        // hide the info bar and the second to show it again.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.GONE, infoBar.getVisibility());
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.VISIBLE, infoBar.getVisibility());
    }

    /** Pinch zoom stays between the fitting scale and 10; a drag keeps the image on the view. */
    @Test
    public void zoomAndDragStayInBounds() {
        ZoomImageView image = openImage(launch(true), 0);
        // The fitting scale is the smaller of the width and height ratios, so the whole 640 by 480
        // image fits. For example, a view 480 wide and 800 high gives min(0.75, 1.667) = 0.75.
        float fit = Math.min(image.getWidth() / 640f, image.getHeight() / 480f);
        assertEquals(fit, value(image, Matrix.MSCALE_X), 0.001);

        pinch(image, 100, 200);
        assertEquals(2 * fit, value(image, Matrix.MSCALE_X), 0.001);
        // Starting from 2*fit, 20 to 2000 asks for 100x and 200 to 20 asks for 0.1x. The asserts
        // expect the scale to stay at 2*fit, so a pinch that would leave the range from fit to 10
        // is dropped, not clamped.
        pinch(image, 20, 2000);
        assertEquals(2 * fit, value(image, Matrix.MSCALE_X), 0.001);
        pinch(image, 200, 20);
        assertEquals(2 * fit, value(image, Matrix.MSCALE_X), 0.001);
        pinch(image, 5, 300);
        assertEquals(2 * fit, value(image, Matrix.MSCALE_X), 0.001);

        // A drag to the right is expected to stop with the image's left edge on the view's left
        // edge, which is translation 0.
        drag(image, 300);
        assertEquals(0, value(image, Matrix.MTRANS_X), 0.001);
        drag(image, -3000);
        // A drag far to the left stops at the right edge, where translation is the view width
        // minus the scaled width 640*2*fit. For example, width 480 and fit 0.75 give 480 - 960 =
        // -480; the 0.5 tolerance allows for rounding.
        assertEquals(image.getWidth() - 640 * 2 * fit, value(image, Matrix.MTRANS_X), 0.5);
    }

    /** A tall image, narrower than the view at its fitting scale, stays at the left edge from frame to frame. */
    @Test
    public void tallImageStaysPut() {
        ZoomImageView image = openImage(launch(true), 1);
        // Confirms the case under test: the second item's image, 480 wide, is narrower than the
        // view at the fitting scale.
        assertTrue(480 * value(image, Matrix.MSCALE_X) < image.getWidth());
        // Both frames must leave the translation at 0, so drawing does not move the image sideways
        // from one frame to the next.
        for (int i = 0; i < 2; i++) {
            frame(image);
            assertEquals(0, value(image, Matrix.MTRANS_X), 0.001);
        }
    }
}
