/*
 * Builds IndexActivity fully with setup(), then runs the RegistrationIntentService it started by
 * hand, because Robolectric records started services without running them. Once both the content
 * and menu fragments exist, it draws the decor view into a bitmap at the size the qualifiers give
 * and walks the view tree for visible text.
 */
package jp.belsafen.pushapp.nahfkenn;

import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.cms;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.content;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.menu;
import static jp.belsafen.pushapp.nahfkenn.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): opens the app under Robolectric against the CMS stand-in as a phone would,
 * saves a picture of the window to target/screen.png and prints the texts on the screen.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("CMS stand-in: " + cms().baseUrl());
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Takes the intent the activity passed to startService; create and startCommand, with
        // start id 1, run the service on it here.
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        waitFor(() -> content(activity) != null && menu(activity) != null);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With w360dp-h640dp at xhdpi, which is
        // two pixels per dp, the screen is 720 by 1280 px.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws and the run fails.
        // PNG compression ignores the quality value 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + content(activity).getClass().getSimpleName() + " (picture: target/screen.png)");
        printTexts(window);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // A text view with no text prints nothing. The rest print depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
