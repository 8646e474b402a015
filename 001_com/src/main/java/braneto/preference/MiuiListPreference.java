/*
 * List preference that takes the injector's row layout, background and horizontal padding in place
 * of the platform defaults.
 */
package braneto.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MiuiListPreference extends ListPreference {
    public MiuiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout must be set first, since super inflates the current layout resource.
        MiuiPreferenceInjector.onCreateView(this, parent);
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        MiuiPreferenceInjector.onBindView(this, view);
        super.onBindView(view);
    }
}
