/*
 * Builds a two-button dialog. Rate opens the app's own store listing through a market URI built
 * from the package name, and Later just dismisses the dialog.
 */
package activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/** Asks the user to rate the app in the store. */
public class RateItDialogFragment extends DialogFragment {
    public static void show(Context context, FragmentManager fragmentManager) {
        // The rate_it tag names the fragment in the manager so it can be found again by that tag.
        new RateItDialogFragment().show(fragmentManager, "rate_it");
    }

    /**
     * Building the dialog in onCreateDialog lets the fragment recreate it after a configuration
     * change.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Enjoying the app?")
                .setMessage("Please rate us in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() is called at click time, so the fragment must still be
                        // attached to its activity when Rate is pressed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .create();
    }
}
