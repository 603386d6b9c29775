/*
 * Holds process-wide static state and the helpers every screen uses: the stored email,
 * fire-and-forget and JSON-array requests to the course server through the shared Volley queue, a
 * generic JSON-backed list, AES helpers and the discount coupon. Every server call builds a path
 * relative to SERVER and goes through RequestQueueSingleton. The coupon lives in current_coupon,
 * which set_discount_coupon rebuilds from the "user" prefs and show_discount_popup reads, so the
 * popup needs an earlier call that found a live coupon.
 */
package activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import models.Coupon;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App-wide state and the helpers that every screen shares: the stored user, the course server and
 * the discount coupon.
 */
public class MyApplication extends Application {
    public static final String SERVER = "https://www.exam-portal.example/";
    /**
     * One shared formatter gives visit times in a fixed Locale.US pattern whatever the device
     * language.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static String CURRENT_LANG = "en";
    public static int is_customer = 0;
    public static boolean is_downloaded = false;
    // Read by HomePageActivity.setup_slider; nothing fills it.
    public static String banners;
    public static Coupon current_coupon;

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the "en" default with the device language each time the process starts.
        CURRENT_LANG = Locale.getDefault().getLanguage();
    }

    public static String getEmail(Context context) {
        // Falls back to "na" when nothing is stored, so server requests carry that text rather
        // than null.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na");
    }

    /** AES with a key made from the given string; the result is Base64 text. */
    public static String rand_encrypt(String text, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not Base64 or the padding does not check out; VideoPlayerActivity
     * treats any such exception as failure.
     */
    public static String rand_decrypt(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    /**
     * The key string is hashed with SHA-256 and cut to its first 16 bytes, giving an AES-128 key.
     * The same string always yields the same key, so rand_decrypt only undoes rand_encrypt when
     * given the same key string.
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] aes_key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aes_key, "AES"));
        return cipher;
    }

    /** Sends a GET to the course server and ignores its answer. */
    public static void send(Context context, String path) {
        // With both listeners null, the caller sees neither the answer nor an error.
        RequestQueueSingleton.getInstance(context).getRequestQueue().add(new StringRequest(SERVER + path, null, null));
    }

    public static void log_visit(Context context, String page, Date at) {
        // Email, page and time are each URL-encoded; the time comes from sdf, so it is local time
        // to the second.
        send(context, "log_visit.json?em=" + Uri.encode(getEmail(context)) + "&page=" + Uri.encode(page)
                + "&at=" + Uri.encode(sdf.format(at)));
    }

    /** Tells the server of this install once; a flag in the "user" prefs remembers it was sent. */
    public static void send_referral(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        if (pref.getBoolean("referral_sent", false)) return;
        send(context, "users/referral.json?em=" + Uri.encode(getEmail(context)));
        // The flag is written as soon as the request is queued, not when the server answers, so
        // every later call returns at the check above whatever the server did.
        pref.edit().putBoolean("referral_sent", true).commit();
    }

    /**
     * Makes the coupon in slot 0 current. Its clock starts when its code is first seen here, or now
     * when renew is set, and it expires coupon_expiry0 hours later; an expired coupon is dropped.
     */
    public static void set_discount_coupon(Context context, boolean renew) {
        SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String code = pref.getString("coupon_code0", null);
        // Cleared first so that every early return, and an expired coupon, leave no current
        // coupon.
        current_coupon = null;
        if (code == null) return;
        long started = pref.getLong("coupon_started_at0", 0);
        // A new code in slot 0 restarts the clock and is remembered in coupon_started_code0, so
        // later calls with the same code keep the first start time.
        if (renew || !code.equals(pref.getString("coupon_started_code0", null))) {
            started = System.currentTimeMillis();
            pref.edit().putString("coupon_started_code0", code).putLong("coupon_started_at0", started).commit();
        }
        // The hours are multiplied as a long, because 600 hours is 2,160,000,000 ms, past the int
        // range. Example: a start at T with coupon_expiry0 = 48 gives T + 172,800,000 ms. A
        // missing expiry reads as 0, so the coupon ends at its start and is dropped.
        Date expiry = new Date(started + pref.getInt("coupon_expiry0", 0) * 3600000L);
        if (expiry.after(new Date())) {
            current_coupon = new Coupon(code, pref.getInt("coupon_amount0", 0), expiry);
        }
    }

    public static void show_discount_popup(Activity activity) {
        // Needs current_coupon to be set, so call it only after set_discount_coupon has found a
        // live coupon. The OK button only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Discount for you")
                .setMessage("Use code " + current_coupon.getCode() + " to get Rs. " + current_coupon.getAmount() + " off.")
                .setPositiveButton("OK", null)
                .show();
    }

    /** Fetches the JSON array at path on the course server and hands it to answer. */
    public static void fetch(Context context, String path, Response.Listener<JSONArray> answer) {
        // answer runs only when a parsed array arrives; with no error listener, a failed request
        // calls nothing.
        RequestQueueSingleton.getInstance(context).getRequestQueue().add(new JsonArrayRequest(SERVER + path, answer, null));
    }

    /** What a tap on a row of json_list does with that row's object. */
    public interface OnRowTap {
        /**
         * May throw; json_list catches and prints the exception so one bad row doesn't crash the
         * screen.
         */
        void onTap(JSONObject row) throws Exception;
    }

    /**
     * A list of the objects in the JSON array at path on the course server, each row showing the
     * named fields one per line. tap may be null.
     */
    public static ListView json_list(final Context context, String path, final OnRowTap tap, final String... fields) {
        // The list is returned empty at once and fills in when the response arrives.
        final ListView list = new ListView(context);
        fetch(context, path, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray rows) {
                ArrayList<String> texts = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    StringBuilder text = new StringBuilder();
                    for (String field : fields) {
                        // Each row is the listed fields joined by line breaks: fields name and
                        // review on {"name":"A","review":"Good"} give A, a newline, then Good. A
                        // missing field reads as empty text.
                        text.append(text.length() == 0 ? "" : "\n").append(rows.optJSONObject(i).optString(field));
                    }
                    texts.add(text.toString());
                }
                // Row texts are built in array order, so an adapter position is also the index
                // into rows that the tap handler below uses.
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
                // Without a tap handler the rows are not clickable.
                if (tap == null) return;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                        try {
                            tap.onTap(rows.getJSONObject(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return list;
    }
}
