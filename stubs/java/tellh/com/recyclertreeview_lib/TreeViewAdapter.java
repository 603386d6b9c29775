// Stand-in for RecyclerTreeView's adapter, which no registry here serves: HomePageActivity only
// declares a field of this type, so the class is empty.
package tellh.com.recyclertreeview_lib;

public class TreeViewAdapter {
}
