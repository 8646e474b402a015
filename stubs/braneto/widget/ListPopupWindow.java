/* Stand-in for the phone system framework's ListPopupWindow (outside code): Android's, dismissed without animation. */
package braneto.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {
    public ListPopupWindow(Context context) {
        super(context);
    }

    public void dismiss(boolean animate) {
        dismiss();
    }
}
