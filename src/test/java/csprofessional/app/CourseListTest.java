/*
 * Tests the course-list screens: PaperListActivity for my_classes and free_classes,
 * BuyCourseListActivity reached from DeckListActivity, PaperContentActivity's lessons, the file
 * picker leading to VideoPlayerActivity, and the exam chooser of CourseListAdapter. Each test
 * stores an email in the "user" preferences before building a screen, and the requests portal sees
 * then carry that email. courses polls until the RecyclerView holds the expected rows, because
 * they appear only after a server round trip. Intents captured with next are used to build the
 * following screen, so a test follows the same path a user would.
 */
package csprofessional.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MyApplication;
import activities.PaperContentActivity;
import activities.PaperListActivity;
import activities.VideoPlayerActivity;

import adapters.CourseListAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.angads25.filepicker.model.FileListItem;

import gallatia.in.cafoundationflashcards.DeckListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CourseListTest extends AppTest {
    /**
     * One course in the JSON array form the list screens receive. Its fields show up in the rows:
     * the title upper-cased, the description, and c_price and c_mrp as the Rs. amounts in the buy
     * list.
     */
    static final String COURSE = "[{\"course_id\":1,\"course_title\":\"Company Law\",\"course_description\":\"All chapters with notes\","
            + "\"thumb_url\":\"https://www.exam-portal.example/thumbs/1.png\",\"c_price\":4999,\"c_mrp\":7999}]";

    static RecyclerView courses(Activity activity, int count) throws Exception {
        // Takes the first child of the content root as the list, so the layout must have the
        // RecyclerView at its top.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The count must match exactly. With count 0 this returns as soon as an adapter is set and
        // no rows are laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    static PaperListActivity list(String email, String page_type) {
        // commit writes synchronously, so the activity built on the next line already reads this
        // email.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("email", email).commit();
        // setup runs the lifecycle up to resumed, so the screen has started loading before courses
        // polls.
        return Robolectric.buildActivity(PaperListActivity.class, new Intent().putExtra("page_type", page_type)).setup().get();
    }

    @Test
    public void myClassesOpenTheirLessons() throws Exception {
        portal.answer("my_courses.json", "em=owner@example.com", COURSE);
        PaperListActivity activity = list("owner@example.com", "my_classes");
        View row = courses(activity, 1).getChildAt(0);
        // The title appears upper-cased, although COURSE holds it in title case.
        assertEquals(Arrays.asList("COMPANY LAW", "All chapters with notes", "WATCH NOW"), texts(row));
        assertTrue(((ImageView) row.findViewById(R.id.thumb)).getDrawable() != null);
        row.findViewById(R.id.watch_now).performClick();
        Intent contents = next(activity);
        // The content intent carries course_id from COURSE and passes page_type on unchanged.
        assertEquals("PaperContentActivity course_id=1 page_type=my_classes", describe(contents));

        PaperContentActivity lessons = Robolectric.buildActivity(PaperContentActivity.class, contents).setup().get();
        ListView list = (ListView) ((ViewGroup) lessons.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null);
        // The shadow ListView does not create row views by itself; populateItems makes them so
        // texts can read the lessons.
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("Lesson 1: Incorporation", "Lesson 2: Share capital"), texts(list));
        // A null view is enough here: position 1, the second lesson, goes straight to the list's
        // item-click listener.
        list.performItemClick(null, 1, 1);
        assertEquals("WebActivity url=https://www.exam-portal.example/lessons/1/2", describe(next(lessons)));

        // For an email with no registered answer the list shows zero rows, and the request log
        // confirms the screen still asked for that email's courses.
        courses(list("nothing@example.com", "my_classes"), 0);
        assertTrue(portal.saw("/my_courses.json?em=nothing@example.com"));
    }

    @Test
    public void freeClassesListed() throws Exception {
        assertEquals("FREE ORIENTATION CLASS", texts(courses(list("free@example.com", "free_classes"), 1)).get(0));
    }

    @Test
    public void buyClassesShowPricesAndSell() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("email", "buyer@example.com").commit();
        DeckListActivity deck = Robolectric.buildActivity(DeckListActivity.class, new Intent().putExtra("show_type", "about")).setup().get();
        // show_course is called directly. It starts BuyCourseListActivity with is_pro=0, and that
        // intent is then replayed to build the buy screen.
        deck.show_course();
        Intent buy = next(deck);
        assertEquals("BuyCourseListActivity is_pro=0", describe(buy));
        Activity activity = Robolectric.buildActivity(activities.BuyCourseListActivity.class, buy).setup().get();
        // Waits for two rows; only the first is checked field by field.
        RecyclerView list = courses(activity, 2);
        View row = list.getChildAt(0);
        assertEquals(Arrays.asList("COMPANY LAW", "All chapters with notes", "Rs. 4999", "Rs. 7999", "VIEW CONTENT", "BUY NOW"), texts(row));
        // texts sees only the string, so the strike-through on the MRP is checked through the
        // paint flags.
        assertTrue((((TextView) row.findViewById(R.id.mrp)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        row.findViewById(R.id.order_now).performClick();
        // The url ends with MyApplication.CURRENT_LANG, read at run time, so the assertion holds
        // whatever language is current.
        assertEquals("WebActivity url=https://www.courses.example/best_courses/9/buy_from_app?oc_id=1&em=buyer@example.com&lang="
                + MyApplication.CURRENT_LANG, describe(next(activity)));
        row.findViewById(R.id.watch_now).performClick();
        // View Content on the first row and on the second row shows two different messages;
        // getLatestAlertDialog returns the dialog just shown.
        assertEquals("To Unlock The Classes Call 09000000000.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        list.getChildAt(1).findViewById(R.id.watch_now).performClick();
        assertEquals("Please check contents of individual subjects below.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chosenLessonFilePlays() throws Exception {
        // Both files are made under /mnt, which the picker must list. The .enc file must be
        // offered and the .txt file must not.
        File lesson = File.createTempFile("lesson", ".enc", new File("/mnt"));
        File other = File.createTempFile("notes", ".txt", new File("/mnt"));
        try {
            // Read permission is granted up front, so the picker can list files without asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            PaperListActivity activity = list("viewer@example.com", "free_classes");
            ((CourseListAdapter) courses(activity, 1).getAdapter()).show_dialog();
            // show_dialog makes the picker the newest dialog, and its list is found by the picker
            // library's own view id.
            ListView files = ShadowDialog.getLatestDialog().findViewById(com.github.angads25.filepicker.R.id.fileList);
            ListAdapter shown = files.getAdapter();
            List<String> names = new ArrayList<>();
            // Names are read from the adapter's items, not from laid-out views.
            for (int i = 0; i < shown.getCount(); i++) names.add(((FileListItem) shown.getItem(i)).getFilename());
            assertTrue(names.contains(lesson.getName()));
            assertTrue(!names.contains(other.getName()));
            int at = names.indexOf(lesson.getName());
            // Unlike the other item clicks here, a row view built by the adapter is passed
            // together with the position.
            files.performItemClick(shown.getView(at, null, files), at, at);
            // click idles the looper, so the work posted by the select button, including starting
            // the player, has run before next looks.
            click(ShadowDialog.getLatestDialog().findViewById(com.github.angads25.filepicker.R.id.select));
            Intent play = next(activity);
            // The path travels encrypted as fp with the key fk; rand_decrypt with both must give
            // back the chosen file's absolute path.
            assertEquals(lesson.getAbsolutePath(), MyApplication.rand_decrypt(play.getStringExtra("fp"), play.getStringExtra("fk")));
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
            VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
            // The player gives that decrypted path to its VideoView, the first child of the
            // content root.
            assertEquals(lesson.getAbsolutePath(), shadowOf(video).getVideoPath());
        } finally {
            // Deleting in finally keeps the files out of later pickers even when an assertion
            // fails.
            lesson.delete();
            other.delete();
        }
    }

    @Test
    public void examChooserOpensTheLanguagesCourse() throws Exception {
        PaperListActivity activity = list("chooser@example.com", "free_classes");
        CourseListAdapter adapter = (CourseListAdapter) courses(activity, 1).getAdapter();
        // Choice 0 must lead to product 11 and choice 1 to product 22, the second and third
        // arguments of show_exam_chooser, each sent with the email from the user preferences.
        String[] expected = {"product_id=11&em=chooser@example.com", "product_id=22&em=chooser@example.com"};
        for (int language = 0; language < 2; language++) {
            // The chooser is shown again in each round, so every pick acts on a newly shown
            // dialog.
            adapter.show_exam_chooser("CS", 11, 22);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, language, language);
            assertEquals("WebActivity url=https://www.courses.example/buy_course?" + expected[language], describe(next(activity)));
        }
    }
}
