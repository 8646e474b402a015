/*
 * Stand-in for the phone system framework's AttributeResolver (outside code): reads a value of the
 * context's theme by attribute.
 */
package braneto.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class AttributeResolver {
    /** The theme's drawable for the attribute, or null when the theme sets none. */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return context.getResources().getDrawable(value.resourceId, context.getTheme());
        }
        return null;
    }

    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
