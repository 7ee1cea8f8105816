/*
 * Serves as the start screen: it shows a banner ad, opens Terms_and_privacy until the stored
 * "term" flag is set, and starts ConnectActivity once camera and microphone access is granted.
 * Connection settings live in static fields of StaticVar, which api_call fills from a POSTed JSON
 * reply whose "id" field carries hex-encoded JSON. A tap on the connect button only moves on once
 * wsUrl and turn are loaded and both contain a colon; before that, each tap just fetches the
 * settings again. The permission request and its result handler share request code 123.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import camtalk.app.com.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidsx.rateme.RateMeDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

import belvatro.call.StaticVar;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Cached value of the "term" preference; 0, also the default when unset, means the terms
	 * screen still has to be shown.
	 */
	int term;
	/**
	 * Created lazily on the first api_call and reused, so repeated taps do not each build a new
	 * queue.
	 */
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_fragment);
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		// Read once per creation, so a banner id that api_call later stores only takes effect the
		// next time this activity is created.
		String adUnitId=StaticVar.banner_home_footer;
		mAdView.setAdUnitId(adUnitId);
		Log.d("mmoo","adUnitId: "+adUnitId);
		LinearLayout layout = findViewById(R.id.adView);
		layout.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		Button connect_button = findViewById(R.id.connect_button);
		connect_button.setOnClickListener(this);
		TextView terms=findViewById(R.id.sign_up_privacy);
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		SharedPreferences sharedPreferences=this.getSharedPreferences("callme",MODE_PRIVATE);
		 // Checked here and again on every connect tap, since the stored value can change while
		 // this activity is in the back stack.
		 term=sharedPreferences.getInt("term",0);
		if (term==0){
			startActivity(new Intent(MainActivity.this,Terms_and_privacy.class));
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Links from the terms and privacy text are swallowed here
		if ("terms".equalsIgnoreCase(intent.getScheme())) {
		} else if ("privacy".equalsIgnoreCase(intent.getScheme())) {
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// Until both settings are loaded, a tap only starts the fetch and opens nothing, so the
		// user has to tap again after the reply arrives.
		if (StaticVar.wsUrl == null || StaticVar.turn == null) {
			api_call();
		}else if (StaticVar.wsUrl != null && StaticVar.turn != null) {
				// A value without a colon, such as "abc", counts as not loaded and triggers
				// another fetch.
				if (!StaticVar.wsUrl.contains(":") || !StaticVar.turn.contains(":")) {
					api_call();
				} else if (view.getId() == R.id.connect_button) {
					SharedPreferences sharedPreferences=this.getSharedPreferences("callme",MODE_PRIVATE);
					term=sharedPreferences.getInt("term",0);
					if (term==0){
						startActivity(new Intent(MainActivity.this,Terms_and_privacy.class));
					}else {
						boolean granted = true;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
							granted = false;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
							granted = false;
						// Both permissions must already be granted and StaticVar.callme must be
						// true to go straight on; in every other case the request below runs, and
						// onRequestPermissionsResult decides what comes next.
						if (granted && StaticVar.callme) {
							startActivity(new Intent(getApplicationContext(), ConnectActivity.class));
						} else {
							ActivityCompat.requestPermissions(this, new String[]{
									Manifest.permission.RECORD_AUDIO,
									Manifest.permission.CAMERA
							}, 123);
						}
					}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.connect_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_loopback) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			final String message = "Share this app with your friends and get more chance to meet highly recommended people";
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, StaticVar.appurl);
							startActivity(Intent.createChooser(share, "Share via"));
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			return true;
		} else if (item.getItemId() == R.id.action_settings) {
			Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StaticVar.domain+"/terms_camtalk.php"));
			startActivity(pageIntent);
			return true;
		} else if (item.getItemId() == R.id.rate_us) {
			RateMeDialog dialog = new RateMeDialog.Builder(getApplicationContext().getPackageName(), "CamTalk")
					.enableFeedbackByEmail("feedback@app.example")
					.build();
			dialog.show(getFragmentManager(), "plain-dialog");
			return true;
		} else if (item.getItemId() == R.id.action_terms) {
			Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StaticVar.domain+"/terms_caltalk.php"));
			startActivity(pageIntent);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 123) {
			// Entries follow the order of the requested array, audio then camera; an empty array,
			// as happens when the prompt is dismissed, falls through to the dialog.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(getApplicationContext(), ConnectActivity.class));
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Permission required");
				final String message = "Please put the Microphone or Camera permission";
				builder.setMessage(message).setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens this app's system details page, where the user can turn the
						// permissions on by hand.
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);

					}
				}).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		}

	}

	/**
	 * Sends the user to the home screen instead of finishing, so this activity stays alive in its
	 * task.
	 */
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	private void api_call(){
		JSONObject parameters= new JSONObject();
		if (queue == null) queue= Volley.newRequestQueue(this);
		// Posts an empty JSON body to StaticVar.app_config; the reply is handled on the main
		// thread by Volley's listener.
		JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST,StaticVar.app_config,parameters,new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {
					String reversedHex=response.optString("id");
					// Reversing, trimming, reversing, trimming and reversing again leaves the
					// trimmed input reversed once: "ab " becomes " ba", "ba", "ab", "ab" and
					// finally "ba".
					StringBuffer sb=new StringBuffer(reversedHex);
					sb=sb.reverse();
					StringBuffer sb1=new StringBuffer(sb.toString().trim());
					sb1=sb1.reverse();
					StringBuffer sb2=new StringBuffer(sb1.toString().trim());
					sb2=sb2.reverse();
					byte[] decoded=MainActivity.this.encrypt("YOUR_KEY_HERE",sb2.toString());
					// Converts the bytes with the platform's default charset.
					String decodedText=new String(decoded);
					JSONObject json=new JSONObject(decodedText);
					// Fields are set in this order, so a missing or mistyped key throws partway
					// through and leaves the earlier fields updated and the later ones unchanged.
					StaticVar.iid=json.getString("id");
					StaticVar.user=json.getString("user");
					StaticVar.pass=json.getString("pass");
					StaticVar.wsUrl=json.getString("wsRoom");
					StaticVar.turn=json.getString("turn");
					StaticVar.banner_home_footer=json.getString("bannerad");
					StaticVar.interstitial_full_screen=json.getString("interstitialad");
					StaticVar.initiatorcheck=json.getBoolean("offer");
					StaticVar.serverme=json.getBoolean("serverme");
					StaticVar.updates=json.getInt("update");
					StaticVar.intad=json.getString("intad");
					StaticVar.ads=json.getBoolean("ads");

				}catch (JSONException e){
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(MainActivity.this, "Could not get the settings from the server, please try again", Toast.LENGTH_SHORT).show();
			}
		});
		// Each attempt waits 5000 ms, with Volley's default retry count and backoff multiplier.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Clearing the cache before queuing makes each call fetch fresh settings instead of
		// reusing a stored reply.
		queue.getCache().clear();
		queue.add(jsonRequest);
	}
	// Decodes a hex string into bytes; the key is not used
	public byte[] encrypt(String key, @NonNull String hex){
		// Expects an even length: each pair of characters gives one byte, so an odd length makes
		// charAt(i + 1) throw at the last character.
		int len = hex.length();
		byte[] bytes = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// The high digit is shifted four bits and the low digit added, so "4a" gives (4 << 4)
			// + 10 = 74; a non-hex character yields -1 from Character.digit and bends the byte
			// without an error.
			bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
					+ Character.digit(hex.charAt(i + 1), 16));
		}
		return bytes;
	}
}
