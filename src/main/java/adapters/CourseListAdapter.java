/*
 * Binds a list of online courses to RecyclerView rows, each with a thumbnail, an upper-cased
 * title, a description, two buttons and two price labels. The page_type passed to the constructor
 * picks one of two binding branches in onBindViewHolder. "my_classes" hides the purchase views and
 * opens a content screen for the course. "buy_classes" shows prices, opens an in-app web purchase
 * page, and answers the view button with a notice dialog. Two public helpers build dialogs on the
 * adapter's context: a file picker that launches the video player with an encrypted path, and a
 * language chooser that opens a purchase page for the English or Hindi course id.
 */
package adapters;

import activities.MyApplication;
import activities.PaperContentActivity;
import activities.VideoPlayerActivity;
import activities.WebActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import csprofessional.app.R;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.OnlineCourse;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {
    /**
     * Holds the most recently created language chooser so its item handler can dismiss it; each
     * call to show_exam_chooser overwrites it.
     */
    Dialog languageDialog = null;
    /**
     * Kept by reference, not copied, so later changes to the caller's list show up once the
     * adapter is notified.
     */
    private List<OnlineCourse> items;
    private int itemLayout;
    private Context mcontext;
    /**
     * Compared with equals in every bind, so it must not be null; only "my_classes" and
     * "buy_classes" attach click listeners, and any other value binds just the text and thumbnail.
     */
    private String page_type;
    public CourseListAdapter(List<OnlineCourse> items, int itemLayout,Context mcontext,String page_type) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.mcontext = mcontext;
        this.page_type = page_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching to RecyclerView; the layout must contain
        // every id that ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Rewrites each run of letters as one capital and then lower case, and copies everything else
     * unchanged through appendReplacement and appendTail, so "rs. 500 PLAN" becomes "Rs. 500
     * Plan".
     */
    private String capitalize(final String line) {
        StringBuffer buff = new StringBuffer();
        Pattern aPattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher aMatcher = aPattern.matcher(line);
        while (aMatcher.find()) {
            aMatcher.appendReplacement(buff, aMatcher.group(1).toUpperCase()
                    + aMatcher.group(2).toLowerCase());
        }

        return aMatcher.appendTail(buff).toString();

    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the click listeners below capture this row's course as it was at bind
        // time.
        final OnlineCourse item = items.get(position);

        holder.text.setText(item.getCourse_title().toUpperCase());
        holder.description.setText(item.getCourse_description());

        // Shows the placeholder drawable until the thumbnail loads, and caches both the original
        // and the resized image on disk.
        Glide
                .with(mcontext)
                .load(item.getThumb_url())
                .placeholder(R.drawable.video_default)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumb);
        // Attaches the course object to the row view, so it can be read back from the view itself.
        holder.itemView.setTag(item);
        if(page_type.equals("my_classes")){
            // All three purchase views are hidden, and the content button keeps the text from the
            // layout.
            holder.buy_button.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.mrp.setVisibility(View.GONE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The content screen receives the page type and the course id as extras.
                    final Intent intent = new Intent(mcontext, PaperContentActivity.class);
                    intent.putExtra("page_type",page_type);
                    intent.putExtra("course_id",item.getCourse_id());
                    mcontext.startActivity(intent);
                }
            });
        }else if(page_type.equals("buy_classes")){
            // Visibility and text are set explicitly here rather than taken from the layout
            // defaults.
            holder.buy_button.setVisibility(View.VISIBLE);
            holder.buy_button.setText("BUY NOW");
            holder.price.setVisibility(View.VISIBLE);
            holder.mrp.setVisibility(View.VISIBLE);
            holder.price.setText("Rs. "+item.getC_price());
            holder.mrp.setText("Rs. "+item.getC_mrp());
            // Strike through the original price
            holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
            Log.d("COURSE XXX ",""+item.getCourse_id()+"");
            holder.buy_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The purchase URL is built by plain concatenation of the course id, the
                    // stored email and the current language, with no encoding step.
                    Intent intent = new Intent(mcontext, WebActivity.class);
                    String email = MyApplication.getEmail(mcontext);
                    intent.putExtra("url", "https://www.courses.example/best_courses/9/buy_from_app?oc_id="+item.getCourse_id()+"&em="+email+"&lang="+MyApplication.CURRENT_LANG);
                    mcontext.startActivity(intent);
                }
            });

            holder.button.setText("VIEW CONTENT");
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check ignores case, so a title such as "Java COMBO Pack" gets the
                    // individual-subjects message and every other title gets the unlock message.
                    // Both dialogs are non-cancelable, so OK is the only way to close them.
                    if (item.getCourse_title().toLowerCase().contains("combo")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                        builder.setMessage("Please check contents of individual subjects below.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else{

                        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                        builder.setMessage("To Unlock The Classes Call 09000000000.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
        }
    }


    public void show_dialog() {
        final DialogProperties properties = new DialogProperties();
        // The picker is limited to a single file with the "enc" extension, browsing from /mnt,
        // which also serves as the error and starting directory.
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = new String[]{"enc"};
        final FilePickerDialog dialog = new FilePickerDialog(mcontext, properties);
        dialog.setTitle("Select a LESSON FILE");
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // Any exception thrown while encrypting or starting the activity is caught and
                // ignored, so the picker closes without opening the player.
                try {
                    // Pass the chosen path encrypted with a one-time random key
                    final  Intent intent = new Intent(mcontext, VideoPlayerActivity.class);
                    // A new UUID is made for each selection. The encrypted path goes in "fp" and
                    // its key in "fk", so the player needs both extras to recover the path.
                    final String  randomNumber = UUID.randomUUID().toString();
                    // SINGLE_MODE means the listener is expected to receive one path, so only
                    // files[0] is used.
                    intent.putExtra("fp",MyApplication.rand_encrypt(files[0],randomNumber));
                    intent.putExtra("fk",randomNumber);
                    mcontext.startActivity(intent);
                }catch(Exception e){
                }
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // Reads the list's current size on each call, so an empty list simply shows no rows.
        return items.size();
    }

    /**
     * Position 0 maps to the English course id and position 1 to the Hindi one. Passing -1 as the
     * checked item leaves both unselected, so a choice fires only on an actual tap.
     */
    public void show_exam_chooser(String s, final int eng_course_id, final int hin_course_id) {
        final CharSequence[] language_names = {" ENGLISH ", " HINDI "};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mcontext);
        builder.setTitle("SELECT PREFERRED LANGUAGE");
        builder.setSingleChoiceItems(language_names,-1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                switch(pos)
                {
                    case 0:
                        Intent intent = new Intent(mcontext, WebActivity.class);
                        String email = MyApplication.getEmail(mcontext);
                        // The id and email are concatenated into the query as they are, and the
                        // dialog is dismissed before the web screen starts.
                        intent.putExtra("url", "https://www.courses.example/buy_course?product_id="+eng_course_id+"&em="+email);
                        // languageDialog is assigned before show(), so it is set by the time an
                        // item can be clicked. A later call replaces it.
                        languageDialog .dismiss();
                        mcontext.startActivity(intent);
                        break;
                    case 1:
                         intent = new Intent(mcontext, WebActivity.class);
                          email = MyApplication.getEmail(mcontext);
                        intent.putExtra("url", "https://www.courses.example/buy_course?product_id="+hin_course_id+"&em="+email);
                        languageDialog .dismiss();
                        mcontext.startActivity(intent);
                        break;

                }
            }
        });
        // Stored before show() so the item handler can reach the dialog once the user can tap an
        // item.
        languageDialog = builder.create();
        languageDialog.show();
    }


    /**
     * Each view is looked up once, when a row is inflated, so rebinding a recycled row reuses the
     * stored references instead of searching the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView description;
        public Button buy_button;
        public ImageView thumb;
        public Button button;
        public TextView price;
        public TextView mrp;


        public ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            text = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            button = itemView.findViewById(R.id.watch_now);
            buy_button = itemView.findViewById(R.id.order_now);
            price = itemView.findViewById(R.id.price);
            mrp = itemView.findViewById(R.id.mrp);
        }
    }


}
