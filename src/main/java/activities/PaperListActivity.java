/*
 * Fetches a JSON array of courses, turns each object into an OnlineCourse and shows them in a
 * vertical RecyclerView through CourseListAdapter. Subclasses such as BuyCourseListActivity change
 * only page_type and path, which onCreate calls, so the fetching and row building stay shared.
 */
package activities;

import adapters.CourseListAdapter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;

import csprofessional.app.R;

import java.util.ArrayList;

import models.OnlineCourse;

import org.json.JSONArray;
import org.json.JSONObject;

/** The courses of page_type: my_classes (the user's own) or free_classes. */
public class PaperListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);
        MyApplication.fetch(this, path(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray rows) {
                ArrayList<OnlineCourse> courses = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject c = rows.optJSONObject(i);
                    // Missing numbers read as 0 and missing strings as empty text, so a partial
                    // object still yields a course.
                    courses.add(new OnlineCourse(c.optInt("course_id"), c.optString("course_title"), c.optString("course_description"),
                            c.optString("thumb_url"), c.optInt("c_price"), c.optInt("c_mrp")));
                }
                // page_type is passed on so the adapter can tell which list it is showing.
                list.setAdapter(new CourseListAdapter(courses, R.layout.course_row, PaperListActivity.this, page_type()));
            }
        });
    }

    protected String page_type() {
        return getIntent().getStringExtra("page_type");
    }

    protected String path() {
        // Any page_type other than my_classes, including a missing extra, gets the free list; only
        // my_classes sends the email.
        if ("my_classes".equals(page_type())) {
            return "my_courses.json?em=" + Uri.encode(MyApplication.getEmail(this));
        }
        return "free_courses.json";
    }
}
