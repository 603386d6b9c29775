/*
 * Feeds the parent course list a fixed page type and a path whose is_pro value defaults to 0 when
 * the extra is absent.
 */
package activities;

/** The courses for sale, from buy_courses.json with the "is_pro" extra. */
public class BuyCourseListActivity extends PaperListActivity {
    @Override
    protected String page_type() {
        return "buy_classes";
    }

    @Override
    protected String path() {
        return "buy_courses.json?is_pro=" + getIntent().getIntExtra("is_pro", 0);
    }
}
