/*
 * Walks the launch flow screen by screen and prints what it finds rather than asserting anything.
 * Each activity is built from the intent the previous one fired, which next from AppTest captures,
 * so the run follows the app's own navigation. The final line shows every call the course server
 * received during the run.
 */
package csprofessional.app;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;
import gallatia.in.cafoundationflashcards.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in Robolectric, its host here, against the course-server stand-in: SplashActivity,
 * LogIn with an email, then what the home screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        String email = System.getProperty("email", "coupon@example.com");
        // setup() runs create, start and resume, so the splash has already started its next screen
        // by the time next reads that intent.
        Intent login = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        System.out.println("SplashActivity opened " + describe(login));
        // Building LogIn from the captured intent keeps any extras the splash put on it.
        LogIn logIn = Robolectric.buildActivity(LogIn.class, login).setup().get();
        ((EditText) logIn.findViewById(R.id.input)).setText(email);
        logIn.findViewById(R.id.submit).performClick();
        Intent home = next(logIn);
        System.out.println("LogIn with " + email + " opened " + describe(home));
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
        RecyclerView videos = activity.findViewById(R.id.free_videos);
        // The list is filled after the screen is set up, so this waits for three laid-out rows;
        // reading earlier could print fewer videos.
        waitFor(() -> videos.getChildCount() == 3);
        // The header text lives in the action bar's custom view, not in the activity's content
        // layout, which is why it is looked up there.
        System.out.println("Header: " + ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.header_txt)).getText());
        // Reading the GridLayout that holds ca_flashcard prints every sibling tile, not only that
        // one.
        System.out.println("Tiles: " + texts((GridLayout) activity.findViewById(R.id.ca_flashcard).getParent()));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nv)).getMenu();
        StringBuilder items = new StringBuilder();
        // Joins the drawer titles with commas, with no separator before the first title.
        for (int i = 0; i < drawer.size(); i++) items.append(i == 0 ? "" : ", ").append(drawer.getItem(i).getTitle());
        System.out.println("Drawer: " + items);
        System.out.println("Free videos: " + texts(videos));
        // requests holds the decoded /path?query of each call in arrival order, so this shows
        // which calls the three screens made and with which email.
        System.out.println("Course server saw: " + portal.requests);
    }
}
