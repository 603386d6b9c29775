/*
 * Plain data holder filled through setters and read by RecyclerViewDataAdapter, which shows the
 * title, lists the videos horizontally and scrolls to selected_index.
 */
package fragments;

import java.util.ArrayList;

import models.FreeVideo;

/** A titled row of free videos or images, shown scrolled to selected_index. */
public class FreeVideoSection {
    private String section_title;
    private String section_type;
    /**
     * RecyclerViewDataAdapter treats a negative value as 0, so -1 starts at the first item.
     */
    private int selected_index;
    /**
     * Starts as an empty list, so a section whose videos are never set shows no items.
     */
    private ArrayList<FreeVideo> videos = new ArrayList<>();

    public String getSection_title() {
        return section_title;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }

    public void setSection_type(String section_type) {
        this.section_type = section_type;
    }

    public int getSelected_index() {
        return selected_index;
    }

    public void setSelected_index(int selected_index) {
        this.selected_index = selected_index;
    }

    public ArrayList<FreeVideo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<FreeVideo> videos) {
        this.videos = videos;
    }
}
