/*
 * Shared constants for the forum client: flag values, request path fragments, system package
 * names, file types and sizes, and selection markers. Most are literals, but FROM_CLIENT,
 * SCROLL_THRESHOLD and NO_DISPLAY_ACTION_MENU are computed when the class first loads. So the
 * first access to any field of this class calls Build, PxUtil with the application context and
 * ApiManager, and those must already be ready by then.
 */
package com.xiaomi.bbs.qanda.utility;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.qanda.api.ApiManager;
import com.xiaomi.bbs.qanda.api.Path;
import com.xiaomi.bbs.qanda.util.Build;
import com.xiaomi.bbs.qanda.util.PxUtil;
import com.xiaomi.bbs.qanda.util.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants {
    /**
     * Integer flags for fields that encode booleans as 1 and 0.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    /**
     * When Build.IS_MIFOUR is set, a fixed device name is reported in place of Build.DEVICE; it
     * matches DeviceManager.DEVICE_NAME_MI_FOUR.
     */
    public static final String FROM_CLIENT = Build.IS_MIFOUR ? "cancro4" : Build.DEVICE;
    public static final String CHANNEL_DEFAULT = "default channel";
    public static final String CHANNEL_ENGLISH = "english";

    /**
     * A relative request path, meant to be resolved against the API authority.
     */
    public static final String SET_POST_LIKE = "/app/forum/setpostlike";
    public static final String LASTPOST = "lastpost";
    public static final String DATELINE = "dateline";
    /**
     * Zero as a string, for parameters sent as text.
     */
    public static final String ZERO = "0";
    public static final String NOT_SHOW_POP_ADV = "NOT_SHOW_POP_ADV";

    /**
     * Marker for a length that is not known or not valid.
     */
    public static final int INVALID_LENGTH = -1;

    /**
     * A third-party package name, kept apart from the system packages listed below.
     */
    public static final String PACKAGE_WEIBO = "com.sina.weibo";

    /**
     * System and preinstalled application package names; a subset of them is gathered into
     * sSystemPackages.
     */
    public static final String PACKAGE_BROWSER = "com.android.browser";
    public static final String PACKAGE_CALCULATOR = "com.android.calculator2";
    public static final String PACKAGE_CALENDAR = "com.android.calendar";
    public static final String PACKAGE_CLOUDSERVICE = "com.miui.cloudservice";
    public static final String PACKAGE_COMPASS = "com.miui.compass";
    public static final String PACKAGE_CONTACTS = "com.android.contacts";
    public static final String PACKAGE_DESKCLOCK = "com.android.deskclock";
    public static final String PACKAGE_DOWNLOADS = "com.android.providers.downloads";
    public static final String PACKAGE_FILEEXPLORER = "com.android.fileexplorer";
    public static final String PACKAGE_FMRADIO = "com.miui.fmradio";
    public static final String PACKAGE_GALLERY = "com.miui.gallery";
    public static final String PACKAGE_GAMECENTER = "com.xiaomi.gamecenter";
    public static final String PACKAGE_GLOBAL_FILE_EXPLORER_PACKAGE_NAME = "com.mi.android.globalFileexplorer";
    public static final String PACKAGE_HEALTH = "com.xiaomi.hm.health";
    public static final String PACKAGE_HOME = "com.miui.home";
    public static final String PACKAGE_KEYGUARD = "com.android.keyguard";
    public static final String PACKAGE_MARKET = "com.xiaomi.market";
    public static final String PACKAGE_NORLATIX_WALLET = "com.norlatix.wallet";
    public static final String PACKAGE_MMS = "com.android.mms";
    public static final String PACKAGE_MUSIC = "com.miui.player";
    public static final String PACKAGE_NETWORKASSISTANT = "com.miui.networkassistant";
    public static final String PACKAGE_NOTES = "com.miui.notes";
    public static final String PACKAGE_PHONE = "com.android.phone";
    public static final String PACKAGE_SCREENRECORDER = "com.miui.screenrecorder";
    public static final String PACKAGE_SECURITYADD = "com.miui.securityadd";
    public static final String PACKAGE_SECURITY_CENTER = "com.miui.securitycenter";
    public static final String PACKAGE_SETTINGS = "com.android.settings";
    public static final String PACKAGE_SOUND_RECORDER = "com.android.soundrecorder";
    public static final String PACKAGE_SYSTEMUI = "com.android.systemui";
    public static final String PACKAGE_THEME_MANAGER = "com.android.thememanager";
    public static final String PACKAGE_TSMCLIENT = "com.miui.tsmclient";
    public static final String PACKAGE_UPDATER = "com.android.updater";
    public static final String PACKAGE_VIDEO = "com.miui.video";
    public static final String PACKAGE_VIRTUALSIM = "com.miui.virtualsim";
    public static final String PACKAGE_VOICE_ASSIST = "com.miui.voiceassist";
    public static final String PACKAGE_VOIP = "com.miui.voip";
    public static final String PACKAGE_WEATHER = "com.miui.weather2";
    public static final String PACKAGE_XMPASS = "com.xiaomi.pass";
    public static final String PACKAGE_YELLOWPAGE = "com.miui.yellowpage";

    /**
     * Fully qualified class name of an activity that lives in an external SDK.
     */
    public static final String ACTIVITY_MISHOPSDK = "com.xiaomi.mishopsdk.SDKActivity";

    /**
     * Two newlines, which leave one blank line between blocks of text.
     */
    public static final String NL = "\n\n";

    // selection
    public static final int SELECTION_INVALID = 0;
    /**
     * -1 marks a selection not yet set, as distinct from the invalid value 0.
     */
    public static final int SELECTION_UNDEFINED = -1;
    /**
     * Alias of SELECTION_INVALID, so both names compare equal to 0.
     */
    public static final int INVALID_SELECTION_ID = SELECTION_INVALID;

    // Resource
    public static final String TYPE_JPEG = ".jpg";
    /**
     * File extensions include the leading dot so they can be appended straight to a base name.
     */
    public static final String TYPE_GIF = ".gif";
    public static final String MIME_TYPE_JPEG = "image/jpeg";

    /**
     * Image size limit in megabytes; callers multiply it out to bytes themselves.
     */
    public static final int MAX_IMAGE_SIZE_MB = 10;
    public static final String MIUIBBS_DIRECTORY = "MiuiBBS";
    /**
     * A fixed absolute path, not one looked up from storage at run time.
     */
    public static final String DEFAULT_DEBUG_LOG_DIRECTORY = "/storage/emulated/0/MIUI" + "/debug_log";

    /**
     * Twice the height PxUtil reports, fixed once at class load, so later screen changes do not
     * update it.
     */
    public static final int SCROLL_THRESHOLD = PxUtil.getScreenHeight(BbsApp.getContext()) * 2;

    /**
     * A mutable list built with an anonymous ArrayList initializer.
     */
    public static final List<String> NO_DISPLAY_ACTION_MENU = new ArrayList<String>() {
        {
            // Each entry is the full string form of the path resolved against the default
            // authority by UriUtil.buildUri.
            add(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FORUM_DISPLAY)).toString());
            add(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_MAJOR_FORUM)).toString());
        }
    };

    /**
     * A fixed-size list from Arrays.asList: add and remove throw, and lookups with contains scan
     * it in order.
     */
    public static final List<String> sSystemPackages = Arrays.asList(
            PACKAGE_GALLERY,
            PACKAGE_KEYGUARD,
            PACKAGE_THEME_MANAGER,
            PACKAGE_SETTINGS,
            PACKAGE_CALENDAR,
            PACKAGE_WEATHER,
            PACKAGE_NOTES,
            PACKAGE_GAMECENTER,
            PACKAGE_FILEEXPLORER,
            PACKAGE_GLOBAL_FILE_EXPLORER_PACKAGE_NAME,
            PACKAGE_YELLOWPAGE,
            PACKAGE_COMPASS,
            PACKAGE_DOWNLOADS,
            PACKAGE_DESKCLOCK,
            PACKAGE_SOUND_RECORDER,
            PACKAGE_FMRADIO,
            PACKAGE_CALCULATOR,
            PACKAGE_VOICE_ASSIST,
            PACKAGE_SYSTEMUI,
            PACKAGE_KEYGUARD,
            PACKAGE_VOIP,
            PACKAGE_VIRTUALSIM,
            PACKAGE_CLOUDSERVICE,
            PACKAGE_HOME,
            PACKAGE_HEALTH,
            PACKAGE_NORLATIX_WALLET,
            PACKAGE_SCREENRECORDER);
}
