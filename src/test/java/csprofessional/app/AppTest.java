/*
 * Base for the Robolectric test classes. One portal object is opened before each test class runs
 * and closed after it. The helpers pump the main looper, read which activities were started, turn
 * intents into comparable strings, collect the visible texts and tap links. Tests poll through
 * waitFor because the app's server replies arrive off the main thread, and their callbacks are
 * posted to the main looper. started drains the shadow's queue of started intents, so each call to
 * it or to next sees only what was started since the previous call.
 */
package csprofessional.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStandIn;

/** What every test class here shares: the course-server stand-in and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static PortalStandIn portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = new PortalStandIn();
    }

    @AfterClass
    public static void stopPortal() {
        portal.close();
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // 1000 rounds of a 10 ms real sleep give the ten seconds, plus whatever time the idling
        // takes. The sleep lets background threads deliver their replies between looper runs.
        for (int i = 0; i < 1000; i++) {
            // Idling before the check runs the callbacks already posted, so a condition they make
            // true is seen without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** What activity started since the last look, oldest first, passing over Dexter's permission screen. */
    protected static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // Each drained intent is put at the front of the list, so one drained later ends up ahead
        // of one drained earlier; this gives the oldest-first order.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents, such as VIEW or DIAL, are always kept. Only explicit intents whose
            // class name contains Dexter are dropped.
            if (intent.getComponent() == null || !intent.getComponent().getClassName().contains("Dexter")) intents.add(0, intent);
        }
        return intents;
    }

    /** The first that activity started since the last look; the rest are dropped. */
    protected static Intent next(Activity activity) {
        // Because started drains the whole queue, any intent after the first is lost. A null
        // result is how tests assert that nothing was launched.
        List<Intent> intents = started(activity);
        return intents.isEmpty() ? null : intents.get(0);
    }

    /** Picks each drawer item of items ({id, what it opens}) and checks what activity started. */
    protected static void assertDrawerOpens(Activity activity, Object[][] items) {
        NavigationView nv = activity.findViewById(R.id.nv);
        for (Object[] item : items) {
            // Selecting by id with flags 0 runs the item through the menu's callback without
            // opening the drawer.
            nv.getMenu().performIdentifierAction((Integer) item[0], 0);
            // next drains the queue every time, so each item is compared only with what its own
            // selection started. If nothing started, describe throws on null and the test fails.
            Intent intent = next(activity);
            assertEquals(item[1], describe(intent));
            // Only the home item must also carry FLAG_ACTIVITY_CLEAR_TOP, so returning home
            // removes the screens above it.
            if ((Integer) item[0] == R.id.home_l) assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    /** Clicks view and runs what the click posted to the main looper, as dialog buttons do. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An intent as "Target key=value …": the target is the class's simple name, else action and data. */
    protected static String describe(Intent intent) {
        // The greedy regex removes everything up to the last dot. Example: an explicit intent to
        // activities.WebActivity with extra url=x gives "WebActivity url=x", and an implicit DIAL
        // intent gives the action followed by its tel: data.
        StringBuilder text = new StringBuilder(intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString()
                : intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        if (intent.getExtras() != null) {
            // A TreeSet sorts the keys, so the string does not depend on the Bundle's order; for
            // example, course_id=1 always comes before page_type=my_classes.
            for (String key : new TreeSet<>(intent.getExtras().keySet())) text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return text.toString();
    }

    /** The texts of the shown TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An INVISIBLE or GONE view skips its whole subtree, so texts hidden inside it are never
        // counted.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons are TextViews, so their labels such as WATCH NOW are collected too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth-first, in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Touches the first link of text as a finger would, through its movement method. */
    protected static void tapLink(TextView text) {
        // The text must be a Spannable with at least one URLSpan; otherwise the cast or the [0]
        // throws. The view must be laid out, because getLayout is null before layout.
        URLSpan link = ((Spannable) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
        int start = ((Spannable) text.getText()).getSpanStart(link);
        Layout layout = text.getLayout();
        // The point is one pixel right of and below the top-left corner of the link's first
        // character, shifted by the padding, so it lands inside the span when the movement method
        // hit-tests it.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start) + 1;
        float y = text.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(start)) + 1;
        // A down and an up at the same point form the pair a finger tap produces.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            text.getMovementMethod().onTouchEvent(text, (Spannable) text.getText(), MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }
}
