package gallatia.in.videoclasses;

import android.support.v4.app.Fragment;

/** Video classes by type: the drawer code only checks a fragment against this type. */
public class VideoClassesTypeFragment extends Fragment {
}
