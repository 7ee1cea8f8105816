/*
 * Displays the call parameters from its start intent as one block of text and closes with
 * RESULT_OK when hang-up is pressed. It reads the extras once in onCreate and keeps no other
 * state, so the caller decides everything shown.
 */
package belvatro.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import camtalk.app.com.R;

/**
 * The call screen that ConnectActivity starts for result. It shows the room it joins and the media
 * settings it was handed; hanging up ends the call with RESULT_OK. The video engine, camera,
 * microphone and signalling server of a real call are a device and a server, not part of this app.
 */
public class CallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        Intent intent = getIntent();
        // Missing extras still produce text: int values show as 0 and VIDEO_CALL as true. Absent
        // strings and absent data show as the word null, because string concatenation prints a
        // null reference that way.
        String info = "Room: " + intent.getStringExtra("org.appspot.apprtc.ROOMID")
                + "\nServer: " + intent.getData()
                + "\nVideo call: " + intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true)
                + "\nVideo: " + intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0)
                + " x " + intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0)
                + " @ " + intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0) + " fps, "
                + intent.getStringExtra("org.appspot.apprtc.VIDEOCODEC") + ", "
                + intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0) + " kbps"
                + "\nAudio: " + intent.getStringExtra("org.appspot.apprtc.AUDIOCODEC") + ", "
                + intent.getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0) + " kbps";
        ((TextView) findViewById(R.id.call_info)).setText(info);
        Button hangUp = findViewById(R.id.hang_up);
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result has to be set before finish so that the caller's onActivityResult
                // sees RESULT_OK. Without it, a closed activity reports RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
