/*
 * Preference category that takes the injector's category background and tells each StatePosition
 * child whether it sits at the top, middle or bottom of the group or alone in it. Adding or
 * removing a child recomputes the position of every child, so the values stay correct as the group
 * changes.
 */
package braneto.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import braneto.stateposition.StatePosition;

public class MiuiPreferenceCategory extends PreferenceCategory {
    public MiuiPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        MiuiPreferenceInjector.onBindView(this, view);
        super.onBindView(view);
    }

    @Override
    public boolean addPreference(Preference preference) {
        final boolean ret = super.addPreference(preference);
        updatePosition(this);
        return ret;
    }

    @Override
    public boolean removePreference(Preference preference) {
        final boolean ret = super.removePreference(preference);
        updatePosition(this);
        return ret;
    }

    // positions: 0 top, 1 middle, 2 bottom, 3 single item
    private void updatePosition(PreferenceCategory category) {
        final int count = category.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preferenceItem = category.getPreference(i);
            if (preferenceItem instanceof StatePosition) {
                StatePosition pref = (StatePosition) preferenceItem;
                if (count == 1) {
                    pref.setPosition(3);
                } else if (i == 0) {
                    pref.setPosition(0);
                } else if (i == count - 1) {
                    pref.setPosition(2);
                } else {
                    pref.setPosition(1);
                }
            }
        }
    }
}
