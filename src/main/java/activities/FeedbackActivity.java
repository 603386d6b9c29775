/*
 * Reads a message from the shared text form and sends it, with the stored email, to the course
 * server without waiting for an answer. An empty or blank message only shows a prompt.
 */
package activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import csprofessional.app.R;

/** Sends the user's message to the course server. */
public class FeedbackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_form);
        final EditText message = findViewById(R.id.input);
        message.setHint("Your feedback");
        Button send = findViewById(R.id.submit);
        send.setText("SEND");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty.
                String text = message.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "Please write your feedback", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are URL-encoded so spaces, ampersands or plus signs in the message
                // can't break the query. The request is fire-and-forget, so the thanks below shows
                // and the screen closes whether or not sending succeeds.
                MyApplication.send(FeedbackActivity.this, "feedback.json?em=" + Uri.encode(MyApplication.getEmail(FeedbackActivity.this))
                        + "&msg=" + Uri.encode(text));
                Toast.makeText(FeedbackActivity.this, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
