/*
 * Lists the questions from quiz.json. Tapping one opens a single-choice dialog of its options,
 * which shows a toast with the verdict on the first pick and then closes.
 */
package gallatia.in.cafoundationquiz;

import activities.MyApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/** The quiz questions; a tap offers the options of one and says whether the choice is right. */
public class CaFoundationQuiz extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MyApplication.json_list(getContext(), "quiz.json", new MyApplication.OnRowTap() {
            @Override
            public void onTap(JSONObject row) throws Exception {
                JSONArray options = row.getJSONArray("options");
                final String[] names = new String[options.length()];
                // The options are copied into a String array because the dialog's choice list
                // takes one.
                for (int i = 0; i < names.length; i++) names[i] = options.getString(i);
                // answer is a zero-based index into options and is compared with the index of the
                // tapped choice. Example: options A, B, C with answer 2 and a tap on A give Wrong!
                // The answer is C.
                final int answer = row.getInt("answer");
                new AlertDialog.Builder(getContext())
                        .setTitle(row.getString("question"))
                        .setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String verdict = which == answer ? "Right!" : "Wrong! The answer is " + names[answer];
                                Toast.makeText(getContext(), verdict, Toast.LENGTH_SHORT).show();
                                // Dismissing after the verdict allows one try each time the dialog
                                // is opened.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }, "question");
    }
}
