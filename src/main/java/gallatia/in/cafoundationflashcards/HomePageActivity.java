/*
 * Runs the app's home screen. On creation it queues three account checks, loads a banner page into
 * a WebView, and wires the tiles and drawer items to start other screens. Each of those screens
 * receives its target through an extra. It also builds a list of free-video sections, either from
 * three HTTP downloads in LoadVideos or, within 10 hours of the last full download, from copies
 * cached in the "user" preferences. Both paths go through parse_resp, which appends to the shared
 * sections list and advances a per-section daily index kept in preferences; setup_videos then
 * binds that list. An http or https URL in a notification extra is opened in a browser, both on
 * creation and in onNewIntent.
 */
package gallatia.in.cafoundationflashcards;

import activities.FeedbackActivity;
import activities.MyApplication;
import activities.PaperListActivity;
import activities.RequestQueueSingleton;
import activities.WebActivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import gallatia.in.notifications.FireIDService;
import gallatia.in.studymaterials.ICAIstudyMaterialFragment;
import gallatia.in.videoclasses.RecyclerViewDataAdapter;
import gallatia.in.videoclasses.VideoClassesTypeFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import csprofessional.app.R;

import fragments.FreeVideoSection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import models.FreeVideo;

import org.json.JSONArray;
import org.json.JSONObject;

import tellh.com.recyclertreeview_lib.TreeViewAdapter;

public class HomePageActivity extends AppCompatActivity {
    HashMap<String, Integer> Hash_file_maps;
    RecyclerView free_videos;
    TreeViewAdapter adapter;
    WebView webView;
    View cvStudyMaterial;
    View cvQuiz;
    View cvFlashcard,
            cvVideoClasses, chat, my_courses, question_papers, articles, buy_classes, free_classes, rtps, mtps, youtube, telegram, discussion, feedback;
    /**
     * Progress dialog created and shown by LoadVideos.onPreExecute and dismissed in its
     * onPostExecute; it is null until the first download starts.
     */
    ProgressDialog pd;
    /**
     * Banner strings parsed by setup_slider; each call replaces this with a new list.
     */
    ArrayList<String> images;
    /**
     * Set in the drawer's default case only when the created fragment is one of the two fragment
     * types checked there.
     */
    Fragment sf;
    TextView chat_text;
    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mToggle;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Ordered free-video sections, one per parse_resp call. In the download path they are appended
     * on LoadVideos' background thread and read on the main thread only in onPostExecute.
     */
    ArrayList<FreeVideoSection> sections = new ArrayList<>();

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Setup order matters in places. The action bar options are replaced before home-as-up is
     * enabled, and the drawer toggle is registered before syncState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Only queues network requests; their results arrive later and only write preferences and
        // MyApplication.is_customer, so nothing below waits on them.
        precheck();
        MyApplication.set_discount_coupon(getApplicationContext(), false);
        NavigationView nvDrawer = findViewById(R.id.nv);
        mDrawerlayout = findViewById(R.id.drawer);
        mToggle = new ActionBarDrawerToggle(this, mDrawerlayout, R.string.open, R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions with one flag clears all other display flags, which is why home-as-up
        // is enabled again further down, after this call.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the centred layout comes from the LayoutParams passed to
        // setCustomView.
        View v = inflater.inflate(R.layout.header_text, null);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        webView = findViewById(R.id.slider_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        // Lollipop and up get hardware layers plus the mixed-content mode, which needs API 21.
        // KitKat gets only the hardware layer, and older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and up this first load bypasses the cache; the connectivity check below
            // then sets another cache mode and loads the same page again.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.loadUrl("https://www.exam-portal.example/slider?exam_id=4");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no network at all, so it is checked before
        // isConnected.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            String url = "https://www.exam-portal.example/slider?exam_id=4";
            webView.loadUrl(url);
            Log.d("Kiran", "Loading Default");
        } else {
            Log.d("Kiran", "Loading cache");
            // Offline, LOAD_CACHE_ELSE_NETWORK lets a copy cached by an earlier online load be
            // shown.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            String url = "https://www.exam-portal.example/slider?exam_id=4";
            webView.loadUrl(url);
        }
        // The header text sits in the custom action-bar view inflated above, so it is looked up on
        // v, not on the activity.
        TextView txtView = v.findViewById(R.id.header_txt);
        txtView.setMovementMethod(BetterLinkMovementMethod.newInstance());
        // Phone numbers become tel: links here, and those links are what the click listener below
        // receives.
        Linkify.addLinks(txtView, Linkify.PHONE_NUMBERS);
        BetterLinkMovementMethod.linkifyHtml(txtView).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                // Only tel: links are logged and sent to the dialer, and that click is consumed.
                // Other links go to the default handling.
                if (url.startsWith("tel:")) {
                    MyApplication.log_visit(HomePageActivity.this,"Call Clicked",new Date());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                    return true;
                }
                return false;
            }
        });

        // Logged on each creation of this screen, including recreation after the home drawer item.
        MyApplication.log_visit(this, "Visited Home", new Date());
        MyApplication.send_referral(this);
        // On Honeycomb and up, execute() uses a serial executor, so the thread pool keeps this
        // token upload from waiting behind LoadVideos, which is started with execute().
        SyncToken st = new SyncToken();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            st.execute();
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawerContent(nvDrawer);
        // These views must exist in the layout; each one gets a click listener below.
        cvFlashcard = findViewById(R.id.ca_flashcard);
        cvVideoClasses = findViewById(R.id.video_classes);
        cvStudyMaterial = findViewById(R.id.study_material);
        my_courses = findViewById(R.id.my_courses);
        question_papers = findViewById(R.id.pyp);
        buy_classes = findViewById(R.id.buy_classes);
        free_classes = findViewById(R.id.free_classes);
        feedback = findViewById(R.id.feedback);
        articles = findViewById(R.id.articles);
        youtube = findViewById(R.id.youtube);
        telegram = findViewById(R.id.telegram);
        discussion = findViewById(R.id.discussion);
        free_videos = findViewById(R.id.free_videos);

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomePageActivity.this, FeedbackActivity.class);
                startActivity(i);
            }
        });
        // setPackage limits the first intent to the YouTube app. If that app is missing,
        // ActivityNotFoundException leads to the same URL with no package, for any app that
        // handles it.
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.google.android.youtube");
                    String url = "https://www.youtube.com/examportal";
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    String url = "https://www.youtube.com/examportal";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

            }
        });
        // No package is set, so the system picks whichever installed app handles the link.
        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://t.me/example_cs_channel";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        // WebActivity gets the page to show through the "url" extra; the discussion and buy tiles
        // use the same pattern.
        articles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(HomePageActivity.this, WebActivity.class);
                mainIntent.putExtra("url",
                        "https://www.exam-portal.example/important_articles?exam_id=4");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });


        // Opens the same list as the drawer's imp_files item, with the same extra.
        cvVideoClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(HomePageActivity.this, DeckListActivity.class);
                mainIntent.putExtra("show_type", "imp_files");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });
        discussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(HomePageActivity.this, WebActivity.class);
                mainIntent.putExtra("url",
                        "https://www.exam-portal.example/forum/answers/category/cs-professional");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });

        // DeckListActivity screens are told what to show through "show_type", while
        // PaperListActivity screens below use "page_type".
        cvStudyMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(HomePageActivity.this, DeckListActivity.class);
                mainIntent.putExtra("show_type","studymat");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });


        my_courses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(HomePageActivity.this, PaperListActivity.class);
                mainIntent.putExtra("page_type", "my_classes");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });

        buy_classes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent mainIntent = new Intent(HomePageActivity.this, WebActivity.class);
                mainIntent.putExtra("url",
                        "https://www.exam-portal.example/best-cs-professional-online-classes-video-lectures-coaching");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });

        free_classes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(HomePageActivity.this, PaperListActivity.class);
                mainIntent.putExtra("page_type", "free_classes");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });

        question_papers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(HomePageActivity.this, DeckListActivity.class);
                mainIntent.putExtra("show_type", "question_papers");
                HomePageActivity.this.startActivity(mainIntent);
            }
        });


        // The timestamp is written only by LoadVideos after every section downloads. A missing or
        // unparsable value leaves last_downloaded null, which forces a download.
        SharedPreferences pref = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String last_downloaded_at = pref.getString("last_fvideos_downloaded_at", null);
        Date last_downloaded = null;
        if (last_downloaded_at != null) {
            try {
                last_downloaded = MyApplication.sdf.parse(last_downloaded_at);
            } catch (Exception e) {
            }

        }
        // Example: with a stored time of 08:00, a start at 17:59 is 35,940,000 ms later and reuses
        // the cache. A start at 18:01 is 36,060,000 ms later and downloads again.
        Date currentDate = new Date();
        // Cached free-video lists are reused for up to 10 hours
        if (last_downloaded == null || (currentDate.getTime() - last_downloaded.getTime() > 36000000)) {

            // In this path parse_resp runs inside doInBackground and setup_videos runs in
            // onPostExecute, so the list is bound only after all three requests finish or fail.
            new LoadVideos().execute();
        } else {
            // Three indexes, matching the three download URLs. A missing key yields "", which is
            // not a JSON array, so that section is added with only a title.
            for (int i = 0; i < 3; i++) {
                String resp = pref.getString("free_videos_" + i, "");
                parse_resp(resp, i);
            }
            setup_videos();
        }
        // Runs in both paths; it reads banners already held by MyApplication and makes no request.
        setup_slider();


        // Granting does nothing more. A denial that can still be asked again calls
        // explainPermission(true); a permanent denial calls explainPermission(false). When a
        // rationale is due, the request simply continues, so the system dialog is shown again with
        // no custom explanation.
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {

            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                if (response.isPermanentlyDenied()) {

                    explainPermission(false);
                } else {
                    explainPermission(true);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                token.continuePermissionRequest();
            }
        }).check();
        // Only an http or https URL opens a browser. A missing URL or any other scheme is ignored,
        // and the home screen stays as it is.
        if (getIntent().hasExtra("notif")) {

            if (isWebUrl(getIntent().getExtras().getString("url"))) {
                Log.d("Kiran url ", getIntent().getExtras().getString("url"));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().getString("url")));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        }


    }


    /**
     * Handles intents delivered to an existing instance. It does not call setIntent, so
     * getIntent() elsewhere still returns the intent that created the activity.
     */
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        if (i.hasExtra("notif")) {

            if (isWebUrl(i.getExtras().getString("url"))) {


                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(i.getExtras().getString("url")));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);


            }
        }
    }

    /**
     * Example: a string starting with "HTTPS:" passes, because the comparison ignores case.
     * "tel:123" fails on its scheme, and a bare word has no scheme, so getScheme returns null and
     * the check fails.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * restart true means the permission can still be requested. OK then relaunches SplashActivity
     * and finishes this screen so the request runs again. With false the user must change it in
     * system settings, so OK only finishes. The dialog cannot be cancelled, so OK is its only way
     * out.
     */
    public void explainPermission(final boolean restart) {
        String msg = "App will download files to your sdcard. You must give permission. Please visit 'settings' of your phone choose CS Professional App and give permission to storage!";
        if (restart) {
            msg = "App will download files to your sdcard. You must give permission. Please click allow when asked";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (restart) {
                    Toast.makeText(getApplicationContext(), "Please allow the permission", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(HomePageActivity.this, SplashActivity.class);
                    HomePageActivity.this.startActivity(i);
                    HomePageActivity.this.finish();
                } else {
                    HomePageActivity.this.finish();
                }
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Back always asks first. Yes finishes this activity only, while No or a tap outside
     * (cancelable) dismisses the dialog and stays. super is not called, so Back does nothing else
     * here.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Are you want to close this app?");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                HomePageActivity.this.finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Every selection closes the drawer before dispatching. Returning true marks the item as the
     * selected one.
     */
    private void setupDrawerContent(NavigationView nv) {

        nv.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        mDrawerlayout.closeDrawers();
                        selectedItemDrawer(item);
                        return true;
                    }

                });
    }

    /**
     * Most ids start another screen with the same extras as the matching home tile. Any id not
     * listed falls to the default case, which swaps a fragment into the flcontent container.
     */
    public void selectedItemDrawer(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.buy_courses:
                Intent buyIntent = new Intent(HomePageActivity.this, WebActivity.class);
                buyIntent.putExtra("url",
                        "https://www.exam-portal.example/best-cs-professional-online-classes-video-lectures-coaching");
                HomePageActivity.this.startActivity(buyIntent);
                break;
            case R.id.about:
                Intent aboutIntent = new Intent(HomePageActivity.this, DeckListActivity.class);
                aboutIntent.putExtra("show_type", "about");
                HomePageActivity.this.startActivity(aboutIntent);
                break;
            case R.id.logout:

                // commit writes synchronously, so both preference files are empty on disk before
                // the database is deleted and LogIn starts.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("app_prefs", MODE_PRIVATE).edit();
                editor2.clear();
                editor2.commit();
                Toast.makeText(getApplicationContext(), "Logged out!", Toast.LENGTH_SHORT).show();
                // Removes the local "flash_cards" database together with the cleared preferences.
                getApplicationContext().deleteDatabase("flash_cards");
                Intent login = new Intent(HomePageActivity.this, LogIn.class);
                // CLEAR_TASK drops every logged-in screen, so Back on the login screen returns to none.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
                HomePageActivity.this.finish();
                break;
            case R.id.home_l:
                // NEW_TASK with CLEAR_TOP removes any activities above an existing home instance
                // in the task.
                Intent home = new Intent(HomePageActivity.this, HomePageActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomePageActivity.this.startActivity(home);
                break;
            case R.id.study_material:
                Intent study_materials = new Intent(HomePageActivity.this, DeckListActivity.class);
                study_materials.putExtra("show_type", "studymat");
                HomePageActivity.this.startActivity(study_materials);
                break;
            case R.id.my_courses:

                Intent mainIntent = new Intent(HomePageActivity.this, PaperListActivity.class);
                mainIntent.putExtra("page_type", "my_classes");
                HomePageActivity.this.startActivity(mainIntent);
                break;
            case R.id.imp_files:
                Intent impFilesIntent = new Intent(HomePageActivity.this, DeckListActivity.class);
                impFilesIntent.putExtra("show_type", "imp_files");
                HomePageActivity.this.startActivity(impFilesIntent);
                break;


            case R.id.free_videos:
                Intent freeVideosIntent = new Intent(HomePageActivity.this, PaperListActivity.class);
                freeVideosIntent.putExtra("page_type", "free_classes");
                HomePageActivity.this.startActivity(freeVideosIntent);
                break;
            case R.id.qp:
                Intent questionPapersIntent = new Intent(HomePageActivity.this, DeckListActivity.class);
                questionPapersIntent.putExtra("show_type", "question_papers");
                HomePageActivity.this.startActivity(questionPapersIntent);
                break;
            case R.id.discussion:
                Intent discussionIntent = new Intent(HomePageActivity.this, WebActivity.class);
                discussionIntent.putExtra("url",
                        "https://www.exam-portal.example/forum/answers/category/cs-professional");
                HomePageActivity.this.startActivity(discussionIntent);
                break;
            case R.id.articles:
                Intent articlesIntent = new Intent(HomePageActivity.this, WebActivity.class);
                articlesIntent.putExtra("url",
                        "https://www.exam-portal.example/important_articles?exam_id=4");
                HomePageActivity.this.startActivity(articlesIntent);
                break;
            default:


                // Created by reflection. The item is then checked and its title becomes the screen
                // title.
                Fragment fragment = null;
                try {
                    fragment = DeckFragment.class.newInstance();
                    if (fragment instanceof ICAIstudyMaterialFragment) {

                        sf = fragment;

                    } else if (fragment instanceof VideoClassesTypeFragment) {
                        sf = fragment;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, fragment).commit();
                item.setChecked(true);
                setTitle(item.getTitle());


        }

    }


    /**
     * The toggle consumes the home/up tap and opens or closes the drawer; any other item goes to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter over the current sections list on every call. The second
     * setLayoutManager replaces the first with a vertical, non-reversed layout.
     */
    public void setup_videos() {
        free_videos.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        free_videos.setHasFixedSize(true);

        RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(sections, this);
        free_videos.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));


        free_videos.setAdapter(adapter);

    }

    /**
     * Builds one section from a JSON array string and appends it to sections. The index i picks
     * the title and the parser and also names the preference keys, so it must match the download
     * order in LoadVideos: 0 announcements, 1 thoughts, 2 success videos. Input that is not a JSON
     * array leaves size at 0 and adds a section that has only a title.
     */
    public void parse_resp(String resp, int i) {

        Log.d("KIRAN ", "RESP " + resp);
        // Stays 0 when resp is not a JSON array, which affects the clamp below.
        int size = 0;

        try {
            JSONArray thoughtsjs = new JSONArray(resp);
            size = thoughtsjs.length();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences pref = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String index_key = i + "_tindex";
        // Per-section keys "<i>_tindex" and "<i>_on_date" in the "user" preferences. The index
        // defaults to 0 the first time a section is seen.
        int selected_index = pref.getInt(index_key, 0);
        String on_date_key = i + "_on_date";

        String on_date = pref.getString(on_date_key, null);
        Date date;
        try {
            // A null or unreadable date throws here and is treated as first use.
            date = MyApplication.sdf.parse(on_date);
        } catch (Exception e) {
            date = null;
        }
        Log.d("KIRANs - ", "" + on_date);
        if (date != null) {

            try {

                // One more item is unlocked on each new day
                if (!DateUtils.isToday(date.getTime())) {
                    selected_index += 1;
                }

                // Example: with 5 items and a stored index of 4, a new day gives 5, which is
                // clamped back to 4, the last item.
                if (selected_index >= size) {
                    selected_index = size - 1;
                }
                Log.d("KIRAN DATE IS ", date.toString());
                // State is written only on a new day, together with today's date. The index
                // therefore rises at most once per calendar day, however often the screen opens.
                if (!DateUtils.isToday(date.getTime())) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(index_key, selected_index);
                    editor.commit();

                    SharedPreferences.Editor editor1 = pref.edit();
                    editor1.putString(on_date_key, "" + MyApplication.sdf.format(new Date()));
                    editor1.commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // First use stores index 0 and today's date, so the next day's run advances to 1.
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(index_key, selected_index);
            editor.commit();

            SharedPreferences.Editor editor1 = pref.edit();
            editor1.putString(on_date_key, "" + MyApplication.sdf.format(new Date()));
            editor1.commit();
        }
        FreeVideoSection sec = new FreeVideoSection();

        // The title and type depend on the index; an index with no branch leaves both unset.
        if (i == 1) {

            sec.setSection_title("Thought of the day");
            sec.setSection_type("Image");
        } else if (i == 3) {
            sec.setSection_title("Important videos for you");
            sec.setSection_type("Video");
        } else if (i == 0) {
            sec.setSection_title("Important ICSI announcments for you");
            sec.setSection_type("Video");
        } else if (i == 2) {
            sec.setSection_title("Success Ki Baat with Prof. Arun today");
            sec.setSection_type("Video");
        }
        try {
            // Section 1 holds plain image URL strings. Items up to the selected index are unlocked
            // (state 1), and later items get unlock days counting up from 1. Example: 5 items with
            // index 2 unlock items 0 to 2 and give items 3 and 4 days 1 and 2.
            if (i == 1) {
                JSONArray thoughts = new JSONArray(resp);
                ArrayList<FreeVideo> vids = new ArrayList<>();
                int day = 1;
                for (int j = 0; j < thoughts.length(); j++) {
                    FreeVideo f = new FreeVideo();
                    f.setVideo_link((String) thoughts.get(j));
                    f.setType("Image");
                    if (j == selected_index) {
                        f.setState(1);
                        vids.add(f);
                    } else if (j < selected_index) {
                        f.setState(1);
                        vids.add(f);
                    } else {
                        f.setUnlock_day(day);
                        day += 1;
                        vids.add(f);
                    }


                }
                sec.setSelected_index(selected_index);

                sec.setVideos(vids);

            } else if (i == 0) {

                JSONArray anc = new JSONArray(resp);
                Log.d("Kiran JSO-", anc.toString());
                ArrayList<FreeVideo> vids = new ArrayList<>();
                for (int j = 0; j < anc.length(); j++) {
                    JSONObject jso = anc.getJSONObject(j);
                    FreeVideo f = new FreeVideo();
                    f.setTitle(jso.getString("title"));
                    // The link keeps only the text after the last "=". For example
                    // "watch?v=abc123" gives "abc123", stored as "/abc123"; a URL with no "=" is
                    // kept whole.
                    String[] u = jso.getString("video_url").split("=");
                    String vd = u[u.length - 1];
                    f.setVideo_link("/" + vd);
                    Log.d("Kiran vid - ", vd + " / " + u.length);
                    f.setState(1);
                    f.setType("Video");
                    vids.add(f);

                }
                // Section 0 ignores the stored daily index and always starts at 0.
                sec.setSelected_index(0);
                sec.setVideos(vids);
            } else {
                // Sections other than 0 and 1 read "title" and "video" as they are and keep the
                // stored daily index.
                JSONArray anc = new JSONArray(resp);
                ArrayList<FreeVideo> vids = new ArrayList<>();
                for (int j = 0; j < anc.length(); j++) {
                    JSONObject jso = anc.getJSONObject(j);
                    FreeVideo f = new FreeVideo();
                    f.setTitle(jso.getString("title"));
                    f.setVideo_link(jso.getString("video"));
                    f.setType("Video");
                    f.setState(1);
                    vids.add(f);
                }
                sec.setSelected_index(selected_index);
                sec.setVideos(vids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // sections is only appended to and never cleared here, so every call adds one section to
        // the list bound by setup_videos.
        sections.add(sec);

    }

    /**
     * Does nothing when MyApplication.banners is null. Bad JSON stops the loop, leaving images
     * holding only the entries read before the error.
     */
    public void setup_slider() {
        if (MyApplication.banners == null) return;
        images = new ArrayList<>();


        try {

            JSONArray banners = new JSONArray(MyApplication.banners);
            for (int i = 0; i < banners.length(); i++)
                images.add(banners.getString(i));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and the downloads run between them in
     * doInBackground.
     */
    class LoadVideos extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(HomePageActivity.this);
            pd.setTitle("Please wait");
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each URL has its own try, so an exception skips only that section; the others are
            // still downloaded and shown.
            // The array order fixes the section index i used for the cache key
            // "free_videos_<i>" and by parse_resp. Each URL already has a query string, so
            // "&em=" can be appended.
            String[] urls = new String[]{"https://www.exam-portal.example/annoucements.json?exam_id=9", "https://www.exam-portal.example/thoughts_of_day.json?all=true", "https://www.exam-portal.example/success_videos.json?exam_id=9"};
            int loaded = 0;
            for (int i = 0; i < urls.length; i++) {
                try {
                    String mainurl = urls[i];
                    // The stored email is URI-encoded, and "na" is sent when none is saved.
                    String fullurl = mainurl + "&em=" + Uri.encode(getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na"));
                    URL url = new URL(fullurl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Each URL can wait up to 15 s to connect and 10 s between reads before it
                    // fails and the loop moves on.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    // The GET sends no body; output on would turn it into a POST on Android.
                    connection.setDoOutput(false);
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder buffer = new StringBuilder();

                    String line = "";

                    try {
                        while ((line = reader.readLine()) != null) {
                            // Lines are rejoined with "\n"; the JSON parsers below accept the
                            // extra whitespace.
                            buffer.append(line + "\n");

                        }
                    } finally {
                        reader.close();
                        connection.disconnect();
                    }

                    String jsonS = buffer.toString();
                    JSONArray videos_jsa;
                    // The thoughts endpoint wraps its array in an object under "imgs", while the
                    // others return a bare array. Storing videos_jsa.toString() keeps the cache as
                    // a plain array, the form parse_resp reads on the cached path.
                    if (mainurl.contains("thoughts_of_day")) {
                        videos_jsa = new JSONObject(jsonS).getJSONArray("imgs");

                    } else {
                        videos_jsa = new JSONArray(jsonS);
                    }
                    SharedPreferences.Editor ed = HomePageActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                    ed.putString("free_videos_" + i, videos_jsa.toString());
                    ed.commit();
                    // Parses the same normalised array that was just cached, with the same index
                    // i.
                    parse_resp(videos_jsa.toString(), i);
                    loaded++;

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // The 10-hour window starts only once every section is stored, so a section that
            // failed is downloaded again on the next start rather than shown empty from cache.
            if (loaded == urls.length)
                HomePageActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                        .putString("last_fvideos_downloaded_at", "" + MyApplication.sdf.format(new Date())).commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Binds whatever sections were added, so sections that failed are missing from the
            // list.
            setup_videos();
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }


    }

    /**
     * Queues three independent GET requests on the shared Volley queue. Their responses arrive on
     * the main thread in no fixed order. Each writes only its own preference keys, and errors are
     * ignored.
     */
    public void precheck() {


        final SharedPreferences pref = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String cust = "https://www.exam-portal.example/users/is_customer.json?email=" + Uri.encode(pref.getString("email", "na"));
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                cust,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject js) {

                        try {

                            SharedPreferences.Editor edd = pref.edit();
                            // A true answer sets the in-memory flag and stores 1. A false answer
                            // stores 0 but leaves MyApplication.is_customer as it was.
                            if (js.getBoolean("customer")) {
                                MyApplication.is_customer = 1;
                                edd.putInt("is_customer", 1);
                            } else {

                                edd.putInt("is_customer", 0);
                            }


                            edd.commit();
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });

        RequestQueueSingleton.getInstance(HomePageActivity.this).getRequestQueue().add(stringRequest);


        String cust1 = "https://www.exam-portal.example/my_coupons.json?em=" + Uri.encode(pref.getString("email", "na"));
        JsonObjectRequest stringRequest1 = new JsonObjectRequest(Request.Method.GET,
                cust1,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject js) {

                        try {


                            SharedPreferences.Editor edd = pref.edit();
                            // Coupons are stored by position as "coupon_code<x>",
                            // "coupon_amount<x>" and "coupon_expiry<x>". A position is rewritten
                            // only when its stored code differs from the new one, and keys beyond
                            // the returned count are left in place.
                            JSONArray cauponsArray = js.getJSONArray("coupons");

                            for (int x = 0; x < cauponsArray.length(); x++) {
                                JSONObject jsn = (JSONObject) cauponsArray.get(x);


                                String cp = pref.getString("coupon_code" + x, "na");
                                if (!cp.equals(jsn.getString("code"))) {
                                    edd.putString("coupon_code" + x, jsn.getString("code"));
                                    edd.putInt("coupon_amount" + x, jsn.getInt("amount"));
                                    edd.putInt("coupon_expiry" + x, jsn.getInt("expiry_hours"));
                                }
                            }

                            // Any exception in the loop skips this commit, so nothing from that
                            // response is saved.
                            edd.commit();
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });

        RequestQueueSingleton.getInstance(HomePageActivity.this).getRequestQueue().add(stringRequest1);


        String cust2 = "https://www.exam-portal.example/users/is_store_customer.json?email=" + Uri.encode(pref.getString("email", "na"));
        JsonObjectRequest stringRequest3 = new JsonObjectRequest(Request.Method.GET,
                cust2,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject js) {

                        try {

                            SharedPreferences.Editor edd = pref.edit();
                            // This check writes "is_gallatia_customer" but sets the same
                            // MyApplication.is_customer as the first check, so either positive
                            // answer sets it to 1.
                            if (js.getBoolean("customer")) {
                                Log.d("LMAOCAK", "yes");
                                MyApplication.is_customer = 1;
                                edd.putInt("is_gallatia_customer", 1);
                            } else {
                                Log.d("LMAOCAK", "NO");
                                edd.putInt("is_gallatia_customer", 0);
                            }


                            edd.commit();
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });

        RequestQueueSingleton.getInstance(HomePageActivity.this).getRequestQueue().add(stringRequest3);


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sends the push registration to the server off the main thread; no result is used.
     */
    class SyncToken extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            FireIDService.sendRegistrationToServer(getApplicationContext());
            return null;
        }
    }
}
