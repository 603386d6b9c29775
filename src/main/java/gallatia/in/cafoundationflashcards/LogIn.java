/*
 * Collects an email in the shared text form, saves it under email in the user prefs that the rest
 * of the app reads through MyApplication.getEmail, and opens HomePageActivity.
 */
package gallatia.in.cafoundationflashcards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import csprofessional.app.R;

/** Asks for the email, stores it in the "user" prefs and goes home. */
public class LogIn extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_form);
        final EditText email = findViewById(R.id.input);
        email.setHint("Email");
        Button submit = findViewById(R.id.submit);
        submit.setText("LOG IN");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = email.getText().toString().trim();
                // Only emptiness is checked; any non-blank text is accepted as the email.
                if (text.isEmpty()) {
                    Toast.makeText(LogIn.this, "Please enter your email", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously, so the email is stored before the home screen, or
                // SplashActivity on the next launch, reads it.
                getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("email", text).commit();
                startActivity(new Intent(LogIn.this, HomePageActivity.class));
                // Finishing removes the login screen from the back stack.
                finish();
            }
        });
    }
}
