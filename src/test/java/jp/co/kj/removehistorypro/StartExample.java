/*
 * Runs one scenario set by system properties and prints the listed rows of two starts, each
 * followed by the latest toast if that start showed one. The second start's window is drawn to a
 * PNG file, which needs native graphics. The toast count taken between the starts keeps a toast
 * from the first start from being reported as the second's.
 */
package jp.co.kj.removehistorypro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The README's start: installs the apps named by -Dapps (package:label:version:bytes, comma
 * separated), starts the app, uninstalls those named by -Dremoved, starts it again, and prints
 * what each start lists. The second screen is saved to target/screen.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // An unset property gives "", whose split yields one empty entry that the isEmpty check
        // skips.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.isEmpty()) {
                // Each entry needs four colon-separated fields; fewer throw, and a label
                // containing ':' shifts the fields.
                String[] part = app.split(":");
                AppHost.install(part[0], part[1], part[2], Long.parseLong(part[3]));
            }
        }
        show("first start", AppHost.start(), 0);

        for (String packageName : System.getProperty("removed", "").split(",")) {
            if (!packageName.isEmpty()) {
                AppHost.remove(packageName);
            }
        }
        // Toasts counted before the second start let show() report only toasts from that start.
        int toasts = ShadowToast.shownToastCount();
        RemoveHistoryActivity activity = AppHost.start();
        show("second start", activity, toasts);

        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void show(String title, RemoveHistoryActivity activity, int toastsBefore) {
        List<String> rows = AppHost.rows(activity);
        System.out.println("== " + title + ": " + rows.size() + " listed");
        for (String row : rows) {
            System.out.println("   " + row);
        }
        // Compares the toast count with the count taken before this start, so an older toast is
        // not shown as this start's.
        boolean toasted = ShadowToast.shownToastCount() > toastsBefore;
        System.out.println("   toast: " + (toasted ? ShadowToast.getTextOfLatestToast() : "(none)"));
    }
}
