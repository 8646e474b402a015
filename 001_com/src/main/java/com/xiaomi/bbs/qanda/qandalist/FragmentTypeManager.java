/*
 * Keeps the ordered list of Q&A list pages as a single shared instance, each page a localized
 * title paired with a type key. getInstance rebuilds the instance whenever the locale's country
 * differs from the one recorded at construction, so titles are reloaded from resources. Lookups by
 * index or type return an empty string when nothing matches.
 */
package com.xiaomi.bbs.qanda.qandalist;

import android.content.Context;

import com.xiaomi.bbs.R;

import java.util.LinkedList;
import java.util.List;

public class FragmentTypeManager {
    public interface FragmentType {
        String HIGH_REWARD = "highreward";
        String NEW = "new";
    }

    public static class FragmentAttributes {
        String title;
        String type;

        public FragmentAttributes(String title, String type) {
            this.title = title;
            this.type = type;
        }
    }

    private List<FragmentAttributes> fragmentAttributes = new LinkedList<>();
    private static FragmentTypeManager instance;
    private static String currentCountry;

    private FragmentTypeManager(Context context) {
        currentCountry = context.getResources().getConfiguration().locale.getCountry();
        loadFragmentTypes(context);
    }

    public static FragmentTypeManager getInstance(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        // Only the country part of the locale is compared: a different country builds a new
        // instance, while the same country returns the cached one.
        if (instance == null || !country.equals(currentCountry)) {
            instance = new FragmentTypeManager(context);
        }
        return instance;
    }

    private void loadFragmentTypes(Context context) {
        fragmentAttributes.clear();
        // Insertion order fixes the page order, so index 0 is the new list and index 1 is the
        // high-reward list.
        fragmentAttributes.add(new FragmentAttributes(context.getString(R.string.q_and_a_list_fragment_title_new), FragmentType.NEW));
        fragmentAttributes.add(new FragmentAttributes(context.getString(R.string.q_and_a_list_fragment_title_high_reward), FragmentType.HIGH_REWARD));
    }

    public String getFragmentType(int index) {
        // An index at or past the end gives "".
        return fragmentAttributes.size() <= index ? "" : fragmentAttributes.get(index).type;
    }

    public List<FragmentAttributes> getFragmentTypes() {
        // Returns the live list, not a copy.
        return fragmentAttributes;
    }

    public String getTitleByIndex(int index) {
        return fragmentAttributes.size() <= index ? "" : fragmentAttributes.get(index).title;
    }

    public String getTitleByType(String type) {
        // Returns the title of the first entry with a matching type, or "" if no entry matches.
        String result = "";
        for (FragmentAttributes attribute : fragmentAttributes) {
            if (attribute.type.equals(type)) {
                result = attribute.title;
                break;
            }
        }
        return result;
    }
}
