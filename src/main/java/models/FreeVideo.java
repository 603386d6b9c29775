/*
 * Mutable bean filled through setters and read by RecyclerViewDataAdapter's item adapter. That
 * adapter unlocks only state 1, treats type Image as a picture and anything else as a video, and
 * puts YouTube's host in front of a video_link that starts with a slash.
 */
package models;

/** One item of a free-video section: a video or an image, unlocked (state 1) or unlocking on a later day. */
public class FreeVideo {
    private String title;
    private String video_link;
    private String type;
    private int state;
    /**
     * Shown to users as a day count while the item is locked.
     */
    private int unlock_day;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUnlock_day() {
        return unlock_day;
    }

    public void setUnlock_day(int unlock_day) {
        this.unlock_day = unlock_day;
    }
}
