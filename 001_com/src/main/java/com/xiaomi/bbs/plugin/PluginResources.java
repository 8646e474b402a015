/*
 * Serves a plug-in's resources from its own asset manager. For each overridden lookup, it falls
 * back to the host context's resources when the plug-in has none. Identifier lookups fall back
 * when the plug-in returns 0. Value lookups fall back when the plug-in throws NotFoundException,
 * and any exception from the host then reaches the caller.
 */
package com.xiaomi.bbs.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Resources read from the plug-in's package. A resource that the package doesn't hold (one the
 * host's own classes look up while they run inside the plug-in) comes from the host's resources.
 */
public class PluginResources extends Resources {
    /**
     * Taken from the host context once, at construction; every fallback below reads from it.
     */
    private final Resources hostRes;

    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Context hostContext) {
        super(assets, metrics, config);
        hostRes = hostContext.getResources();
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int id = super.getIdentifier(name, defType, defPackage);
        // 0 means the plug-in package has no such name, so the same name, type and package are
        // tried in the host; if both miss, the host's 0 is returned.
        return id != 0 ? id : hostRes.getIdentifier(name, defType, defPackage);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            return super.getText(id);
        } catch (NotFoundException e) {
            return hostRes.getText(id);
        }
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        try {
            return super.getStringArray(id);
        } catch (NotFoundException e) {
            return hostRes.getStringArray(id);
        }
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        try {
            return super.getLayout(id);
        } catch (NotFoundException e) {
            return hostRes.getLayout(id);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        try {
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            // The fallback drops the given theme and loads the host's drawable with a null theme.
            return hostRes.getDrawable(id, null);
        }
    }

    @Override
    public String getResourceName(int id) throws NotFoundException {
        try {
            return super.getResourceName(id);
        } catch (NotFoundException e) {
            return hostRes.getResourceName(id);
        }
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        try {
            return super.getDimension(id);
        } catch (NotFoundException e) {
            return hostRes.getDimension(id);
        }
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        try {
            return super.getColor(id, theme);
        } catch (NotFoundException e) {
            // As with drawables, the host's colour is read without the caller's theme, so theme
            // attributes in it resolve unthemed.
            return hostRes.getColor(id, null);
        }
    }
}
