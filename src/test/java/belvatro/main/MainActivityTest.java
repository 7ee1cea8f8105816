/*
 * Drives MainActivity under Robolectric through several paths: first run and the terms screen, the
 * permission request and its answers, the options menu, the back key, and the fetch of the app
 * config from a local ConfigServer into StaticVar's static fields. The config reply comes from a
 * real HTTP server and arrives asynchronously. The config tests therefore poll the main looper in
 * real time until a field changes or a time limit passes. StaticVar fields are static and outlive
 * each activity, so configured() resets wsUrl and turn before every test.
 */
package belvatro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidsx.rateme.RateMeDialog;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import belvatro.call.StaticVar;
import camtalk.app.com.R;
import configserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void configured() {
        StaticVar.wsUrl = "wss://room-host.example:443/ws";
        StaticVar.turn = "turn:turn-host.example:3478";
    }

    private MainActivity launch(int term) {
        // The term flag is committed before setup, when MainActivity reads it. A value of 0 opens
        // the terms screen and 1 does not. clearNextStartedActivities then drops anything opened
        // on start, so later checks see only what a click or an answer starts.
        app.getSharedPreferences("callme", Context.MODE_PRIVATE).edit().putInt("term", term).commit();
        // Uses the launcher intent from the manifest, so the activity starts as it would from the
        // home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle runs the work the click posted, such as dismissing the dialog or starting an
        // activity, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started. Each call removes one intent from the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Waits in real time rather than virtual time, because the reply comes from another thread.
     * Every 50 ms it runs the main looper's due tasks, and it stops as soon as done is true or
     * millis have passed. It never fails on timeout; the assertions after it do.
     */
    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launcherShowsMainScreenAndOpensTermsOnFirstRun() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        assertEquals("Connect", ((TextView) activity.findViewById(R.id.connect_button)).getText().toString());
        TextView terms = activity.findViewById(R.id.sign_up_privacy);
        // The terms text holds exactly two links. Each is resolved through the package manager,
        // and both lead back to MainActivity, so the app itself handles those URLs.
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (URLSpan link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getURL()));
            assertEquals(MainActivity.class.getName(),
                    app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
        // The activity is started without launch(), so no term = 1 is written first and the terms
        // screen opens. After launch(1), nothing opens.
        assertEquals(Terms_and_privacy.class.getName(), nextStarted(activity));
        assertNull(nextStarted(launch(1)));
    }

    @Test
    public void acceptingTheTermsStoresThemAndReturns() {
        MainActivity main = launch(0);
        // With term 0, Connect opens the terms screen instead of going on.
        main.findViewById(R.id.connect_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Terms_and_privacy.class.getName(), open.getComponent().getClassName());
        Terms_and_privacy terms = Robolectric.buildActivity(Terms_and_privacy.class, open).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.terms_text)).getText().toString().startsWith("Terms of Use"));
        terms.findViewById(R.id.accept).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(1, app.getSharedPreferences("callme", Context.MODE_PRIVATE).getInt("term", 0));
        // After acceptance, the same click moves on to the permission request with code 123.
        main.findViewById(R.id.connect_button).performClick();
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void connectFetchesTheConfigIntoStaticVar() throws Exception {
        // Cleared so that the wait below ends only when the fetch writes a ws URL containing a
        // colon.
        StaticVar.wsUrl = "";
        MainActivity activity = launch(1);
        // The path is relative to the working directory, so the test reads stubs/config.json only
        // when run from the project root.
        try (ConfigServer server = new ConfigServer(Files.readString(Paths.get("stubs/config.json")))) {
            // Setting app_config before the click is what sends the fetch to the local server.
            StaticVar.app_config = server.url();
            activity.findViewById(R.id.connect_button).performClick();
            // The wait runs up to 10 s, inside the try block, so the server is closed only after
            // the reply has been read or the time has run out.
            idleUntil(() -> StaticVar.wsUrl.contains(":"), 10000);
        }
        assertEquals("4821", StaticVar.iid);
        assertEquals("camtalk", StaticVar.user);
        assertEquals("wss://room-host.example:443/ws", StaticVar.wsUrl);
        assertEquals("turn:turn-host.example:3478", StaticVar.turn);
        assertEquals("banner-home-footer", StaticVar.banner_home_footer);
        assertEquals(7, (int) StaticVar.updates);
        assertTrue(StaticVar.ads);
        assertNull(nextStarted(activity));
    }

    @Test
    public void badReplyOrNoServerChangesNothing() throws Exception {
        StaticVar.wsUrl = "";
        StaticVar.iid = "0";
        MainActivity activity = launch(1);
        try (ConfigServer notJson = new ConfigServer("not json")) {
            // The same activity meets two failures in turn: a reply that is not JSON, and loopback
            // port 1, where no server is expected to listen.
            for (String url : new String[] {notJson.url(), "http://127.0.0.1:1/app_config.php"}) {
                StaticVar.app_config = url;
                activity.findViewById(R.id.connect_button).performClick();
                // No condition can end this wait, so it always lasts the full 1.5 s, giving a late
                // write the chance to show.
                idleUntil(() -> false, 1500);
                // Both preset values survive, so a failed fetch writes none of the fields.
                assertEquals("", StaticVar.wsUrl);
                assertEquals("0", StaticVar.iid);
            }
        }
    }

    @Test
    public void connectNeedsTermsThenPermissionsBeforeTheWaitingScreen() {
        MainActivity activity = launch(1);
        activity.findViewById(R.id.connect_button).performClick();
        // The terms are accepted but nothing is granted, so the click asks for RECORD_AUDIO and
        // CAMERA together under code 123.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                request.requestedPermissions);
        // Clears what the request left in the started-activity queue, so nextStarted below sees
        // only the waiting screen.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // With both permissions granted, the same click starts ConnectActivity directly.
        activity.findViewById(R.id.connect_button).performClick();
        assertEquals(ConnectActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void permissionAnswerStartsWaitingScreenOrExplains() {
        MainActivity activity = launch(1);
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(123, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ConnectActivity.class.getName(), nextStarted(activity));

        // A single denial is enough to show the Permission required dialog instead of the waiting
        // screen.
        activity.onRequestPermissionsResult(123, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission required", shadowOf(dialog).getTitle().toString());
        // The positive button opens this app's details page in system settings, addressed by a
        // package: URI naming this package.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:camtalk.app.com", settings.getDataString());

        // -1 is PERMISSION_DENIED. This time the negative button only closes the dialog and starts
        // nothing.
        activity.onRequestPermissionsResult(123, asked, new int[] {-1, -1});
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsMenuSharesOpensPagesAndRates() {
        MainActivity activity = launch(1);
        // RoboMenu is a plain menu filled by onCreateOptionsMenu, so items can be found by id and
        // selected without an action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        // action_loopback asks first; its positive button sends StaticVar.appurl as text through a
        // chooser, which wraps the share intent in EXTRA_INTENT.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_loopback));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(StaticVar.appurl, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        // The expected pages are built from StaticVar.domain itself, so a change of domain keeps
        // the test in step; only the two paths differ.
        assertEquals(StaticVar.domain + "/terms_camtalk.php", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_terms));
        assertEquals(StaticVar.domain + "/terms_caltalk.php", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.rate_us));
        // The rating dialog is added by a fragment transaction. Executing pending transactions
        // makes it findable by its tag at once.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("plain-dialog") instanceof RateMeDialog);
    }

    @Test
    public void backGoesToTheHomeScreen() {
        MainActivity activity = launch(1);
        // Back starts the home screen intent instead of finishing MainActivity.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void encryptDecodesHex() {
        // Mixed-case hex decodes the same way: "0aFF7b" gives 0x0a, 0xff and 0x7b.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff, 0x7b}, launch(1).encrypt("YOUR_KEY_HERE", "0aFF7b"));
    }
}
