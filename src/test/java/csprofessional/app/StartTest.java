/*
 * Checks both routes out of the splash screen with assertions, reading each started intent through
 * next and describe from AppTest. With no stored email the splash hands over to LogIn, which
 * refuses an empty email, then saves a typed one and goes home. With an email already in the user
 * preferences, the splash skips LogIn entirely.
 */
package csprofessional.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import gallatia.in.cafoundationflashcards.LogIn;
import gallatia.in.cafoundationflashcards.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
    @Test
    public void newUserLogsInAndGoesHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent login = next(splash);
        assertEquals("LogIn", describe(login));
        // The splash finishes after starting LogIn, so it does not stay open behind it.
        assertTrue(splash.isFinishing());
        LogIn logIn = Robolectric.buildActivity(LogIn.class, login).setup().get();
        // With the input still empty, a click must only show a toast: no intent is started and
        // LogIn stays open.
        logIn.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        assertNull(next(logIn));
        assertFalse(logIn.isFinishing());
        ((EditText) logIn.findViewById(R.id.input)).setText("new@example.com");
        logIn.findViewById(R.id.submit).performClick();
        // The email is saved in the private preferences file user under the key email, the same
        // place that storedUserGoesStraightHome seeds.
        assertEquals("new@example.com", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", null));
        assertEquals("HomePageActivity", describe(next(logIn)));
        assertTrue(logIn.isFinishing());
    }

    /**
     * Robolectric gives each test a fresh application, so the email seeded here does not reach
     * newUserLogsInAndGoesHome.
     */
    @Test
    public void storedUserGoesStraightHome() {
        // commit writes synchronously, so the email is stored before the splash reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("email", "back@example.com").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("HomePageActivity", describe(next(splash)));
        assertTrue(splash.isFinishing());
    }
}
