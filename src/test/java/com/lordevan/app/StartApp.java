/*
 * Drives the app from its launcher entry under Robolectric. Each activity the app starts is built
 * and set up in turn until a screen starts nothing more. The last screen's window is then drawn to
 * a PNG, and its visible texts are printed. The test server listens for the whole run and is
 * stopped in finally, even if a step throws.
 */
package com.lordevan.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevan.stub.device.EyeGuardDevice;
import com.lordevan.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its host does (mvn -q test -Dtest=StartApp): the server stand-in on the
 * base_url setting's port, the device stand-in in range, the manifest's LAUNCHER intent, the main
 * looper idled; writes target/screen.png and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the base_url resource, so the app's own requests reach this server
        // with no further setup.
        AppServer server = new AppServer(Uri.parse(App.getContext().getString(R.string.base_url)).getPort());
        server.start();
        // The device is put in range before the first activity is built.
        EyeGuardDevice.get().setInRange(true);
        try {
            // The first pass starts the LAUNCHER activity; each later pass starts whatever the
            // previous screen asked for.
            Intent intent = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
            Activity activity = null;
            while (intent != null) {// the host starts each activity that the app asks for
                // setup() runs create, start, resume and the first layout; asSubclass throws at
                // once if the named class is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                // Runs the tasks already queued on the main looper, such as a splash redirect,
                // before the test checks for a next screen.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // Each call removes one recorded intent, so the loop follows a chain such as
                // splash to login and stops once the current screen starts nothing.
                intent = shadowOf(App.getInstance()).getNextStartedActivity();
            }
            // The decor view covers the whole window, so the picture includes the toolbar as well
            // as the content.
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the size measured during setup; NATIVE graphics mode makes draw()
            // paint real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // PNG is lossless, so the quality value has no effect; the path is relative to the
            // working directory.
            try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
            print(root);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first in child order. A hidden view ends its whole branch, because
     * isShown() is false when the view or any ancestor is not visible.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // Only non-empty text is printed; buttons and edit fields extend TextView, so their labels
        // and typed text appear too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
