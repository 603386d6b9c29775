/*
 * Immutable course record that PaperListActivity builds from each JSON object, reading the JSON
 * fields of the same names; missing numbers arrive as 0 and missing strings as empty text. The
 * records are handed to CourseListAdapter as a list.
 */
package models;

/** A course of the course server, as its lists give it. */
public class OnlineCourse {
    private final int course_id;
    private final String course_title;
    private final String course_description;
    private final String thumb_url;
    /**
     * c_price and c_mrp are kept as separate whole numbers, exactly as the server sends them.
     */
    private final int c_price;
    private final int c_mrp;

    public OnlineCourse(int course_id, String course_title, String course_description, String thumb_url, int c_price, int c_mrp) {
        this.course_id = course_id;
        this.course_title = course_title;
        this.course_description = course_description;
        this.thumb_url = thumb_url;
        this.c_price = c_price;
        this.c_mrp = c_mrp;
    }

    public int getCourse_id() {
        return course_id;
    }

    public String getCourse_title() {
        return course_title;
    }

    public String getCourse_description() {
        return course_description;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public int getC_price() {
        return c_price;
    }

    public int getC_mrp() {
        return c_mrp;
    }
}
