package com.xiaomi.passport.data;

import java.util.EnumMap;
import java.util.Map;

/**
 * The host app's settings for the texts and buttons of the account screens: whether each is shown
 * and, where given, its text. What the host has not set keeps the screen's own default.
 */
public class AppConfigure {
    public enum ConfigureId {
        REGISTER_PROMPT,
        REGISTER_SMS_ALERT,
        ALTERNATE_PHONE_REGISTER,
        UP_LINK_REGISTER_BUTTON,
        UP_LINK_SLOT1_REGISTER_BUTTON,
        UP_LINK_SLOT2_REGISTER_BUTTON,
        DOWN_LINK_REGISTER_BUTTON,
        NEED_PWD_WHEN_PHONE_REGISTER,
        SET_PASSWORD_PROMPT,
        PASSWORD_RULES,
        AUTO_GENERATED_PASSWORD_BUTTON
    }

    private static final AppConfigure sInstance = new AppConfigure();

    /**
     * An id absent from mDisplay has not been set by the host.
     */
    private final Map<ConfigureId, Boolean> mDisplay = new EnumMap<ConfigureId, Boolean>(ConfigureId.class);
    private final Map<ConfigureId, String> mText = new EnumMap<ConfigureId, String>(ConfigureId.class);

    public static AppConfigure getInstance() {
        return sInstance;
    }

    public synchronized void set(ConfigureId id, boolean display, String text) {
        mDisplay.put(id, display);
        // A null text still counts as set; getText then returns null and the screen keeps its own
        // text.
        mText.put(id, text);
    }

    public synchronized boolean getDisplay(ConfigureId id, boolean defaultDisplay) {
        Boolean display = mDisplay.get(id);
        // An unset id takes the caller's default; a set one wins even when it is false.
        return display == null ? defaultDisplay : display;
    }

    /** The host's text for the item, or null to keep the screen's own. */
    public synchronized String getText(ConfigureId id) {
        return mText.get(id);
    }
}
