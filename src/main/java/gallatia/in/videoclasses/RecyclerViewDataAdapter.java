/*
 * Renders free-video sections as a vertical list whose rows each hold a title and a nested
 * horizontal RecyclerView. Binding a section gives its row a new ItemAdapter over that section's
 * videos and scrolls it to the section's selected index. For each item, ItemAdapter picks one of
 * three forms: a locked notice, an image loaded with Glide, or a tappable video title that opens
 * its link through mcontext.
 */
package gallatia.in.videoclasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import csprofessional.app.R;

import fragments.FreeVideoSection;

import java.util.ArrayList;
import java.util.List;

import models.FreeVideo;

/** A row per free-video section: its title over a horizontal list of its items. */
public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.SectionHolder> {
    /**
     * Held as given; changes to the list show only after the adapter is notified.
     */
    private final ArrayList<FreeVideoSection> sections;
    private final Context mcontext;

    public RecyclerViewDataAdapter(ArrayList<FreeVideoSection> sections, Context mcontext) {
        this.sections = sections;
        this.mcontext = mcontext;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_video_section, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        FreeVideoSection section = sections.get(position);
        holder.title.setText(section.getSection_title());
        // Each bind gets a fresh horizontal layout manager and adapter, because a recycled row may
        // have shown another section.
        holder.items.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));
        holder.items.setAdapter(new ItemAdapter(section.getVideos()));
        // Negative indexes are clamped to 0, so -1 scrolls to the first item.
        holder.items.scrollToPosition(Math.max(section.getSelected_index(), 0));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Caches the title and nested list views found in free_video_section.
     */
    static class SectionHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView items;

        SectionHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_title);
            items = view.findViewById(R.id.section_items);
        }
    }

    /**
     * An unlocked video shows its title and opens on YouTube, an unlocked image shows the picture,
     * and a locked item tells in how many days it unlocks.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private final List<FreeVideo> videos;

        ItemAdapter(List<FreeVideo> videos) {
            this.videos = videos;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_video_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final FreeVideo video = videos.get(position);
            // Only state 1 counts as unlocked; any other value shows the unlock notice.
            boolean unlocked = video.getState() == 1;
            // The type must match Image exactly, case included; any other type is treated as a
            // video.
            boolean image = "Image".equals(video.getType());
            // Visibility and the click listener are reset on every bind because holders are
            // reused. Without the reset, a locked row could keep an earlier image or an earlier
            // video's click.
            holder.image.setVisibility(unlocked && image ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(null);
            if (!unlocked) {
                // Locked items show unlock_day as a count of days and are not clickable.
                holder.text.setText("Unlocks in " + video.getUnlock_day() + " day(s)");
            } else if (image) {
                holder.text.setText("");
                // Glide fetches the image link into the view; the text is cleared so that only the
                // picture shows.
                Glide.with(mcontext).load(video.getVideo_link()).into(holder.image);
            } else {
                holder.text.setText(video.getTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = video.getVideo_link();
                        // A link starting with a slash is treated as a YouTube short-link path and
                        // gets that host put in front. Any other link is opened as given, by
                        // whichever app handles ACTION_VIEW for it.
                        String url = link.startsWith("/") ? "https://youtu.be" + link : link;
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    /**
     * Caches the text and image views of free_video_item.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView image;

        ItemHolder(View view) {
            super(view);
            text = view.findViewById(R.id.item_text);
            image = view.findViewById(R.id.item_image);
        }
    }
}
