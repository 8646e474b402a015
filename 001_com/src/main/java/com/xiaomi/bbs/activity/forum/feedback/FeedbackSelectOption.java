/*
 * Extends a feedback option for choice fields by turning its rules object into a sorted list of
 * key/name items and its optional mapping object into device/model items. Lookup methods search
 * these lists by key, by displayed name, or by device and model, where a mapping hit is resolved
 * back to the rules item with the same key. Both lists are built in the constructor.
 */
package com.xiaomi.bbs.activity.forum.feedback;

import android.text.TextUtils;

import com.xiaomi.bbs.qanda.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSelectOption extends FeedbackOption {
    public final List<Item> items = new ArrayList<Item>();
    public final List<Item> mappingItems = new ArrayList<Item>();

    public FeedbackSelectOption(JSONObject json) throws JSONException {
        this(json, 0);
    }

    /*
     * parameter: type--item type given to every item; Item.TYPE_REGION
     * sorts the items by name
     */
    public FeedbackSelectOption(JSONObject json, int type) throws JSONException {
        super(json);
        // The casts require rules to be a JSON object and mapping to be absent or an object;
        // anything else throws ClassCastException before any item is built.
        JSONObject rules = (JSONObject) this.rules;
        JSONObject mappings = (JSONObject) this.mappings;
        if (mappings != null) {
            Iterator<String> map = mappings.keys();
            try {
                // Mapping is nested as device → {model: key}; each inner entry becomes an item
                // whose key is the inner value, whose name is the model and whose device is the
                // outer key, e.g. {"devA":{"m1":"42"}} gives key "42", name "m1", device "devA".
                // An error ends this loop but keeps the items already added.
                while (map.hasNext()) {
                    String devicekey = map.next();
                    JSONObject models = mappings.getJSONObject(devicekey);
                    Iterator<String> model = models.keys();
                    while (model.hasNext()) {
                        String modelkey = model.next();
                        String name = models.getString(modelkey);
                        mappingItems.add(formatItem(name, modelkey, devicekey, type));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String key, name;
        Iterator<String> keys = rules.keys();
        // Unlike the mapping loop, errors here propagate out of the constructor. Sorting uses
        // Item.compareTo: TYPE_REGION items end up ordered by name, all others by numeric key with
        // the largest first, and mappingItems stay unsorted.
        while (keys.hasNext()) {
            key = keys.next();
            name = rules.getString(key);
            items.add(formatItem(key, name, type));
        }
        Collections.sort(items);
    }

    public static FeedbackSelectOption format(JSONObject json) throws JSONException {
        FeedbackSelectOption ret;
        ret = new FeedbackSelectOption(json);
        return ret;
    }

    /**
     * Gives the name of the first item whose key matches, or null when none does or when key is
     * null.
     */
    public static String get(List<Item> items, String key) {
        String name = null;
        for (Item item : items) {
            if (item.key.equals(key)) {
                name = item.name;
                break;
            }
        }
        return name;
    }

    public Item formatItem(String key, String name, int type) {
        return new Item(key, name, type);
    }

    public Item formatItem(String key, String name, String device, int type) {
        return new Item(key, name, device, type);
    }

    public Item findItemByKey(String key) {
        Item item = null;
        for (Item i : items) {
            if (i.key.equals(key)) {
                item = i;
                break;
            }
        }
        return item;
    }

    /**
     * A missing key makes findItemByKey return null, and since no null item is ever added, indexOf
     * gives -1.
     */
    public int findIndexByKey(String key) {
        return items.indexOf(findItemByKey(key));
    }

    /**
     * Rules items carry no device, so only the name comparison can match them; mappingItems are
     * not searched.
     */
    public Item searchItemByName(String name) {
        if (name != null) {
            for (Item item : items) {
                if (TextUtils.equals(name, item.device) || TextUtils.equals(name, item.name)) {
                    return item;
                }
            }
        }
        return null;
    }

    public Item searchItemByDeviceModel(String deviceName, String modelName) {
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(modelName)) {
            return null;
        }
        // First finds a mapping item whose device and model both match, then returns the rules
        // item with the same key, so ("devA","m1") from the example above yields rules item "42".
        // If that fails, it falls back to a rules item whose device or name equals the device
        // name.
        Item deviceItem = null;
        for (Item item : mappingItems) {
            if (TextUtils.equals(deviceName,item.device) && TextUtils.equals(modelName,item.name)) {
                for (Item item2 : items){
                    if(TextUtils.equals(item.key,item2.key)){
                        deviceItem = item2;
                        break;
                    }
                }
                if(deviceItem!=null){
                    break;
                }
            }
        }
        if(deviceItem==null){
            for (Item item : items) {
                if (TextUtils.equals(deviceName,item.device) || TextUtils.equals(deviceName,item.name)) {
                    deviceItem = item;
                    break;
                }
            }
        }
        return deviceItem;
    }

    public static class Item implements Comparable<Item> {
        public final String key;
        public final String name;
        public String device;
        public int mType;

        public static final int TYPE_REGION = 1;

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
            this.mType = type;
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
            // Region items sort by name in ascending order; others sort by parsed key in reverse,
            // e.g. for "3" against "10" the result is 10 - 3 = 7, placing "10" first. Only this
            // item's type is checked, and one constructor gives all items in a list the same type.
            int ret = -1;
            if (mType == TYPE_REGION) {
                ret = name.compareTo(another.name);
            } else {
                ret = FormatUtil.parseInt(another.key) - FormatUtil.parseInt(key);
            }
            return ret;
        }

    }
}
