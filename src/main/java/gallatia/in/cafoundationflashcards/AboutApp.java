/*
 * Builds a padded TextView with the app name and the installed versionName read from the package
 * manager.
 */
package gallatia.in.cafoundationflashcards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import csprofessional.app.R;

/** The app's name and version. */
public class AboutApp extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = new TextView(getContext());
        // Padding is in pixels, so its visible size varies with screen density.
        about.setPadding(32, 32, 32, 32);
        try {
            String version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            about.setText(getString(R.string.app_name) + "\nVersion " + version);
        } catch (Exception e) {
            about.setText(R.string.app_name);
        }
        return about;
    }
}
