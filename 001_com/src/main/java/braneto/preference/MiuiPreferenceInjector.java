/*
 * Gives the preference classes in this package their shared layout, background and padding, and
 * lets a SlidingButton checkbox act like a tap on its row. onCreateView sets the row layout.
 * onBindView picks the background, fixes the padding, shows or hides the arrow and, for checkbox
 * preferences, installs a listener. That listener finds the owning PreferenceScreen by reflection
 * and replays the row's item click through it.
 */
package braneto.preference;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

import braneto.util.AttributeResolver;
import braneto.v6.R;
import braneto.widget.SlidingButton;

public class MiuiPreferenceInjector {
    static void onCreateView(Preference preference, ViewGroup parent) {
        // This has to run before inflation, since the superclass inflates whatever layout resource
        // is set.
        preference.setLayoutResource(R.layout.v6_preference);
    }

    static void onBindView(Preference preference, View view) {
        Rect backgroundPadding = new Rect();
        // Categories pick a background by title and order and take their vertical padding from it;
        // all other preferences get the themed background drawable.
        if (preference instanceof MiuiPreferenceCategory) {
            if (TextUtils.isEmpty(preference.getTitle())) {
                if (preference.getOrder() == 0) {
                    view.setBackgroundResource(R.drawable.v6_preference_category_background_first_no_title);
                } else {
                    view.setBackgroundResource(R.drawable.v6_preference_category_background_no_title);
                }
            } else {
                view.setBackgroundResource(R.drawable.v6_preference_category_background);
            }

            view.getBackground().getPadding(backgroundPadding);
            // Only top and bottom come from the drawable here; left and right are set further
            // down.
            view.setPadding(view.getPaddingLeft(), backgroundPadding.top, view.getPaddingRight(),
                    backgroundPadding.bottom);
        } else {
            final Drawable bg = AttributeResolver.resolveDrawable(preference.getContext(), R.attr.v6_preferenceBackground);
            view.setBackgroundDrawable(bg);
        }

        if (preference instanceof MiuiCheckBoxPreference) {
            onBindViewForCheckBoxPreference((MiuiCheckBoxPreference) preference, view);
        }

        // show the right arrow only when the preference has no widget
        View arrowRight = view.findViewById(R.id.arrow_right);
        if (arrowRight != null) {
            arrowRight.setVisibility(preference.getWidgetLayoutResource() == 0 ? View.VISIBLE : View.GONE);
        }

        // override the default padding of children in PreferenceScreen
        int horizontalExtraPadding = view.getContext().getResources().getDimensionPixelSize(R.dimen.v6_preference_horizontal_extra_padding);
        Drawable background = view.getBackground();
        // Cleared because the category branch left its insets in this Rect; with no background
        // every side stays 0.
        backgroundPadding.setEmpty();
        if (background != null) {
            background.getPadding(backgroundPadding);
        }
        // For example, extra padding 16 with insets of 4 left and 6 right gives 20 and 22 pixels;
        // top and bottom are kept.
        int left = horizontalExtraPadding + backgroundPadding.left;
        int right = horizontalExtraPadding + backgroundPadding.right;
        view.setPadding(left, view.getPaddingTop(), right, view.getPaddingBottom());
    }

    private static void onBindViewForCheckBoxPreference(final MiuiCheckBoxPreference preference, final View view) {
        final View checkboxView = view.findViewById(android.R.id.checkbox);
        // Any other checkbox view gets no listener and keeps the platform's handling.
        if (checkboxView != null && checkboxView instanceof SlidingButton) {
            final SlidingButton slidingButton = (SlidingButton) checkboxView;
            slidingButton.setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The callback is ignored while the row's window is gone. Otherwise the row
                    // click is replayed through the screen, and if the button then disagrees with
                    // the preference's checked state, it is set back to match the preference.
                    if (view.getWindowVisibility() != View.GONE) {
                        PreferenceScreen preferenceScreen = getPreferenceScreen(preference);
                        clickPreferenceScreen(preferenceScreen, preference, view);
                        if (isChecked != preference.isChecked()) {
                            slidingButton.setChecked(!isChecked);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the manager's private mPreferenceScreen field; any failure is printed and gives null,
     * which clickPreferenceScreen treats as nothing to click.
     */
    private static PreferenceScreen getPreferenceScreen(Preference preference) {
        PreferenceScreen preferenceScreen = null;
        try {
            Field field = PreferenceManager.class.getDeclaredField("mPreferenceScreen");
            field.setAccessible(true);
            preferenceScreen = (PreferenceScreen) field.get(preference.getPreferenceManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferenceScreen;
    }

    /** Recursively looks up the preference in the screen and performs its item click. */
    private static boolean clickPreferenceScreen(PreferenceScreen preferenceScreen, Preference preference, View view) {
        if (preferenceScreen != null) {
            ListAdapter rootListAdapter = preferenceScreen.getRootAdapter();
            for (int i = 0; i < rootListAdapter.getCount(); i++) {
                Preference itemObject = (Preference) rootListAdapter.getItem(i);
                if (itemObject == preference) {
                    ListView listView = (ListView) view.getParent();
                    if (listView != null) {
                        preferenceScreen.onItemClick(listView, view, i + listView.getHeaderViewsCount(),
                                rootListAdapter.getItemId(i));
                        return true;
                    }
                }
                if (itemObject instanceof PreferenceScreen
                        && clickPreferenceScreen(((PreferenceScreen) itemObject), preference, view)) {
                    return true;
                }
            }
        }
        return false;
    }
}
