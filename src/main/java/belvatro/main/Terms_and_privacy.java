/*
 * Records acceptance of the terms when the accept button is pressed, then closes so that the
 * screen that opened it shows again.
 */
package belvatro.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import camtalk.app.com.R;

/**
 * Shows the terms of use and privacy policy. Accepting stores term = 1 in the "callme"
 * preferences that MainActivity reads, and returns to the main screen.
 */
public class Terms_and_privacy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		Button accept = findViewById(R.id.accept);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// apply writes to disk in the background, but the in-memory preferences hold term
				// = 1 at once. A read of the flag right after finish already sees it.
				getSharedPreferences("callme", MODE_PRIVATE).edit().putInt("term", 1).apply();
				finish();
			}
		});
	}
}
