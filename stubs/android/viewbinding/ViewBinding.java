// Stand-in for the view binding runtime (android.viewbinding), which no registry here serves:
// the interface the generated binding classes implement.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
