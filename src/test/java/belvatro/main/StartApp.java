/*
 * Runs the app's launch path once and reports what appears, asserting nothing, so it fails only if
 * something throws. It points StaticVar.app_config at a local ConfigServer, then resolves the
 * launcher activity from the manifest rather than naming it. It builds that activity through
 * resume, walks the decor view tree for visible texts, and renders the tree into a bitmap.
 */
package belvatro.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import belvatro.call.StaticVar;
import configserver.ConfigServer;

/**
 * Starts the app as Android does, with Robolectric as the host: the config server stand-in on
 * 127.0.0.1 with stubs/config.json, then the manifest's launcher activity from the launcher intent.
 * Prints the screen's visible texts and saves a picture of it to target/main-screen.png; presses
 * nothing. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (ConfigServer server = new ConfigServer(Files.readString(Paths.get("stubs/config.json")))) {
            StaticVar.app_config = server.url();
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class name comes from the launcher intent, so the run follows whichever activity
            // the manifest marks as launcher. asSubclass throws ClassCastException if that class
            // is not an Activity.
            Class<? extends Activity> launcherClass =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + launcherClass.getName() + ", title: " + activity.getTitle());
            printTexts(screen);
            // createBitmap throws on a width or height of 0, so this relies on setup having laid
            // the window out. Native graphics mode makes draw paint real pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // FileOutputStream does not create folders, so target must already exist.
            try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/main-screen.png");
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews print nothing. Buttons are printed too, since Button is a TextView.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
