/*
 * Routes the launch at once: any stored email in the user prefs opens HomePageActivity, otherwise
 * LogIn opens. The activity then finishes so that Back doesn't return here.
 */
package gallatia.in.cafoundationflashcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: a stored email goes straight home, else to LogIn. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean logged_in = getSharedPreferences("user", Context.MODE_PRIVATE).contains("email");
        startActivity(new Intent(this, logged_in ? HomePageActivity.class : LogIn.class));
        finish();
    }
}
