/*
 * Tests DeckListActivity for each show_type it is given: flashcards, quiz, the downloadable
 * material lists, about and more_reviews. It also covers the screen's drawer, header link, logout,
 * rate dialog and discount-coupon banner. deck builds the screen from an intent carrying
 * show_type, and content then waits for the fragment in flcontent to get its adapter and lays out
 * the rows. MyApplication.current_coupon and is_downloaded are static and outlive each test, so
 * @Before resets them before every test. assertLogsOut is also called from HomePageActivityTest,
 * which holds both screens to the same logout behaviour.
 */
package csprofessional.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MyApplication;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import gallatia.in.cafoundationflashcards.DeckListActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import models.Coupon;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class DeckListActivityTest extends AppTest {
    @Before
    public void noCouponNoDownload() {
        MyApplication.current_coupon = null;
        MyApplication.is_downloaded = false;
    }

    /**
     * Returns the controller rather than the activity, so tests can drive later lifecycle steps
     * such as pause and resume.
     */
    static ActivityController<DeckListActivity> deck(String show_type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckListActivity.class).putExtra("show_type", show_type);
        return Robolectric.buildActivity(DeckListActivity.class, intent).setup();
    }

    /** The list in flcontent, once the server's rows are in. */
    static ListView content(DeckListActivity activity) throws Exception {
        // The fragment's root view is itself the ListView; the cast fails if a show_type puts
        // another view there.
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.flcontent).getView();
        // The adapter appears only once the server's rows have arrived; populateItems then builds
        // the row views that texts reads.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    /** The screen logged its visit with the server and its analytics event. */
    static void assertLogged(String page, String item_name, String item_id) throws Exception {
        // A null page skips the server check and leaves only the analytics check, as the about
        // test uses it.
        if (page != null) waitFor(() -> portal.saw("/log_visit.json", "page=" + page));
        // ShadowLog captures the FirebaseAnalytics log lines. One of them must carry both values;
        // for flashcards that is item_id=1 with item_name=flashcard.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("item_id=" + item_id) && log.msg.contains("item_name=" + item_name)));
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Logout wipes the user's data and opens LogIn in place of every logged-in screen. */
    static void assertLogsOut(Activity activity, NavigationView nv) {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds each store that logout must clear: a user email, an app_prefs entry and a
        // flash_cards database. An empty result afterwards can then only come from logout.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("email", "out@example.com").commit();
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("deck", "1").commit();
        app.openOrCreateDatabase("flash_cards", Context.MODE_PRIVATE, null).close();
        nv.getMenu().performIdentifierAction(R.id.logout, 0);
        assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
        // The database file itself must be gone, not just emptied.
        assertTrue(!app.getDatabasePath("flash_cards").exists());
        assertEquals("Logged out!", ShadowToast.getTextOfLatestToast());
        Intent login = next(activity);
        assertEquals("LogIn", describe(login));
        // FLAG_ACTIVITY_CLEAR_TASK makes LogIn replace the whole task, so back cannot return to a
        // logged-in screen, and the current screen finishes as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensWhatTheCodeSays() {
        DeckListActivity activity = deck("about").get();
        String site = "https://www.coursesite.example/";
        // Pairs of drawer item id and the describe string its selection must give. The ids and the
        // show_type values differ, for example study_material and studymat.
        Object[][] items = {
                {R.id.imp_files, "DeckListActivity show_type=imp_files"},
                {R.id.study_material, "DeckListActivity show_type=studymat"},
                {R.id.articles, "WebActivity url=" + site + "important_articles?exam_id=4"},
                {R.id.qp, "DeckListActivity show_type=question_papers"},
                {R.id.my_courses, "PaperListActivity page_type=my_classes"},
                {R.id.buy_courses, "WebActivity url=" + site + "best-cs-professional-online-classes-video-lectures-coaching"},
                {R.id.discussion, "WebActivity url=" + site + "forum/answers/category/cs-professional"},
                {R.id.free_videos, "PaperListActivity page_type=free_classes"},
                {R.id.about, "DeckListActivity show_type=about"},
                {R.id.home_l, "HomePageActivity"}};
        assertDrawerOpens(activity, items);
        // Logout is checked on the same activity after every other item was selected, so it must
        // still work after that navigation.
        assertLogsOut(activity, (NavigationView) activity.findViewById(R.id.nv));
    }

    @Test
    public void headerPhoneNumberOpensTheDialer() throws Exception {
        // The SIM country is set before the activity is built, so anything that reads it while
        // making the header sees "in".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        DeckListActivity activity = deck("about").get();
        tapLink(activity.getSupportActionBar().getCustomView().findViewById(R.id.header_txt));
        assertEquals("android.intent.action.DIAL tel:09000000000", describe(next(activity)));
        // The call is also reported to the server in the background, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> portal.saw("/log_visit.json", "page=Call Clicked"));
    }

    @Test
    public void backWithNothingStackedFinishes() {
        DeckListActivity activity = deck("about").get();
        // With nothing on the back stack, back finishes the activity rather than popping a
        // fragment.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashcardsShowTheirAnswers() throws Exception {
        // The rows show only the questions; an answer appears in a dialog after a tap.
        ListView cards = content(deck("flashcard").get());
        assertEquals(Arrays.asList("Minimum members of a public company?", "Who appoints the first auditor?"), texts(cards));
        // Position 1 is the second card, and its answer must be the dialog's message.
        cards.performItemClick(null, 1, 1);
        assertEquals("The Board of Directors", message((AlertDialog) ShadowDialog.getLatestDialog()));
        assertLogged("Opened Flashcards", "flashcard", "1");
    }

    @Test
    public void quizSaysRightOrWrong() throws Exception {
        ListView questions = content(deck("quiz").get());
        assertEquals(Arrays.asList("Maximum members of a private company?", "Minimum directors of a public company?"), texts(questions));
        // Tapping a question opens a list of choices. Choice 1 is the right one for the first
        // question, and choice 2 is a wrong one whose toast names the right answer.
        questions.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Right!", ShadowToast.getTextOfLatestToast());
        questions.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("Wrong! The answer is 200", ShadowToast.getTextOfLatestToast());
        assertLogged("Opened Tests", "quiz", "2");
    }

    @Test
    public void materialsOfEachTypeDownload() throws Exception {
        // Each row holds the show_type, the page logged to the server, the analytics item id and
        // the text of the first list row.
        String[][] types = {
                {"imp_files", "Opened Imp. Files", "6", "Important amendments"},
                {"studymat", "Opened Study Mat", "4", "Company Law notes"},
                {"question_papers", "Opened Qn Papers", "6", "June 2025 paper"}};
        for (String[] type : types) {
            assertEquals(type[3], texts(content(deck(type[0]).get())).get(0));
            assertLogged(type[1], type[0], type[2]);
        }
        // A separate controller is kept so the lifecycle can be driven after the download.
        ActivityController<DeckListActivity> controller = deck("studymat");
        // Tapping the second file queues a request in the system DownloadManager, read back
        // through its shadow.
        content(controller.get()).performItemClick(null, 1, 1);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest(0) is the first queued request. It must point at the file's url and save
        // under the public Downloads folder with the same file name.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://www.exam-portal.example/files/tax-laws.pdf", shadowOf(request).getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tax-laws.pdf"),
                new File(shadowOf(request).getDestination().getPath()));
        // The download also raises the static is_downloaded flag, which @Before clears again.
        assertTrue(MyApplication.is_downloaded);

        // Pausing and resuming after a download must bring up the rate_it dialog fragment; idling
        // lets the fragment transaction run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rate = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("rate_it");
        // The positive button opens a market: VIEW intent for the app's own package.
        click(((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("android.intent.action.VIEW market://details?id=csprofessional.app", describe(next(controller.get())));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        DeckListActivity activity = deck("about").get();
        // The about text is the first visible TextView under flcontent, with name and version on
        // two lines.
        assertEquals("CS Professional\nVersion 1.0", texts(activity.findViewById(R.id.flcontent)).get(0));
        // No page is passed, so only the analytics event with item id 5 is checked.
        assertLogged(null, "about", "5");
    }

    @Test
    public void moreReviewsHidesTheReviewsBlock() throws Exception {
        DeckListActivity activity = deck("more_reviews").get();
        assertEquals("Asha\nThe flashcards helped me revise fast.", texts(content(activity)).get(0));
        // The reviews list is shown while the rev_container block is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.rev_container).getVisibility());
        assertLogged("Opened More Reviews", "more_reviews", "6");
    }

    @Test
    public void storedCouponBecomesCurrentUntilItExpires() {
        Context app = RuntimeEnvironment.getApplication();
        // With no coupon stored, set_discount_coupon leaves current_coupon null.
        MyApplication.set_discount_coupon(app, false);
        assertNull(MyApplication.current_coupon);
        // Slot 0 gets a code, an amount and 48 in coupon_expiry0; no coupon_started_at0 is stored
        // yet.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("coupon_code0", "SAVE500").putInt("coupon_amount0", 500).putInt("coupon_expiry0", 48).commit();
        MyApplication.set_discount_coupon(app, false);
        // The expiry is turned into hours from now. Adding one minute before the integer division
        // absorbs the time spent since set_discount_coupon ran: 48 hours minus 5 ms plus 60000 ms,
        // divided by 3600000, gives 48 rather than 47.
        long hours = (MyApplication.current_coupon.getExpiry().getTime() - System.currentTimeMillis() + 60000) / 3600000;
        assertEquals("SAVE500 500 48", MyApplication.current_coupon.getCode() + " " + MyApplication.current_coupon.getAmount() + " " + hours);
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putLong("coupon_started_at0", System.currentTimeMillis() - 49 * 3600000L).commit();
        MyApplication.set_discount_coupon(app, false);
        assertNull(MyApplication.current_coupon);
        // With true, the same stored slot becomes current again even though it started 49 hours
        // ago.
        MyApplication.set_discount_coupon(app, true);
        assertEquals("SAVE500", MyApplication.current_coupon.getCode());
    }

    @Test
    public void couponBannerCountsDown() {
        // The coupon expires ten seconds from now, so the banner must show and count down.
        MyApplication.current_coupon = new Coupon("SAVE500", 500, new Date(System.currentTimeMillis() + 10000));
        DeckListActivity activity = deck("about").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coupon_container).getVisibility());
        TextView expiry = activity.findViewById(R.id.expiry_time);
        // The regex accepts 00:00:00 to 00:00:19, which leaves room for the time spent before the
        // text is set. The actual text is used as the failure message.
        assertTrue(expiry.getText().toString(), expiry.getText().toString().matches("EXPIRES IN - 00:00:[01][0-9]"));
        activity.findViewById(R.id.gift).performClick();
        assertEquals("Use code SAVE500 to get Rs. 500 off.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        activity.findViewById(R.id.buy_btn).performClick();
        assertEquals("WebActivity url=https://www.coursesite.example/best-cs-professional-online-classes-video-lectures-coaching",
                describe(next(activity)));
        // Advancing the main looper's clock 15 seconds, past the ten-second expiry, runs the
        // countdown's posted updates until the expired text is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("OFFER EXPIRED", expiry.getText().toString());

        MyApplication.current_coupon = null;
        // With the coupon cleared, a new screen hides the banner entirely.
        assertEquals(View.GONE, deck("about").get().findViewById(R.id.coupon_container).getVisibility());
    }
}
