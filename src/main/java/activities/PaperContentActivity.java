/*
 * Lists the lessons of one course by asking the server with the course_id extra (0 when absent)
 * and the stored email, then opens a tapped lesson's url in WebActivity.
 */
package activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;

/** The lessons of the "course_id" extra; a tap opens a lesson's page. */
public class PaperContentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = "course_contents.json?course_id=" + getIntent().getIntExtra("course_id", 0)
                + "&em=" + Uri.encode(MyApplication.getEmail(this));
        setContentView(MyApplication.json_list(this, path, new MyApplication.OnRowTap() {
            @Override
            public void onTap(JSONObject row) throws Exception {
                Intent intent = new Intent(PaperContentActivity.this, WebActivity.class);
                // A row without url throws here; json_list catches the exception, so nothing
                // opens.
                intent.putExtra("url", row.getString("url"));
                startActivity(intent);
            }
        }, "title"));
    }
}
