/*
 * Shows reviews.json as a plain list, each row the reviewer's name above the review text; rows
 * have no tap action.
 */
package fragments;

import activities.MyApplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** What users say of the app. */
public class MoreReviews extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MyApplication.json_list(getContext(), "reviews.json", null, "name", "review");
    }
}
