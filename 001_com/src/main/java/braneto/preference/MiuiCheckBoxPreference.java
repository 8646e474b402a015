/*
 * Checkbox preference whose view creation and binding go through MiuiPreferenceInjector. The
 * injector sets its row layout, background and padding, and makes a SlidingButton checkbox act
 * through the screen's item-click path.
 */
package braneto.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MiuiCheckBoxPreference extends CheckBoxPreference {
    public MiuiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // This runs before super because the superclass inflates whatever layout resource is set
        // at that moment.
        MiuiPreferenceInjector.onCreateView(this, parent);
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        MiuiPreferenceInjector.onBindView(this, view);
        super.onBindView(view);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
}
