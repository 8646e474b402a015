/*
 * Saves and restores fields by reflection. save and restore walk the target's class and every
 * superclass, pick the fields annotated AutoSave.AutoSavable, and use a Bundle key built from the
 * declaring class and field name. The fragment decorator reuses these same static methods on a
 * fragment.
 */
package com.xiaomi.payment.ui.decorator;

import android.os.Bundle;

import com.xiaomi.payment.base.ActivityDecoratorAdapter;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Keeps the activity's @AutoSavable fields across its recreation: each is saved under its
 * class and name, and set back before the activity's own onCreate work reads it.
 */
public class AutoSaveActivityDecorator extends ActivityDecoratorAdapter {

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // On first creation the bundle is null, so the fields keep their initial values.
        restore(mActivity, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        save(mActivity, outState);
    }

    /**
     * Each annotated field must hold a Serializable value or null, because the value is cast
     * before putSerializable.
     */
    static void save(Object target, Bundle outState) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(AutoSave.AutoSavable.class)) {
                    try {
                        f.setAccessible(true);
                        outState.putSerializable(key(f), (Serializable) f.get(target));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    static void restore(Object target, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only keys present in the bundle are set, so a field without a saved entry keeps
                // its current value; a saved null comes back as null.
                if (f.isAnnotationPresent(AutoSave.AutoSavable.class) && savedInstanceState.containsKey(key(f))) {
                    try {
                        f.setAccessible(true);
                        f.set(target, savedInstanceState.getSerializable(key(f)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static String key(Field f) {
        // Putting the declaring class in the key keeps a field in a class apart from a same-named
        // field in its superclass, for example "autosave:A.mCount" versus "autosave:B.mCount".
        return "autosave:" + f.getDeclaringClass().getName() + "." + f.getName();
    }
}
