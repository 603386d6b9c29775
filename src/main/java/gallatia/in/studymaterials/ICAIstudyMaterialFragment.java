package gallatia.in.studymaterials;

import android.support.v4.app.Fragment;

/** ICAI study material: the drawer code only checks a fragment against this type. */
public class ICAIstudyMaterialFragment extends Fragment {
}
