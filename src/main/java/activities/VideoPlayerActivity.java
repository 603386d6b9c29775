/*
 * Decrypts the file path from the fp extra with the fk key through MyApplication.rand_decrypt and
 * plays it in a full-screen VideoView with playback controls.
 */
package activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the lesson file whose path comes encrypted in "fp" with the key "fk". */
public class VideoPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        try {
            // Any failure, such as a missing extra or a wrong key, closes the screen before
            // playback starts.
            video.setVideoPath(MyApplication.rand_decrypt(getIntent().getStringExtra("fp"), getIntent().getStringExtra("fk")));
        } catch (Exception e) {
            finish();
            return;
        }
        video.setMediaController(new MediaController(this));
        video.start();
    }
}
