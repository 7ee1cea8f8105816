// Small replacement for the RateMe library's dialog (not served here): asks for a rating; four or
// five stars open the app's store page, fewer write a feedback e-mail to the given address.
package com.androidsx.rateme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RatingBar;

/**
 * The Builder packs the package, app name and optional address into the arguments Bundle that
 * onCreateDialog reads back; when no address was given, any rating, even zero stars, opens the
 * store page.
 */
public class RateMeDialog extends DialogFragment {
    private static final String PACKAGE = "package";
    private static final String APP_NAME = "appName";
    private static final String EMAIL = "email";

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder(String appPackageName, String appName) {
            args.putString(PACKAGE, appPackageName);
            args.putString(APP_NAME, appName);
        }

        public Builder enableFeedbackByEmail(String email) {
            args.putString(EMAIL, email);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate " + args.getString(APP_NAME))
                .setView(ratingBar)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = args.getString(EMAIL);
                        if (ratingBar.getRating() >= 4 || email == null) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + args.getString(PACKAGE))));
                        } else {
                            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                            mail.putExtra(Intent.EXTRA_SUBJECT, args.getString(APP_NAME) + " feedback ("
                                    + (int) ratingBar.getRating() + " stars)");
                            startActivity(Intent.createChooser(mail, "Send feedback"));
                        }
                    }
                })
                .setNegativeButton("Not now", null)
                .create();
    }
}
