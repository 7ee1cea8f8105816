/*
 * Tests ConnectActivity, the waiting screen, under Robolectric. Each test starts it with or
 * without the record-audio grant, then advances the main looper's virtual clock so that the
 * delayed call start fires without a real wait. It then checks the CallActivity intent's extras,
 * which are built from StaticVar.iid and the default preferences; both must be set before the
 * activity is set up. The intent is also fed into CallActivity itself, and encrypt is tested on an
 * activity that has run no lifecycle step.
 */
package belvatro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import belvatro.call.CallActivity;
import belvatro.call.StaticVar;
import camtalk.app.com.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    /**
     * Granting RECORD_AUDIO before setup decides the path. With the grant, the call is scheduled.
     * Without it, the activity requests the permission and holds the call, as the second test
     * shows.
     */
    private static ConnectActivity start(boolean microphone) {
        if (microphone) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        return Robolectric.setupActivity(ConnectActivity.class);
    }

    /**
     * Takes alternating keys and values and writes each pair as a string to the default
     * preferences that ConnectActivity reads. For example, store("a", "1", "b", "2") puts a=1 and
     * b=2. An odd count throws ArrayIndexOutOfBoundsException on the last key. commit is used so
     * that the values are in place before the activity starts.
     */
    private static void store(String... keysAndValues) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    /** Waits out the 2 s delay and returns the call that the waiting screen started, if any. */
    private static ShadowActivity.IntentForResult callAfterDelay(ConnectActivity activity) {
        // idleFor moves the paused main looper's clock forward 2 s and runs the tasks that fall
        // due. getNextStartedActivityForResult removes the intent it returns from the queue and
        // gives null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void waitingScreenStartsTheCallAfterTwoSeconds() {
        StaticVar.iid = "4821";
        ConnectActivity activity = start(true);
        assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowActivity.IntentForResult call = callAfterDelay(activity);
        // Request code 1 marks the call, distinct from the 123 used for the permission request.
        assertEquals(1, call.requestCode);
        Intent intent = call.intent;
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4821", intent.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals("https://room-host.example", intent.getDataString());
        assertTrue(intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", false));
        assertEquals("VP8", intent.getStringExtra("org.appspot.apprtc.VIDEOCODEC"));
        assertEquals("OPUS", intent.getStringExtra("org.appspot.apprtc.AUDIOCODEC"));
        // A default of -5 shows that these extras are really put with 0 and -1, not merely absent.
        // PROTOCOL is likewise put as an empty string.
        assertEquals(0, intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", -5));
        assertEquals(0, intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", -5));
        assertEquals(-1, intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -5));
        assertEquals("", intent.getStringExtra("org.appspot.apprtc.PROTOCOL"));
        // The waiting screen finishes itself once it has started the call.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutMicrophoneTheCallWaitsForTheGrantAndStopStartsNone() {
        ConnectActivity noMicrophone = start(false);
        // 12 s is well past the 2 s delay, so a call would have started by now if the missing
        // grant did not hold it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        ShadowActivity.PermissionsRequest request = shadowOf(noMicrophone).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The first intent started for result is the permission request itself, with code 123. The
        // next is null, so no call was started.
        assertEquals(123, shadowOf(noMicrophone).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(noMicrophone).getNextStartedActivityForResult());
        assertFalse(noMicrophone.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Calling onRequestPermissionsResult directly plays the user's answer. The grant is added
        // to the application first so that any check of the permission also succeeds.
        noMicrophone.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // idle runs only what is due now, without moving the clock. The call with code 1 therefore
        // starts at once after the grant, not after a further 2 s.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(noMicrophone).getNextStartedActivityForResult().requestCode);
        assertTrue(noMicrophone.isFinishing());

        ConnectActivity stopped = start(true);
        // Stop is pressed before the delay ends. The activity finishes, and even after 2 s no call
        // is started.
        stopped.findViewById(R.id.stop).performClick();
        assertTrue(stopped.isFinishing());
        assertNull(callAfterDelay(stopped));
    }

    @Test
    public void storedSettingsBecomeCallExtras() {
        // All values are strings. "1280 x 720" yields width 1280 and height 720, and "30 fps"
        // yields 30. The Manual bitrate modes take their paired value fields, 2500 and 48. "many"
        // is not a number, so MAX_RETRANSMITS stays -1, the same as with no setting.
        store("resolution_preference", "1280 x 720", "fps_preference", "30 fps",
                "maxvideobitrate_preference", "Manual", "maxvideobitratevalue_preference", "2500",
                "startaudiobitrate_preference", "Manual", "startaudiobitratevalue_preference", "48",
                "max_retransmits_preference", "many");
        Intent intent = callAfterDelay(start(true)).intent;
        assertEquals(1280, intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0));
        assertEquals(720, intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0));
        assertEquals(30, intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0));
        assertEquals(2500, intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0));
        assertEquals(48, intent.getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0));
        assertEquals(-1, intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", 0));
    }

    @Test
    public void unreadableSizesStayUnsetAndClosedDataChannelSendsNoTuning() {
        // The unreadable resolution and a bare "30" leave width, height and fps all at 0.
        store("resolution_preference", "wide x tall", "fps_preference", "30");
        // A boolean setting, so it is written directly rather than through store, which only
        // writes strings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_datachannel_preference", false).commit();
        Intent intent = callAfterDelay(start(true)).intent;
        assertEquals(0, intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", -5));
        assertEquals(0, intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", -5));
        assertEquals(0, intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", -5));
        // With the data channel off, DATA_CHANNEL_ENABLED is put as false, while ORDERED and ID
        // are not put at all.
        assertFalse(intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true));
        assertFalse(intent.hasExtra("org.appspot.apprtc.ORDERED"));
        assertFalse(intent.hasExtra("org.appspot.apprtc.ID"));
    }

    @Test
    public void backAsksBeforeClosingAndCancelKeepsTheScreen() {
        ConnectActivity activity = start(false);
        // Back shows a confirmation dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close Application", shadowOf(dialog).getTitle().toString());
        // The other button, ok, ends the process: never pressed here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the dismissal run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callScreenShowsItsRoomAndHangsUpWithResultOk() {
        StaticVar.iid = "4821";
        Intent intent = callAfterDelay(start(true)).intent;
        // The intent that the waiting screen built is fed straight into CallActivity. Whatever
        // extras ConnectActivity puts are therefore exactly what the call screen shows.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        String shown = ((TextView) call.findViewById(R.id.call_info)).getText().toString();
        // The shown text is the assertion message, so a failure prints what the screen held.
        assertTrue(shown, shown.contains("Room: 4821") && shown.contains("Server: https://room-host.example"));
        assertTrue(shown, shown.contains("VP8") && shown.contains("OPUS"));
        call.findViewById(R.id.hang_up).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
        assertTrue(call.isFinishing());
    }

    @Test
    public void encryptDecodesHexAndExtendsTheKeyBySixthCharacter() {
        // buildActivity(...).get() runs no lifecycle step such as onCreate, so encrypt is tested
        // without a layout or a scheduled call.
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).get();
        // The second argument is hex, decoded to bytes: "0aff" gives 0x0a and 0xff.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, activity.encrypt("abcde1", "0aff"));
        // Separately, encrypt stores the key with one character appended in
        // StaticVar.encriptedkey. "abcde1" becomes "abcde1r", "ABCDEA" becomes "ABCDEA{" and
        // "abcde&" becomes "abcde&0".
        assertEquals("abcde1r", StaticVar.encriptedkey);
        activity.encrypt("ABCDEA", "");
        assertEquals("ABCDEA{", StaticVar.encriptedkey);
        activity.encrypt("abcde&", "");
        assertEquals("abcde&0", StaticVar.encriptedkey);
        activity.encrypt("abc", "");
        // A key shorter than six characters is stored unchanged.
        assertEquals("abc", StaticVar.encriptedkey);
    }
}
