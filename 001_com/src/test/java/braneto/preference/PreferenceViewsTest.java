/*
 * Checks under Robolectric that the preference views build a settings screen, draw its rows and
 * keep what the user picks. SettingsScreen builds the preference tree in onCreate. open() attaches
 * a fresh instance to the activity's content and runs the main looper so its list exists, and
 * tap() finds a row by key and clicks it. The test reads the adapter's rows, taps the check box
 * and the list, and picks a dialog choice. It then opens a second screen on the same activity to
 * see the values come back from storage.
 */
package braneto.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceViewsTest {
    /** A settings screen of the preference views: one category holding a check box and a list. */
    public static class SettingsScreen extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Context context = getActivity();
            // The screen comes from the fragment's own PreferenceManager; the test later reads the
            // check box value back through the default shared preferences.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            setPreferenceScreen(screen);
            MiuiPreferenceCategory category = new MiuiPreferenceCategory(context, null);
            category.setKey("category");
            category.setTitle("Payment");
            screen.addPreference(category);
            MiuiCheckBoxPreference check = new MiuiCheckBoxPreference(context, null);
            check.setKey("no_password");
            check.setTitle("Pay without password");
            category.addPreference(check);
            MiuiListPreference list = new MiuiListPreference(context, null);
            list.setKey("threshold");
            list.setTitle("Threshold");
            list.setEntries(new CharSequence[] {"50", "100", "200"});
            // Entries are what the dialog shows and entry values are what is stored, so picking
            // row 2 shows "200" but saves "20000", as the last asserts check.
            list.setEntryValues(new CharSequence[] {"5000", "10000", "20000"});
            list.setDialogTitle("Threshold");
            category.addPreference(list);
            // A plain preference outside the category with no widget; it becomes adapter row 3,
            // the row whose arrow must be visible.
            screen.addPreference(new MiuiPreference(context));
        }
    }

    /**
     * One activity serves both screens, so the second open() replaces the first in the same
     * content view and reads the same stored values.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private SettingsScreen open() {
        SettingsScreen screen = new SettingsScreen();
        // commitNow attaches the fragment at once, and idling the main looper runs the posted
        // work, so the list view and its adapter exist before the caller reads them.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void tap(SettingsScreen screen, String key) {
        // Rows are found by key, not by position, because the adapter flattens the category and
        // its children into one list.
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // Failing when no row has the key keeps a mistyped key from turning into a tap that does
        // nothing.
        throw new AssertionError("no row " + key);
    }

    @Test
    public void checkBoxAndListKeepTheirValuesInTheirCategory() {
        SettingsScreen screen = open();
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // the category row, then its two items, then the row outside it
        assertEquals(4, adapter.getCount());
        // Row 0 is the category itself; its two children are counted in its own preference list
        // and also appear as adapter rows 1 and 2.
        MiuiPreferenceCategory category = (MiuiPreferenceCategory) adapter.getItem(0);
        assertEquals(2, category.getPreferenceCount());
        assertEquals("no_password", category.getPreference(0).getKey());
        assertEquals("threshold", category.getPreference(1).getKey());
        View categoryRow = adapter.getView(0, null, list);
        // The category row must take its background from the v6 category drawable resource.
        assertEquals(shadowOf(categoryRow.getBackground()).getCreatedFromResId(),
                braneto.v6.R.drawable.v6_preference_category_background);
        // a row without a widget shows the arrow; the check box row does not
        assertEquals(View.VISIBLE, adapter.getView(3, null, list)
                .findViewById(braneto.v6.R.id.arrow_right).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, list)
                .findViewById(braneto.v6.R.id.arrow_right).getVisibility());

        // The check box starts unchecked, so this tap turns it on and saves true.
        tap(screen, "no_password");
        tap(screen, "threshold");
        // Tapping the list opens its choice dialog, which is the latest dialog Robolectric
        // recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Position 2 is the last choice: label "200", stored value "20000".
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        // the preference posts the dismiss to the dialog's window, which Robolectric does not run
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("no_password", false));
        // A second screen gets its state from storage, so these asserts show the values outlived
        // the first screen.
        SettingsScreen again = open();
        assertTrue(((MiuiCheckBoxPreference) again.findPreference("no_password")).isChecked());
        assertEquals("20000", ((MiuiListPreference) again.findPreference("threshold")).getValue());
        // getEntry maps the stored value back to its label, so "20000" gives "200".
        assertEquals("200", ((MiuiListPreference) again.findPreference("threshold")).getEntry());

        // Tapping again on the reopened screen turns the box off, so the toggle also works from a
        // state restored from storage.
        tap(again, "no_password");
        assertFalse(((MiuiCheckBoxPreference) again.findPreference("no_password")).isChecked());
    }
}
