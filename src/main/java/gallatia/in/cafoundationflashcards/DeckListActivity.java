/*
 * Shows one content screen, picked by the "show_type" extra of the launching intent, inside a
 * navigation drawer with a custom action bar header. Drawer taps pass through setupDrawerContent
 * to selectedItemDrawer. Most of them start a new instance of this same activity with another
 * show_type, and the rest open web, course-list, home or login screens. When the application holds
 * a current coupon, a countdown fills the expiry label every second until the coupon's expiry, and
 * onDestroy cancels it. Each content type opened is also reported to Firebase Analytics through
 * logEvent.
 */
package gallatia.in.cafoundationflashcards;

import activities.BuyCourseListActivity;
import activities.MyApplication;
import activities.PaperListActivity;
import activities.RateItDialogFragment;
import activities.WebActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gallatia.in.cafoundationquiz.CaFoundationQuiz;
import gallatia.in.studymaterials.ICAIstudyMaterialFragment;
import gallatia.in.studymaterials.NewStudmaterialsFragment;
import gallatia.in.videoclasses.VideoClassesTypeFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import csprofessional.app.R;

import fragments.MoreReviews;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class DeckListActivity extends AppCompatActivity {
    public int stack_count = 0;
    /**
     * Set by the study-material, about and reviews branches of onCreate; the flashcard and quiz
     * branches leave it unchanged.
     */
    Fragment sf;
    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mToggle;
    /**
     * Countdown label; the timer callbacks write "EXPIRES IN - hh:mm:ss" into it each tick and an
     * expiry message at the end.
     */
    TextView expiry_time;
    ImageView gift;
    /**
     * Stays null unless a coupon existed when onCreate ran, which is why onDestroy checks it
     * before cancelling.
     */
    CountDownTimer countDownTimer;
    /**
     * Fetched again on every logEvent call rather than once at creation.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The order is: bind views and the buy button, start the coupon countdown, set up the action
     * bar header and drawer toggle, then place the fragment named by show_type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deck_list);
        final NavigationView nv = findViewById(R.id.nv);
        mDrawerlayout = findViewById(R.id.drawer);
        Button buy_btn = findViewById(R.id.buy_btn);
        gift = findViewById(R.id.gift);
        LinearLayout coupon_container = findViewById(R.id.coupon_container);
        expiry_time = findViewById(R.id.expiry_time);
        // Opens the same course purchase page as the buy_courses drawer item.
        buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeckListActivity.this, WebActivity.class);
                intent.putExtra("url", "https://www.coursesite.example/best-cs-professional-online-classes-video-lectures-coaching");
                startActivity(intent);
            }
        });
        gift = findViewById(R.id.gift);

        // The coupon is checked only once, at creation, so a coupon that appears or changes later
        // is not shown until the activity is created again.
        if(MyApplication.current_coupon != null) {
            coupon_container.setVisibility(View.VISIBLE);
            gift.setVisibility(View.VISIBLE);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.show_discount_popup(DeckListActivity.this);
                }
            });
            java.util.Date exp = MyApplication.current_coupon.getExpiry();
            java.util.Date today = new java.util.Date();
            // Duration is the time left until expiry plus one second, ticking every second. If it
            // is at or below zero, CountDownTimer.start calls onFinish right away and no tick
            // happens.
            countDownTimer =  new CountDownTimer(exp.getTime() - today.getTime() + 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Worked example: 3,725,000 ms left is 3725 s, so hours = 1, seconds = 3725 -
                    // 3600 = 125, minutes = 2, then seconds = 125 - 120 = 5, shown as "01:02:05".
                    // Hours are not wrapped at 24, so two days left show as 48.
                    final int hours   = (int) (millisUntilFinished / 1000) / 3600;
                    int seconds   = (int) (millisUntilFinished / 1000) - (hours*60*60);
                    int minutes = seconds / 60;
                    final int finalMinutes = minutes;
                    seconds = seconds - (finalMinutes * 60);
                    final int finalSeconds = seconds;
                    // A new Handler binds to the calling thread's looper, the main thread here.
                    // The zero delay queues the text update to run right after this tick returns.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("EXPIRES IN - "+ String.format("%02d", hours) + ":"+ String.format("%02d", finalMinutes) + ":"+ String.format("%02d", finalSeconds));
                        }
                    }, 0);
                }

                // The direct setText below runs first, and the posted runnable runs afterwards, so
                // the label ends as "OFFER EXPIRED".
                public void onFinish() {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("OFFER EXPIRED");
                        }
                    }, 0);
                    expiry_time.setText("Offer Expired!");
                }
            }.start();
        }

        // Needs the activity's theme to supply an action bar; the header view replaces the normal
        // title.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        // Inflated with no parent, so its sizing comes from the LayoutParams passed to
        // setCustomView: content width, full bar height, centred.
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflator.inflate(R.layout.header_text, null);
        ab.setCustomView(header, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView header_txt = header.findViewById(R.id.header_txt);
        header_txt.setMovementMethod(BetterLinkMovementMethod.newInstance());
        // Turns phone numbers in the header text into tel: links.
        Linkify.addLinks(header_txt,Linkify.PHONE_NUMBERS);

        // Applies to every TextView in this activity's layout and to the header, which the action
        // bar holds outside it. Only tel: links are logged and sent to the dialer here, and that
        // click is consumed; other links go to the default handling.
        header_txt.setMovementMethod(BetterLinkMovementMethod.linkify(Linkify.ALL,DeckListActivity.this )
                .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView textView, String url) {

                        if(url.startsWith("tel:")){
                            MyApplication.log_visit(DeckListActivity.this, "Call Clicked", new Date());
                            // ACTION_DIAL opens the dialer with the number filled in but places no
                            // call, so no call permission is involved.
                            Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            return true;
                        }
                        return false;
                    }
                }));

        // The toggle listens to the drawer so its icon follows open and closed states. syncState
        // sets the icon to the drawer's current state, and home-as-up makes the icon visible so
        // onOptionsItemSelected can pass its taps on.
        mToggle = new ActionBarDrawerToggle(this, mDrawerlayout, R.string.open, R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawerContent(nv);
        // A show_type extra must be present. Each matching branch logs a visit (except "about"),
        // puts its fragment in R.id.flcontent and sends an analytics event. An unmatched value
        // places no fragment. Example: "studymat" gives NewStudmaterialsFragment with type "SMAT"
        // and event id "4".
        if(getIntent().getExtras().getString("show_type").equals("flashcard")) {
            MyApplication.log_visit(getApplicationContext(), "Opened Flashcards", new Date());
            DeckFragment df = new DeckFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, df).commit();
            logEvent("flashcard", "1");
        }
        else if (getIntent().getExtras().getString("show_type").equals("quiz")){
            MyApplication.log_visit(getApplicationContext(), "Opened Tests", new Date());
            CaFoundationQuiz qf = new CaFoundationQuiz();
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, qf).commit();
            logEvent("quiz", "2");
        }
        else if (getIntent().getExtras().getString("show_type").equals("imp_files")){
            MyApplication.log_visit(getApplicationContext(), "Opened Imp. Files", new Date());
            // "imp_files", "studymat" and "question_papers" share this fragment class and differ
            // only in the "type" argument: IMPFILES, SMAT or PYP.
            sf = new NewStudmaterialsFragment();
            Bundle args = new Bundle();
            args.putString("type", "IMPFILES");
            sf.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("imp_files", "6");
        }
        else if (getIntent().getExtras().getString("show_type").equals("studymat")){
            MyApplication.log_visit(getApplicationContext(), "Opened Study Mat", new Date());
            sf = new NewStudmaterialsFragment();
            Bundle args = new Bundle();
            args.putString("type", "SMAT");
            sf.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("studymat", "4");
        }
        else if (getIntent().getExtras().getString("show_type").equals("about")){
            sf = new AboutApp();
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("about", "5");
        }
        else if (getIntent().getExtras().getString("show_type").equals("question_papers")){
            MyApplication.log_visit(getApplicationContext(), "Opened Qn Papers", new Date());
            sf = new NewStudmaterialsFragment();
            Bundle args = new Bundle();
            args.putString("type", "PYP");
            sf.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("question_papers", "6");
        }
        else if (getIntent().getExtras().getString("show_type").equals("more_reviews")){
            MyApplication.log_visit(getApplicationContext(), "Opened More Reviews", new Date());
            sf = new MoreReviews();
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("more_reviews", "6");
            // Only this branch changes the activity layout itself, hiding the reviews container
            // while the reviews fragment is shown.
            LinearLayout rev_container = findViewById(R.id.rev_container);
            rev_container.setVisibility(View.GONE);

        }
    }

    /**
     * Copies a raw resource into memory one byte at a time and decodes it with the platform
     * default charset. On an I/O error it prints the trace and returns whatever bytes were read
     * before the failure.
     */
    private String readTxt(int resource) {
        InputStream inputStream = getResources().openRawResource(resource);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Handles drawer choices. Items that start DeckListActivity stack a new instance on top of
     * this one, so Back returns to the screen the drawer was opened from.
     */
    public void selectedItemDrawer(MenuItem menuItem){
        switch (menuItem.getItemId()){
            case R.id.imp_files:
                Intent activityIntent = new Intent(DeckListActivity.this, DeckListActivity.class);
                activityIntent.putExtra("show_type", "imp_files");
                startActivity(activityIntent);
                break;
            case R.id.study_material:
                activityIntent = new Intent(DeckListActivity.this, DeckListActivity.class);
                activityIntent.putExtra("show_type", "studymat");
                startActivity(activityIntent);
                break;
            case R.id.articles:
                Intent webIntent = new Intent(DeckListActivity.this, WebActivity.class);
                webIntent.putExtra("url", "https://www.coursesite.example/important_articles?exam_id=4");
                startActivity(webIntent);
                break;
            case R.id.qp:
                activityIntent = new Intent(DeckListActivity.this, DeckListActivity.class);
                activityIntent.putExtra("show_type", "question_papers");
                startActivity(activityIntent);
                break;
            case R.id.my_courses:
                activityIntent = new Intent(DeckListActivity.this, PaperListActivity.class);
                activityIntent.putExtra("page_type", "my_classes");
                startActivity(activityIntent);
                break;
            case R.id.buy_courses:
                webIntent = new Intent(DeckListActivity.this, WebActivity.class);
                webIntent.putExtra("url", "https://www.coursesite.example/best-cs-professional-online-classes-video-lectures-coaching");
                startActivity(webIntent);
                break;
            case R.id.discussion:
                webIntent = new Intent(DeckListActivity.this, WebActivity.class);
                webIntent.putExtra("url", "https://www.coursesite.example/forum/answers/category/cs-professional");
                startActivity(webIntent);
                break;
            case R.id.free_videos:
                activityIntent = new Intent(DeckListActivity.this, PaperListActivity.class);
                activityIntent.putExtra("page_type", "free_classes");
                startActivity(activityIntent);
                break;
            case R.id.about:
                activityIntent = new Intent(DeckListActivity.this, DeckListActivity.class);
                activityIntent.putExtra("show_type", "about");
                startActivity(activityIntent);
                break;
            case R.id.logout:
                // Both preference files, "user" and "app_prefs", are cleared with commit, which
                // writes synchronously. The "flash_cards" database is then deleted, so the login
                // screen starts with nothing stored.
                SharedPreferences my_prefs_edit = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = my_prefs_edit.edit();
                editor.clear();
                editor.commit();
                SharedPreferences app_prefs_edit = getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

                editor = app_prefs_edit.edit();
                editor.clear();
                editor.commit();
                Toast.makeText(getApplicationContext(), "Logged out!", Toast.LENGTH_SHORT).show();
                getApplicationContext().deleteDatabase("flash_cards");
                // CLEAR_TASK drops this and every earlier logged-in screen, so Back on the login
                // screen returns to none of them.
                startActivity(new Intent(DeckListActivity.this, LogIn.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case R.id.home_l:
                // CLEAR_TOP finishes every activity above an existing HomePageActivity in the
                // task, this one included. SINGLE_TOP hands the intent to that instance instead of
                // creating a new one.
                Intent intent = new Intent(DeckListActivity.this, HomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            default:
                // Items without their own case get a fresh DeckFragment, and the item is marked
                // checked with its title used as the activity title. newInstance needs a public
                // no-argument constructor, and sf changes only when the new fragment matches one
                // of the two checked types.
                Fragment fragment = null;
                try {
                    fragment = DeckFragment.class.newInstance();
                    if(fragment instanceof ICAIstudyMaterialFragment){
                        sf = fragment;
                    }
                    else if (fragment instanceof VideoClassesTypeFragment){
                        sf = fragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, fragment).commit();
                menuItem.setChecked(true);
                setTitle(menuItem.getTitle());
        }
    }

    /**
     * No transaction in this class adds to the back stack, so the count is zero and Back finishes
     * the activity unless a hosted fragment added entries. In that case one entry is popped
     * synchronously.
     */
    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            finish();
        }
        else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Runs on every resume, including a return from another screen, so the rating dialog is
     * requested each time while MyApplication.is_downloaded is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(MyApplication.is_downloaded ){
            RateItDialogFragment.show(this, getSupportFragmentManager());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The coupon countdown stops with the screen, so it no longer ticks for it or holds it.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Closes the drawer before acting on the item and returns true, so the tapped item is drawn as
     * selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        mDrawerlayout.closeDrawers();
                        selectedItemDrawer(menuItem);
                        return true;
                    }

                });
    }

    /**
     * The toggle consumes taps on the home icon to open or close the drawer; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a SELECT_CONTENT event with the content type fixed to "fragment"; cont_id becomes the
     * item id and cont_type the item name, e.g. logEvent("quiz", "2").
     */
    public void logEvent(String cont_type, String cont_id) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cont_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cont_type);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Opens the course list with is_pro passed as the int 0.
     */
    public void show_course(){
        Intent upgrader = new Intent(this, BuyCourseListActivity.class);
        upgrader.putExtra("is_pro", 0);
        startActivity(upgrader);
    }
}
