/* Stand-in for the phone system framework's Build (outside code): whether the device is a tablet (600dp or wider). */
package braneto.os;

import android.content.res.Resources;

public class Build {
    public static final boolean IS_TABLET =
            Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
}
