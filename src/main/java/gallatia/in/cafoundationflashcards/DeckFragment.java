/*
 * Lists the flashcards from flashcards.json by question only; tapping one opens a dialog titled
 * with the question that shows its answer.
 */
package gallatia.in.cafoundationflashcards;

import activities.MyApplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/** The flashcards; a tap shows a card's answer. */
public class DeckFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MyApplication.json_list(getContext(), "flashcards.json", new MyApplication.OnRowTap() {
            @Override
            public void onTap(JSONObject row) throws Exception {
                // A card missing its question or answer throws here, and json_list catches the
                // exception, so no dialog appears.
                new AlertDialog.Builder(getContext())
                        .setTitle(row.getString("question"))
                        .setMessage(row.getString("answer"))
                        .setPositiveButton("OK", null)
                        .show();
            }
        }, "question");
    }
}
