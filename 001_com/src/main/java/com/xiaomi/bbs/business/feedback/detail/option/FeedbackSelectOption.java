/*
 * Parses a select-type option into a list of key/name items and offers lookups over them. The
 * constructor fills mappingItems from the optional nested mapping object, then fills items from
 * rules and sorts items. The static format picks a subclass, or the region variant, by optionid.
 * The find and search methods read only these two lists, and the phone, version and stage
 * subclasses build their index lookups on them.
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import android.text.TextUtils;

import com.xiaomi.bbs.qanda.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSelectOption extends FeedbackOption {

    /**
     * Entries from rules, sorted at the end of construction: by name for region items, otherwise
     * by key in descending numeric order.
     */
    public final List<Item> items = new ArrayList<Item>();
    /**
     * Entries from mapping, kept in JSON iteration order; each carries its outer mapping key as
     * its device.
     */
    public final List<Item> mappingItems = new ArrayList<Item>();

    public FeedbackSelectOption(JSONObject jsonObj) throws JSONException {
        this(jsonObj, 0);
    }

    public FeedbackSelectOption(JSONObject jsonObj, int type) throws JSONException {
        super(jsonObj);
        // A rules value that is not a JSON object makes this cast throw ClassCastException.
        final JSONObject rules = (JSONObject) this.rules;

        if (this.mappings != null) {
            final JSONObject mappings = (JSONObject) this.mappings;
            final Iterator<String> mObj = mappings.keys();
            // A failure anywhere in the mapping walk is printed and swallowed. mappingItems keeps
            // whatever entries were added before the failure, and construction goes on to read
            // rules.
            try {
                while (mObj.hasNext()) {
                    final String modelName = mObj.next();
                    final JSONObject mobj = mappings.getJSONObject(modelName);
                    final Iterator<String> mobjIt = mobj.keys();
                    while (mobjIt.hasNext()) {
                        final String next = mobjIt.next();
                        // For mapping {"m1": {"5": "x"}} this adds an item with key "5", name "x"
                        // and device "m1".
                        mappingItems.add(formatItem(next, mobj.getString(next), modelName, type));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Iterator<String> it = rules.keys();
        while (it.hasNext()) {
            final String key = it.next();
            // Unlike the mapping walk, a JSONException here propagates out of the constructor.
            items.add(formatItem(key, rules.getString(key), type));
        }

        // compareTo reads mType from the item it is called on; every item here gets the same type,
        // so the resulting order is consistent.
        Collections.sort(items);
    }

    /**
     * 将JSON格式数据转为FeedBackOption
     */
    public static FeedbackSelectOption format(JSONObject jsonObj) throws JSONException {
        final String opid = jsonObj.getString(OPTIONID);

        if (PhoneModelOption.ID.equals(opid)) {
            return new PhoneModelOption(jsonObj);
        } else if (VersionOption.ID.equals(opid)) {
            return new VersionOption(jsonObj);
        } else if (StageOption.ID.equals(opid)) {
            return new StageOption(jsonObj);
        } else if (String.valueOf(REGION).equals(opid)) {
            // Region options get TYPE_REGION items, which sort alphabetically by name instead of
            // by key.
            return new FeedbackSelectOption(jsonObj, Item.TYPE_REGION);
        } else {
            return new FeedbackSelectOption(jsonObj);
        }
    }

    /**
     * Returns the name of the first item whose key equals the given key, or null when none does or
     * the list is empty.
     */
    public static String get(List<FeedbackSelectOption.Item> items, String key) {
        String realItemValue = null;
        for (FeedbackSelectOption.Item item : items) {
            if (item.key.equals(key)) {
                realItemValue = item.name;
                break;
            }
        }
        return realItemValue;
    }

    public Item formatItem(String key, String name, int type) {
        return new Item(key, name, type);
    }

    public Item formatItem(String key, String name, String device, int type) {
        return new Item(key, name, device, type);
    }

    /**
     * 根据key值判断item是否存在该key值，存在则返回此item，不存在则返回值为null。
     *
     * @param key 待比较字符串
     * @return key值相同的item
     */
    public Item findItemByKey(String key) {
        for (Item item : items) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据key值判断item是否存在该key值，存在则返回此item的index，不存在则返回值为-1。
     *
     * @param key 待比较字符串
     * @return key值相同的item的index
     */
    public int findIndexByKey(String key) {
        // items never holds null, so a miss in findItemByKey becomes indexOf(null), which returns
        // -1.
        return items.indexOf(findItemByKey(key));
    }

    public FeedbackSelectOption.Item searchItemByName(String name) {
        if (name == null) {
            return null;
        }
        for (FeedbackSelectOption.Item item : items) {
            // Items made by the three-argument formatItem have a null device, so for them only the
            // name can match.
            if (TextUtils.equals(name, item.device) ||
                    TextUtils.equals(name, item.name)) {
                return item;
            }
        }
        return null;
    }

    public FeedbackSelectOption.Item searchItemByDeviceModel(String device, String model) {
        // Both values are required: an empty or null device or model returns null without
        // searching.
        if (TextUtils.isEmpty(device) || TextUtils.isEmpty(model)) {
            return null;
        }

        // first, search for modelMap
        for (FeedbackSelectOption.Item mapItem : mappingItems) {
            // A mapping entry matches when its device equals device and its name equals model. Its
            // key then selects the entry in items; if no item has that key, the search moves on to
            // the next mapping entry.
            if (TextUtils.equals(device, mapItem.device)) {
                if (TextUtils.equals(model, mapItem.name)) {
                    for (FeedbackSelectOption.Item item : items) {
                        if (TextUtils.equals(mapItem.key, item.key)) {
                            return item;
                        }
                    }
                }
            }
        }

        // then, search for deviceMap
        for (FeedbackSelectOption.Item item : items) {
            // Fallback: an item matches when device equals its device or its name, and the first
            // match in sorted order wins.
            if (TextUtils.equals(device, item.device) || TextUtils.equals(device, item.name)) {
                return item;
            }
        }
        return null;
    }

    public static class Item implements Comparable<Item> {

        public final String key;
        public final String name;
        public String device;

        public static final int TYPE_REGION = 1;

        /**
         * Chooses the ordering in compareTo: 0 by default, TYPE_REGION for region options.
         */
        public int mType;

        public Item(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public Item(String key, String name, String device) {
            this(key, name);
            this.device = device;
        }

        public Item(String key, String name, int type) {
            this(key, name);
            mType = type;
        }

        public Item(String key, String name, String device, int type) {
            this(key, name, device);
            this.mType = type;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int compareTo(Item another) {
            // Only the receiver's mType is checked, so the ordering relies on every item in a list
            // sharing one type.
            if (mType == TYPE_REGION) {
                return this.name.compareTo(another.name);
            } else {
                final int keyThis = FormatUtil.parseInt(this.key);
                final int keyOther = FormatUtil.parseInt(another.key);
                // Subtracting this key from the other key sorts in descending order: keys "3" and
                // "10" give 10 - 3 = 7, so "3" sorts after "10".
                return keyOther - keyThis;
            }
        }
    }
}
