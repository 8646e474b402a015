package com.xiaomi.bbs.business.feedback.filter;

import com.xiaomi.bbs.base.asynctask.NoProguard;

/**
 * One filter of a forum: the request parameter it sets (key), its title (name) and the values to
 * choose from, one of them selected.
 */
public class ForumFilterInfo implements NoProguard {
    private String key;
    private String name;
    private Values[] values;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Values[] getValues() {
        return values;
    }

    /**
     * Clears every value's selection.
     */
    public void initValues() {
        // A filter without values is left as it is.
        if (values != null) {
            for (Values v : values) {
                v.setSelected(false);
            }
        }
    }

    public static class Values implements NoProguard {
        private String label;
        private String value;
        /**
         * Gson skips transient fields, so a freshly parsed value always starts unselected.
         */
        private transient boolean selected;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
