/*
 * Sends the stored email and the current Firebase instance token to the course server, both
 * URL-encoded and fire-and-forget; callers decide when to run it.
 */
package gallatia.in.notifications;

import activities.MyApplication;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

/** Keeps the course server told of this install's push token. */
public class FireIDService {
    public static void sendRegistrationToServer(Context context) {
        MyApplication.send(context, "users/fcm_token.json?em=" + Uri.encode(MyApplication.getEmail(context))
                + "&token=" + Uri.encode(FirebaseInstanceId.getInstance().getToken()));
    }
}
