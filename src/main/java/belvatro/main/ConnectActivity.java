/*
 * A waiting screen that, two seconds after it opens, makes sure the app may record audio and then
 * starts CallActivity for the room id held in StaticVar.iid, closing itself once the call screen
 * is launched. onCreate loads preference defaults, schedules connectAttempt on customHandler, and
 * shows an ad and a Stop button that cancels the pending attempt. The permission callback posts
 * the same Runnable again once audio is granted. connectToRoom gathers call settings from shared
 * preferences, or from the launching Intent's extras when asked, and packs them into the Intent
 * for CallActivity. encrypt turns a hex string into bytes and, as a side effect, rewrites the
 * shared StaticVar.encriptedkey.
 */
package belvatro.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import camtalk.app.com.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

import belvatro.call.CallActivity;
import belvatro.call.StaticVar;

public class ConnectActivity extends Activity {
    private static final String TAG = "ConnectActivity";
    /**
     * Request code given to startActivityForResult in connectToRoom and checked in
     * onActivityResult; the two uses must stay equal or no result is ever forwarded.
     */
    private static final int CONNECTION_REQUEST = 1;
    /**
     * Static, so it is shared by all instances and outlives this one; connectToRoom sets it and
     * onActivityResult clears it after forwarding a result.
     */
    private static boolean commandLineRun = false;

    /**
     * Assigned in onCreate, so connectToRoom and the sharedPref helpers below must not run before
     * onCreate or they hit a null reference.
     */
    private SharedPreferences sharedPref;
    /**
     * Preference key names resolved from string resources in onCreate; connectToRoom reads
     * resolution, fps, bitrate and server URL through them.
     */
    private String keyprefResolution;
    private String keyprefFps;
    private String keyprefVideoBitrateType;
    private String keyprefVideoBitrateValue;
    private String keyprefAudioBitrateType;
    private String keyprefAudioBitrateValue;
    private String keyprefRoomServerUrl;
    private String keyprefRoom;
    private String keyprefRoomList;
    private Button stop;
    public String phoneno = "";
    /**
     * Timer values used only for the log line in connectAttempt: timeInMilliseconds is uptime
     * since startTime, and updatedTime adds timeSwapBuff, which starts at 0.
     */
    long timeInMilliseconds = 0L;
    String str = "0";

    long timeSwapBuff = 0L;

    long updatedTime = 0L;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * connectAttempt runs on the UI thread and may call finish and start activities.
     */
    private Handler customHandler = new Handler();
    /**
     * Set in onCreate from SystemClock.uptimeMillis, the same clock connectAttempt reads, so their
     * difference is the time since the screen was created.
     */
    private long startTime = 0L;

    private ArrayList<String> roomList;
    private ArrayAdapter<String> adapter;
    private static final int REMOVE_FAVORITE_INDEX = 0;
    /**
     * Removing the pending connectAttempt before finishing means a Stop press inside the first 2 s
     * starts no call at all.
     */
    private final View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            customHandler.removeCallbacks(connectAttempt);
            finish();

        }
    };

    @NonNull
    private Runnable connectAttempt = new Runnable() {
        public void run() {
            // For example, with startTime at 10000 ms of uptime and the first run at 12000 ms,
            // timeInMilliseconds is 2000, updatedTime is 2000, secs is 2 and the log shows 2.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            int secs = (int) (updatedTime / 1000);
            Log.d("timetime", "" + secs % 60);
            // This repost is a retry in 5 s; the removeCallbacks after the permission branch
            // cancels it, so it only survives when an exception skips that line.
            customHandler.postDelayed(this, 5000);
            try {
                // Without RECORD_AUDIO this only asks for the permission and then cancels the
                // timer. onRequestPermissionsResult runs it again once the permission is granted.
                if (ContextCompat.checkSelfPermission(ConnectActivity.this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            ConnectActivity.this,
                            new String[] {Manifest.permission.RECORD_AUDIO},
                            123);
                } else {

                    // All false and 0: settings come from preferences rather than the Intent, the
                    // given room id is kept, no result is forwarded later, and runtime 0 goes out
                    // as the RUNTIME extra.
                    connectToRoom(StaticVar.iid, false, false, false, 0);
                    // Closing right after startActivityForResult leaves CallActivity in front and
                    // removes this waiting screen from the back stack.
                    finish();
                }
                customHandler.removeCallbacks(connectAttempt);
            } catch (Exception e) {
                // An exception here skips the cancel above, so the repost made at the start of run
                // stays queued and the attempt runs again 5 s later.
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the last argument false, preference defaults from R.xml.preferences are written
        // only if they have never been applied, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        keyprefResolution = getString(R.string.pref_resolution_key);
        keyprefFps = getString(R.string.pref_fps_key);
        keyprefVideoBitrateType = getString(R.string.pref_maxvideobitrate_key);
        keyprefVideoBitrateValue = getString(R.string.pref_maxvideobitratevalue_key);
        keyprefAudioBitrateType = getString(R.string.pref_startaudiobitrate_key);
        keyprefAudioBitrateValue = getString(R.string.pref_startaudiobitratevalue_key);
        keyprefRoomServerUrl = getString(R.string.pref_room_server_url_key);
        keyprefRoom = getString(R.string.pref_room_key);
        keyprefRoomList = getString(R.string.pref_room_list_key);
        setContentView(R.layout.activity_connect);
        startTime = SystemClock.uptimeMillis();
        // The first connect attempt runs 2 s after the screen is shown. See connectAttempt.
        customHandler.postDelayed(connectAttempt, 2000);
        // The ad view is created in code and added to the R.id.adView container, so the layout
        // needs only that empty container; MEDIUM_RECTANGLE fixes its size.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(StaticVar.banner_home_footer);

        // R.id.adView must be a LinearLayout, or this assignment throws ClassCastException.
        LinearLayout layout = findViewById(R.id.adView);
        layout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Stop is made visible here whatever its layout default is, so the user can always cancel
        // the pending attempt.
        stop = findViewById(R.id.stop);
        stop.setOnClickListener(stopListener);
        stop.setVisibility(View.VISIBLE);


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A pending timer run would otherwise connect from this closed screen.
        customHandler.removeCallbacks(connectAttempt);
        super.onDestroy();
    }

    /**
     * The code 123 matches the request made in connectAttempt. On a grant the Runnable is posted
     * with no delay. On a denial or an empty result nothing is rescheduled, so the screen stays
     * until Stop or Back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            customHandler.post(connectAttempt);
        }
    }

    /**
     * A result is passed up only when the last connectToRoom call was flagged as a command-line
     * run; the flag is then cleared so later results are ignored until it is set again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONNECTION_REQUEST && commandLineRun) {
            Log.d(TAG, "Return: " + resultCode);
            setResult(resultCode);
            commandLineRun = false;
            finish();
        }
    }

    /**
     * Returns the Intent extra intentName when useFromIntent is set and the extra exists,
     * otherwise the preference named by attributeId. Either path falls back to the string resource
     * defaultId; a missing extra gives the default, not null.
     */
    private String sharedPrefGetString(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        String defaultValue = getString(defaultId);
        if (useFromIntent) {
            String value = getIntent().getStringExtra(intentName);
            if (value != null) {
                return value;
            }
            return defaultValue;
        } else {
            String attributeName = getString(attributeId);
            return sharedPref.getString(attributeName, defaultValue);
        }
    }

    /**
     * The default comes from Boolean.parseBoolean, which is true only for "true" in any letter
     * case, so any other default string gives false. The Intent path never reads preferences and
     * the preference path never reads extras.
     */
    private boolean sharedPrefGetBoolean(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        boolean defaultValue = Boolean.parseBoolean(getString(defaultId));
        if (useFromIntent) {
            return getIntent().getBooleanExtra(intentName, defaultValue);
        } else {
            String attributeName = getString(attributeId);
            return sharedPref.getBoolean(attributeName, defaultValue);
        }
    }

    /**
     * Integers are stored in preferences as strings and parsed here. If the stored text is "abc",
     * the error is logged and the parsed default is returned. The default resource itself must be
     * numeric, because the parseInt on it is outside the try and throws.
     */
    private int sharedPrefGetInteger(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        String defaultString = getString(defaultId);
        int defaultValue = Integer.parseInt(defaultString);
        if (useFromIntent) {
            return getIntent().getIntExtra(intentName, defaultValue);
        } else {
            String attributeName = getString(attributeId);
            String value = sharedPref.getString(attributeName, defaultString);
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Wrong setting for: " + attributeName + ":" + value);
                return defaultValue;
            }
        }
    }

    /**
     * Builds the CallActivity Intent. roomId is replaced when loopback is set; commandLineRun is
     * stored statically for onActivityResult; useValuesFromIntent makes the helpers read this
     * activity's extras instead of preferences; runTimeMs is passed through unchanged.
     */
    private void connectToRoom(String roomId, boolean commandLineRun, boolean loopback,
                               boolean useValuesFromIntent, int runTimeMs) {
        ConnectActivity.commandLineRun = commandLineRun;
        // A loopback call gets a fresh random room id in the range 0 to 99999999, so the caller's
        // roomId is ignored.
        if (loopback) {
            Random random = new Random();
            roomId = Integer.toString(random.nextInt(100000000));
        }
        // The server URL always comes from preferences, even when useValuesFromIntent is set, and
        // becomes the data Uri of the CallActivity Intent.
        String roomUrl = sharedPref.getString(
                keyprefRoomServerUrl, getString(R.string.pref_room_server_url_default));
        boolean videoCallEnabled = sharedPrefGetBoolean(R.string.pref_videocall_key,
                "org.appspot.apprtc.VIDEO_CALL", R.string.pref_videocall_default, useValuesFromIntent);
        boolean screencaptureEnabled = sharedPrefGetBoolean(R.string.pref_screencapture_key,
                "org.appspot.apprtc.SCREENCAPTURE", R.string.pref_screencapture_default, useValuesFromIntent);
        boolean useCamera2 = sharedPrefGetBoolean(R.string.pref_camera2_key, "org.appspot.apprtc.CAMERA2",
                R.string.pref_camera2_default, useValuesFromIntent);
        String videoCodec =
                sharedPrefGetString(R.string.pref_videocodec_key, "org.appspot.apprtc.VIDEOCODEC",
                        R.string.pref_videocodec_default, useValuesFromIntent);
        String audioCodec = sharedPrefGetString(R.string.pref_audiocodec_key,
                "org.appspot.apprtc.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);
        boolean useHwCodecEncoder =
                sharedPrefGetBoolean(R.string.pref_hwcodec_key, "org.appspot.apprtc.HWCODEC",
                        R.string.pref_hwcodec_default, useValuesFromIntent);
        boolean captureToTexture = sharedPrefGetBoolean(R.string.pref_capturetotexture_key,
                "org.appspot.apprtc.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default,
                useValuesFromIntent);
        boolean flexfecEnabled = sharedPrefGetBoolean(R.string.pref_flexfec_key,
                "org.appspot.apprtc.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);
        boolean noAudioProcessing = sharedPrefGetBoolean(R.string.pref_noaudioprocessing_key,
                "org.appspot.apprtc.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default,
                useValuesFromIntent);
        boolean useAecDump =
                sharedPrefGetBoolean(R.string.pref_aecdump_key, "org.appspot.apprtc.AECDUMP",
                        R.string.pref_aecdump_default, useValuesFromIntent);
        boolean saveInputAudioToFile =
                sharedPrefGetBoolean(R.string.pref_enable_save_input_audio_to_file_key,
                        "org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE",
                        R.string.pref_enable_save_input_audio_to_file_default, useValuesFromIntent);
        boolean useOpenSLES = sharedPrefGetBoolean(R.string.pref_opensles_key,
                "org.appspot.apprtc.OPENSLES", R.string.pref_opensles_default, useValuesFromIntent);
        boolean disableBuiltInAEC = sharedPrefGetBoolean(R.string.pref_disable_built_in_aec_key,
                "org.appspot.apprtc.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default,
                useValuesFromIntent);
        boolean disableBuiltInAGC = sharedPrefGetBoolean(R.string.pref_disable_built_in_agc_key,
                "org.appspot.apprtc.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default,
                useValuesFromIntent);
        boolean disableBuiltInNS = sharedPrefGetBoolean(R.string.pref_disable_built_in_ns_key,
                "org.appspot.apprtc.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default,
                useValuesFromIntent);
        boolean disableWebRtcAGCAndHPF = sharedPrefGetBoolean(
                R.string.pref_disable_webrtc_agc_and_hpf_key, "org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL",
                R.string.pref_disable_webrtc_agc_and_hpf_default, useValuesFromIntent);
        int videoWidth = 0;
        int videoHeight = 0;
        if (useValuesFromIntent) {
            videoWidth = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0);
            videoHeight = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0);
        }
        // Zero for both sides means no size was given, so the preference is parsed. Splitting
        // "1280 x 720" on runs of spaces and x gives "1280" and "720". A value that does not split
        // into exactly two parts leaves both at 0, and a bad number resets both to 0.
        if (videoWidth == 0 && videoHeight == 0) {
            String resolution =
                    sharedPref.getString(keyprefResolution, getString(R.string.pref_resolution_default));
            String[] dimensions = resolution.split("[ x]+");
            if (dimensions.length == 2) {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                    Log.e(TAG, "Wrong video resolution setting: " + resolution);
                }
            }
        }
        int cameraFps = 0;
        if (useValuesFromIntent) {
            cameraFps = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0);
        }
        // The fps preference also needs exactly two parts and only the first is used: "30 fps"
        // gives 30. A one-word value leaves cameraFps at 0.
        if (cameraFps == 0) {
            String fps = sharedPref.getString(keyprefFps, getString(R.string.pref_fps_default));
            String[] fpsValues = fps.split("[ x]+");
            if (fpsValues.length == 2) {
                try {
                    cameraFps = Integer.parseInt(fpsValues[0]);
                } catch (NumberFormatException e) {
                    cameraFps = 0;
                    Log.e(TAG, "Wrong camera fps setting: " + fps);
                }
            }
        }
        // The key spelled "appsopt" is the same string used in the putExtra below, so the read and
        // the write must change together.
        boolean captureToTextureMode = sharedPrefGetBoolean(R.string.pref_capturequalityslider_key,
                "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER",
                R.string.pref_capturequalityslider_default, useValuesFromIntent);
        int videoBitrateType = 0;
        if (useValuesFromIntent) {
            videoBitrateType = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0);
        }
        // A bitrate type equal to its default keeps the value 0. Any other type makes the separate
        // value preference be parsed, for example "1700" gives 1700; this parse has no
        // NumberFormatException handler.
        if (videoBitrateType == 0) {
            String bitrateTypeDefault =
                    getString(R.string.pref_maxvideobitrate_default);
            String bitrateType = sharedPref.getString(
                    keyprefVideoBitrateType, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPref.getString(keyprefVideoBitrateValue,
                        getString(R.string.pref_maxvideobitratevalue_default));
                videoBitrateType = Integer.parseInt(bitrateValue);
            }
        }
        int audiobitrateType = 0;
        if (useValuesFromIntent) {
            audiobitrateType = getIntent().getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0);
        }
        // Same rule as the video bitrate: only a non-default type reads and parses the audio
        // bitrate value, otherwise 0 is sent.
        if (audiobitrateType == 0) {
            String bitrateTypeDefault =
                    getString(R.string.pref_startaudiobitrate_default);
            String bitrateType = sharedPref.getString(
                    keyprefAudioBitrateType, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPref.getString(keyprefAudioBitrateValue,
                        getString(R.string.pref_startaudiobitratevalue_default));
                audiobitrateType = Integer.parseInt(bitrateValue);
            }
        }
        boolean displayHud = sharedPrefGetBoolean(R.string.pref_displayhud_key,
                "org.appspot.apprtc.DISPLAY_HUD", R.string.pref_displayhud_default, useValuesFromIntent);
        boolean tracing = sharedPrefGetBoolean(
                R.string.pref_tracing_key, "org.appspot.apprtc.TRACING", R.string.pref_tracing_default, useValuesFromIntent);
        boolean enableRtcEventLog = sharedPrefGetBoolean(R.string.pref_enable_rtceventlog_key,
                "org.appspot.apprtc.ENABLE_RTCEVENTLOG", R.string.pref_enable_rtceventlog_default,
                useValuesFromIntent);
        boolean useLegacyAudioDevice =
                sharedPrefGetBoolean(R.string.pref_use_legacy_audio_device_key,
                        "org.appspot.apprtc.USE_LEGACY_AUDIO_DEVICE",
                        R.string.pref_use_legacy_audio_device_default, useValuesFromIntent);
        boolean dataChannelEnabled = sharedPrefGetBoolean(R.string.pref_enable_datachannel_key,
                "org.appspot.apprtc.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default,
                useValuesFromIntent);
        boolean ordered = sharedPrefGetBoolean(
                R.string.pref_ordered_key, "org.appspot.apprtc.ORDERED", R.string.pref_ordered_default, useValuesFromIntent);
        boolean negotiated = sharedPrefGetBoolean(R.string.pref_negotiated_key,
                "org.appspot.apprtc.NEGOTIATED", R.string.pref_negotiated_default, useValuesFromIntent);
        // These data channel values are read whatever dataChannelEnabled is, but they are put in
        // the Intent only when it is true.
        int maxRetrMs =
                sharedPrefGetInteger(R.string.pref_max_retransmit_time_ms_key,
                        "org.appspot.apprtc.MAX_RETRANSMITS_MS",
                        R.string.pref_max_retransmit_time_ms_default, useValuesFromIntent);
        int maxRetr =
                sharedPrefGetInteger(R.string.pref_max_retransmits_key,
                        "org.appspot.apprtc.MAX_RETRANSMITS",
                        R.string.pref_max_retransmits_default, useValuesFromIntent);
        int id = sharedPrefGetInteger(
                R.string.pref_data_id_key, "org.appspot.apprtc.ID", R.string.pref_data_id_default, useValuesFromIntent);
        String protocol =
                sharedPrefGetString(R.string.pref_data_protocol_key, "org.appspot.apprtc.PROTOCOL",
                        R.string.pref_data_protocol_default, useValuesFromIntent);
        Log.d(TAG, "Connecting to room " + roomId + " at URL " + roomUrl);
        // Uri.parse does not validate, so an odd server URL still reaches CallActivity as the
        // Intent data.
        Uri uri = Uri.parse(roomUrl);
        Intent intent = new Intent(this, CallActivity.class);
        intent.setData(uri);
        intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
        intent.putExtra("org.appspot.apprtc.LOOPBACK", loopback);
        intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
        intent.putExtra("org.appspot.apprtc.SCREENCAPTURE", screencaptureEnabled);
        intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
        intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureToTextureMode);
        intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoBitrateType);
        intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
        intent.putExtra("org.appspot.apprtc.HWCODEC", useHwCodecEncoder);
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
        intent.putExtra("org.appspot.apprtc.FLEXFEC", flexfecEnabled);
        intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
        intent.putExtra("org.appspot.apprtc.AECDUMP", useAecDump);
        intent.putExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", saveInputAudioToFile);
        intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
        intent.putExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
        intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audiobitrateType);
        intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
        intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
        intent.putExtra("org.appspot.apprtc.TRACING", tracing);
        intent.putExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", enableRtcEventLog);
        intent.putExtra("org.appspot.apprtc.CMDLINE", commandLineRun);
        intent.putExtra("org.appspot.apprtc.RUNTIME", runTimeMs);
        intent.putExtra("org.appspot.apprtc.USE_LEGACY_AUDIO_DEVICE", useLegacyAudioDevice);
        intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", dataChannelEnabled);
        // When the data channel is off, these six extras are left out entirely rather than sent
        // with default values.
        if (dataChannelEnabled) {
            intent.putExtra("org.appspot.apprtc.ORDERED", ordered);
            intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", maxRetrMs);
            intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS", maxRetr);
            intent.putExtra("org.appspot.apprtc.PROTOCOL", protocol);
            intent.putExtra("org.appspot.apprtc.NEGOTIATED", negotiated);
            intent.putExtra("org.appspot.apprtc.ID", id);
        }
        // Forwarded from this activity's Intent whatever useValuesFromIntent says, and put even
        // when absent, in which case the extra holds null.
        String videoFileAsCamera =
                getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
        intent.putExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
        // The save-to-file extras are copied only when present, so CallActivity can tell an absent
        // value from an explicit width or height of 0.
        if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE")) {
            String saveRemoteVideoToFile =
                    getIntent().getStringExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE");
            intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
        }
        if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
            int videoOutWidth =
                    getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
            intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
        }
        if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
            int videoOutHeight =
                    getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
            intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
        }


        // The CONNECTION_REQUEST code is what lets onActivityResult recognise the result of this
        // launch.
        startActivityForResult(intent, CONNECTION_REQUEST);
    }

    /**
     * Parses hex, two characters per byte, so it must have even length; an odd length throws
     * StringIndexOutOfBoundsException on the last charAt(i + 1). For example, "0aff" gives {0x0a,
     * (byte) 0xff}, which is -1. A non-hex character makes Character.digit return -1, and that -1
     * is folded into the byte without any check. The returned bytes depend only on hex. The text
     * only affects StaticVar.encriptedkey.
     */
    public byte[] encrypt(String text, String hex) {

        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        // The key is reset to text on every call, with nothing kept from earlier calls. A null
        // text becomes "null", since Java string concatenation prints null that way.
        StaticVar.encriptedkey = "" + text;


        try {
            // The sixth character (index 5), lowercased, picks one character to append, so upper
            // and lower case letters pick the same one. Text shorter than six characters makes
            // charAt throw, the empty catch swallows it, and the key stays equal to text; "hello"
            // stays "hello".
            char selector = Character.toLowerCase(StaticVar.encriptedkey.charAt(5));

            switch (selector) {
                case '0':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "z";
                    break;
                case '1':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "r";
                    break;
                case '2':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "k";
                    break;
                case '3':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "b";
                    break;
                case '4':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "e";
                    break;
                case '5':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "q";
                    break;
                case '6':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "h";
                    break;
                case '7':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "u";
                    break;
                case '8':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "y";
                    break;
                case '9':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "w";
                    break;
                case 'a':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "{";
                    break;
                case 'b':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "}";
                    break;
                case 'c':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "#";
                    break;
                case 's':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "=";
                    break;
                case 'd':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "~";
                    break;
                case 't':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + ";";
                    break;
                case 'n':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "^";
                    break;
                case 'e':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "+";
                    break;
                case 'm':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "!";
                    break;
                case 'u':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + ",";
                    break;
                case 'f':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "-";
                    break;
                case 'v':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "_";
                    break;
                case 'g':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "*";
                    break;
                case 'w':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "[";
                    break;
                case 'o':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "(";
                    break;
                case 'x':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "]";
                    break;
                case 'p':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + ")";
                    break;
                case 'y':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + ":";
                    break;
                case 'q':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "<";
                    break;
                case 'z':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "\"";
                    break;
                case '.':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "3";
                    break;
                case ',':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "1";
                    break;
                case 'r':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + ">";
                    break;
                case 'h':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "@";
                    break;
                case 'i':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "/";
                    break;
                case 'j':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "\\";
                    break;
                case 'k':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "?";
                    break;
                case 'l':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "$";
                    break;
                case '!':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "8";
                    break;
                case '-':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "6";
                    break;
                case ' ':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + " ";
                    break;
                case '(':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "4";
                    break;
                case ')':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "7";
                    break;
                case '"':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "5";
                    break;
                case '?':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "2";
                    break;
                case '%':
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "9";
                    break;
                default:
                    // Any character not listed in the cases, including digits' neighbours and most
                    // punctuation, appends "0", so every text of six or more characters gains
                    // exactly one character.
                    StaticVar.encriptedkey = StaticVar.encriptedkey + "0";

            }
        } catch (Exception e) {
        }
        // The returned array depends only on hex; an empty hex string gives an empty array and a
        // key rewrite still happens.
        return data;
    }


    /**
     * Back no longer closes just this screen: it always asks first, and only the "ok" button ends
     * the app.
     */
    @Override
    public void onBackPressed() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


        alertDialogBuilder.setTitle("Close Application");


        // Not cancelable, so Back or a touch outside cannot dismiss the dialog; the user must
        // press one of its two buttons.
        alertDialogBuilder
                .setMessage("Do you want to Close this Application")
                .setCancelable(false)


                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                    // The "ok" button sits in the negative slot and ends the whole process. It
                    // moves the task to the background, then kills the process, so any pending
                    // connectAttempt never runs.
                    public void onClick(DialogInterface dialog, int id) {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
        alertDialogBuilder.setPositiveButton("cancel", new DialogInterface.OnClickListener() {


            // The "cancel" button sits in the positive slot and does nothing beyond the dialog's
            // own dismissal, leaving the screen and its pending attempt as they were.
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();


        alertDialog.show();


    }
}
