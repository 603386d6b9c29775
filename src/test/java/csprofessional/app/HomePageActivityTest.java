/*
 * Tests HomePageActivity: its tiles and drawer, logout, the header dial link, the
 * storage-permission explanation, notification intents, the back-press confirmation, the customer
 * and coupon checks run on start, the free-videos feed and its stored copy, visit logging,
 * FeedbackActivity and the slider page. home stores the email in the "user" preferences, builds
 * the screen and drains the intents it started on the way up, so a test's next sees only what its
 * own action started. Several tests poll portal's request log, or the preferences the activity
 * writes, because those writes happen only after background requests return.
 */
package csprofessional.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.FeedbackActivity;
import activities.MyApplication;
import activities.WebActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import gallatia.in.cafoundationflashcards.HomePageActivity;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomePageActivityTest extends AppTest {
    /**
     * Base of the site urls the tiles, drawer and slider are expected to open.
     */
    static final String SITE = "https://www.exam-portal.example/";

    /**
     * The preferences file the app reads the email from and into which it writes customer flags,
     * coupon slots and the free-video arrays.
     */
    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** HomePageActivity for a user with this email, past Dexter's permission screen. */
    static HomePageActivity home(String email) {
        user().edit().putString("email", email).commit();
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // started drains whatever the start-up launched, so later calls to next begin from an
        // empty queue.
        started(activity);
        return activity;
    }

    @Test
    public void tilesOpenTheirScreens() {
        HomePageActivity activity = home("tiles@example.com");
        // Pairs of tile view id and the describe string its click must give.
        Object[][] tiles = {
                {R.id.feedback, "FeedbackActivity"},
                {R.id.youtube, "android.intent.action.VIEW https://www.youtube.com/examportal"},
                {R.id.telegram, "android.intent.action.VIEW https://t.me/example_cs_channel"},
                {R.id.articles, "WebActivity url=" + SITE + "important_articles?exam_id=4"},
                {R.id.discussion, "WebActivity url=" + SITE + "forum/answers/category/cs-professional"},
                {R.id.buy_classes, "WebActivity url=" + SITE + "best-cs-professional-online-classes-video-lectures-coaching"},
                {R.id.video_classes, "DeckListActivity show_type=imp_files"},
                {R.id.study_material, "DeckListActivity show_type=studymat"},
                {R.id.pyp, "DeckListActivity show_type=question_papers"},
                {R.id.my_courses, "PaperListActivity page_type=my_classes"},
                {R.id.free_classes, "PaperListActivity page_type=free_classes"}};
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            Intent intent = next(activity);
            assertEquals(tile[1], describe(intent));
            // The YouTube tile's VIEW intent must also be aimed at the YouTube app's package.
            if ((Integer) tile[0] == R.id.youtube) assertEquals("com.google.android.youtube", intent.getPackage());
            if ((Integer) tile[0] == R.id.articles) {
                // For the articles tile the intent is replayed into WebActivity, to check that its
                // url extra is what the page's WebView loads.
                ViewGroup page = Robolectric.buildActivity(WebActivity.class, intent).setup().get().findViewById(android.R.id.content);
                assertEquals(SITE + "important_articles?exam_id=4", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void drawerOpensWhatTheCodeSays() {
        HomePageActivity activity = home("drawer@example.com");
        Object[][] items = {
                {R.id.my_courses, "PaperListActivity page_type=my_classes"},
                {R.id.buy_courses, "WebActivity url=" + SITE + "best-cs-professional-online-classes-video-lectures-coaching"},
                {R.id.free_videos, "PaperListActivity page_type=free_classes"},
                {R.id.study_material, "DeckListActivity show_type=studymat"},
                {R.id.imp_files, "DeckListActivity show_type=imp_files"},
                {R.id.qp, "DeckListActivity show_type=question_papers"},
                {R.id.articles, "WebActivity url=" + SITE + "important_articles?exam_id=4"},
                {R.id.discussion, "WebActivity url=" + SITE + "forum/answers/category/cs-professional"},
                {R.id.about, "DeckListActivity show_type=about"},
                {R.id.home_l, "HomePageActivity"}};
        // Besides each target, assertDrawerOpens requires the CLEAR_TOP flag on the home_l item.
        assertDrawerOpens(activity, items);
    }

    @Test
    public void logoutForgetsTheUser() {
        HomePageActivity activity = home("logout@example.com");
        // Reuses the DeckListActivity check, so this screen must clear the same stores and open
        // LogIn the same way.
        DeckListActivityTest.assertLogsOut(activity, (NavigationView) activity.findViewById(R.id.nv));
    }

    @Test
    public void headerPhoneNumberOpensTheDialer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        HomePageActivity activity = home("header@example.com");
        // The header is a custom action bar view, and header_txt holds the tappable phone number.
        TextView header = activity.getSupportActionBar().getCustomView().findViewById(R.id.header_txt);
        tapLink(header);
        assertEquals("android.intent.action.DIAL tel:09000000000", describe(next(activity)));
        // The call is reported to the server off the main thread, so it is polled for.
        waitFor(() -> portal.saw("/log_visit.json", "page=Call Clicked"));
    }

    @Test
    public void storagePermissionExplained() {
        HomePageActivity activity = home("permission@example.com");
        // With true, the positive button must start SplashActivity and finish this screen.
        activity.explainPermission(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App will download files to your sdcard. You must give permission. Please click allow when asked",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("SplashActivity", describe(next(activity)));
        assertTrue(activity.isFinishing());

        activity = home("permission@example.com");
        // With false, the same button only finishes the screen: nothing new starts, so next
        // returns null.
        activity.explainPermission(false);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationOpensOnlyWebUrls() {
        user().edit().putString("email", "notif@example.com").commit();
        // A notification intent carries notif=1 and the url to open in a VIEW intent.
        Intent notif = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)
                .putExtra("notif", "1").putExtra("url", "https://www.exam-portal.example/news");
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, notif).setup();
        assertEquals("android.intent.action.VIEW https://www.exam-portal.example/news", describe(next(controller.get())));
        // Later notifications go through newIntent to the activity that is already running; an ftp
        // url must start nothing.
        controller.newIntent(new Intent().putExtra("notif", "1").putExtra("url", "ftp://files.example/a"));
        assertNull(next(controller.get()));
        // The scheme check ignores case: an upper-case HTTP url is still opened, unchanged.
        controller.newIntent(new Intent().putExtra("notif", "1").putExtra("url", "HTTP://files.example/a"));
        assertEquals("android.intent.action.VIEW HTTP://files.example/a", describe(next(controller.get())));
    }

    @Test
    public void backAsksBeforeClosing() {
        HomePageActivity activity = home("back@example.com");
        // Back opens a confirm dialog. The negative button keeps the screen open, and only the
        // positive button finishes it.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you want to close this app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void precheckStoresWhatTheServerKnows() throws Exception {
        // Both customer checks are answered true for this email only.
        portal.answer("users/is_customer.json", "email=coupon@example.com", "{\"customer\":true}");
        portal.answer("users/is_store_customer.json", "email=coupon@example.com", "{\"customer\":true}");
        // is_customer is static, so it is set to 0 first; this shows that the true answer raises
        // it to 1.
        MyApplication.is_customer = 0;
        home("coupon@example.com");
        // All three keys are written when their requests return, so the test waits for each one.
        // The coupon slot ends up with the same values the DeckListActivityTest coupon test stores
        // by hand.
        waitFor(() -> user().contains("is_customer") && user().contains("is_gallatia_customer") && user().contains("coupon_code0"));
        assertEquals(1, user().getInt("is_customer", -1));
        assertEquals(1, user().getInt("is_gallatia_customer", -1));
        assertEquals("SAVE500 500 48", user().getString("coupon_code0", "") + " " + user().getInt("coupon_amount0", 0)
                + " " + user().getInt("coupon_expiry0", 0));
        assertEquals(1, MyApplication.is_customer);

        // Preferences are cleared, and an email with no registered answers is used, so both flags
        // must be stored as 0.
        user().edit().clear().commit();
        MyApplication.is_customer = 7;
        home("plain@example.com");
        waitFor(() -> user().contains("is_customer") && user().contains("is_gallatia_customer") && portal.saw("/my_coupons.json?em=plain"));
        assertEquals(0, user().getInt("is_customer", -1));
        assertEquals(0, user().getInt("is_gallatia_customer", -1));
        // A negative answer leaves the static is_customer at its previous 7; it never resets it.
        assertEquals(7, MyApplication.is_customer);
    }

    @Test
    public void freeVideosDownloadedStoredAndShown() throws Exception {
        HomePageActivity activity = home("videos@example.com");
        RecyclerView videos = activity.findViewById(R.id.free_videos);
        // The three rows correspond to the three arrays stored under free_videos_0 to
        // free_videos_2.
        waitFor(() -> videos.getAdapter() != null && videos.getChildCount() == 3);
        // The feed request must carry exam_id and the user's email.
        assertTrue(portal.saw("/annoucements.json?exam_id=9&em=videos@example.com"));
        // Each row's source is kept as JSON in the preferences: index 0 holds announcement
        // objects, index 1 image urls and index 2 story objects.
        assertEquals("New syllabus explained", new JSONArray(user().getString("free_videos_0", "")).getJSONObject(1).getString("title"));
        assertEquals(SITE + "thoughts/3.png", new JSONArray(user().getString("free_videos_1", "")).getString(2));
        assertEquals("How I cleared CS Executive", new JSONArray(user().getString("free_videos_2", "")).getJSONObject(0).getString("title"));
        // The download time is stored through MyApplication.sdf and must fall within the last
        // minute.
        assertTrue(MyApplication.sdf.parse(user().getString("last_fvideos_downloaded_at", "")).getTime() > System.currentTimeMillis() - 60000);
        assertEquals(Arrays.asList("Important ICSI announcments for you", "Exam form dates announced", "New syllabus explained",
                "Thought of the day", "", "Unlocks in 1 day(s)", "Success Ki Baat with Prof. Arun today", "How I cleared CS Executive"), texts(videos));
        ((ViewGroup) ((ViewGroup) videos.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // The first entry of the first row, reached through that row's second child, opens its
        // video link in a VIEW intent.
        assertEquals("android.intent.action.VIEW https://youtu.be/examdates", describe(next(activity)));
    }

    @Test
    public void storedVideosShownWithinTenHours() throws Exception {
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        // A download time one hour ago makes the screen use the stored arrays. free_videos_0 is
        // not JSON, so its row shows only its heading; free_videos_1 gives three images and
        // free_videos_2 one story.
        user().edit().putString("last_fvideos_downloaded_at", MyApplication.sdf.format(new Date(System.currentTimeMillis() - 3600000L)))
                .putString("free_videos_0", "not json")
                .putString("free_videos_1", "[\"https://img.example/1.png\",\"https://img.example/2.png\",\"https://img.example/3.png\"]")
                .putInt("1_tindex", 0).putString("1_on_date", MyApplication.sdf.format(yesterday))
                .putString("free_videos_2", "[{\"title\":\"Stored story\",\"video\":\"https://v.example/s\"}]").commit();
        HomePageActivity activity = home("stored@example.com");
        RecyclerView videos = activity.findViewById(R.id.free_videos);
        waitFor(() -> videos.getChildCount() == 3);
        assertEquals(Arrays.asList("Important ICSI announcments for you", "Thought of the day", "", "Unlocks in 1 day(s)",
                "Success Ki Baat with Prof. Arun today", "Stored story"), texts(videos));
        // The thought index moves from 0 to 1, because its stored date is a day old.
        assertEquals(1, user().getInt("1_tindex", -1));
        // No announcements request for this email shows the feed was not downloaded again.
        assertFalse(portal.saw("stored@example.com", "/annoucements.json"));
    }

    @Test
    public void openingHomeTellsTheServer() throws Exception {
        home("visit@example.com");
        // One opening logs the visit and sends the referral and FCM token requests, each with the
        // email.
        waitFor(() -> portal.saw("/log_visit.json?em=visit@example.com&page=Visited Home&at=")
                && portal.saw("/users/referral.json?em=visit@example.com")
                && portal.saw("/users/fcm_token.json?em=visit@example.com&token="));
        home("visit@example.com");
        // A second opening logs a second visit, while the referral request is still sent only once
        // in total.
        waitFor(() -> portal.requests.stream().filter(r -> r.contains("page=Visited Home&at=") && r.contains("visit@")).count() == 2);
        assertEquals(1, portal.requests.stream().filter(r -> r.startsWith("/users/referral.json?em=visit@")).count());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        user().edit().putString("email", "feedback@example.com").commit();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting empty input only shows a toast and keeps the screen open.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.input)).setText("More mock tests please");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The text reaches portal in msg, and exactly one feedback request is sent.
        waitFor(() -> portal.saw("/feedback.json?em=feedback@example.com&msg=More mock tests please"));
        assertEquals(1, portal.requests.stream().filter(r -> r.startsWith("/feedback.json?em=feedback@")).count());
    }

    @Test
    public void sliderShowsTheExamPage() {
        HomePageActivity activity = home("slider@example.com");
        // The slider WebView loads the site's slider page for exam_id 4 during setup, with no
        // waiting.
        assertEquals(SITE + "slider?exam_id=4", shadowOf((WebView) activity.findViewById(R.id.slider_web)).getLastLoadedUrl());
    }
}
