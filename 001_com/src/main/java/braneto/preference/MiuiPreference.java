/*
 * Plain preference styled through MiuiPreferenceInjector: the row layout is set when the view is
 * created, and the background and padding are set on each bind.
 */
package braneto.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MiuiPreference extends Preference {
    public MiuiPreference(Context context) {
        // Passes no attributes, for preferences that are built in code rather than inflated from
        // XML.
        this(context, null);
    }

    public MiuiPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        MiuiPreferenceInjector.onCreateView(this, parent);
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        MiuiPreferenceInjector.onBindView(this, view);
        super.onBindView(view);
    }
}
