/*
 * Lists the study materials of the type argument from the course server. On a tap it queues the
 * row's url with the system DownloadManager, saves the file under the public Downloads folder and
 * sets MyApplication.is_downloaded.
 */
package gallatia.in.studymaterials;

import activities.MyApplication;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

/**
 * The materials of the "type" argument (IMPFILES, SMAT or PYP); a tap downloads the file into the
 * external Downloads folder.
 */
public class NewStudmaterialsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a type, since the fragment reads it with no fallback.
        return MyApplication.json_list(getContext(), "study_materials.json?type=" + Uri.encode(getArguments().getString("type")),
                new MyApplication.OnRowTap() {
                    @Override
                    public void onTap(JSONObject row) throws Exception {
                        Uri file = Uri.parse(row.getString("url"));
                        // The saved file keeps the last segment of the url's path: a url ending in
                        // /files/notes.pdf saves as Downloads/notes.pdf.
                        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getLastPathSegment());
                        // The notification stays visible while the file downloads and after the
                        // download completes.
                        DownloadManager.Request request = new DownloadManager.Request(file)
                                .setTitle(row.getString("title"))
                                .setDestinationUri(Uri.fromFile(target))
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                        // Set as soon as the download is queued, not when it finishes.
                        MyApplication.is_downloaded = true;
                        Toast.makeText(getContext(), "Downloading " + row.getString("title"), Toast.LENGTH_SHORT).show();
                    }
                }, "title");
    }
}
