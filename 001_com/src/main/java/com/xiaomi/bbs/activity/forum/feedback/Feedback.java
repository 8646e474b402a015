/*
 * Maps installed app package names to forum id strings used for filing feedback, and wraps one
 * flat JSON object as a string-to-string options map. The id constants feed a static package table
 * that getIdForPackage looks up, while each instance only copies whatever keys its constructor's
 * JSON carries. Nothing in the class writes to the table after its initializer runs.
 */
package com.xiaomi.bbs.activity.forum.feedback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
    public static final String OPTIONS = "options";

    public static final int TYPE_REBOOT = 0;
    public static final int TYPE_POWER_CONSUMING = 1;

    public static final int TYPE_CAMERA = 5;

    public static final int TYPE_SYSTEMAPP = 8;

    /**
     * Each id constant compares two fixed, different string literals, so the condition is false at
     * class load and the second value is the one used everywhere; the first values would be
     * reached only if one literal were changed to match the other.
     */
    public static final String FID_FEEDBACK_REBOOT = "english".equals("mi_market") ? "969" : "513";
    public static final String FID_FEEDBACK_POWER_CONSUMING = "english".equals("mi_market") ? "970" : "512";
    public static final String FID_FEEDBACK_CAMERA = "english".equals("mi_market") ? "971" : "101";
    public static final String FID_FEEDBACK_BROWSER = "english".equals("mi_market") ? "843" : "102";
    public static final String FID_FEEDBACK_MMS = "english".equals("mi_market") ? "841" : "92";
    public static final String FID_FEEDBACK_CONTACTS = "english".equals("mi_market") ? "842" : "91";
    public static final String FID_FEEDBACK_THEME_MANAGER = "english".equals("mi_market") ? "844" : "98";
    public static final String FID_FEEDBACK_SECURITY_CENTER = "english".equals("mi_market") ? "845" : "640";
    public static final String FID_FEEDBACK_MUSIC = "english".equals("mi_market") ? "846" : "100";

    public static final String FID_FEEDBACK_SETTINGS = "english".equals("mi_market") ? "847" : "110";
    public static final String FID_FEEDBACK_VIDEO = "english".equals("mi_market") ? "848" : "204";

    public static final String FID_FEEDBACK_PHONE = "english".equals("mi_market") ? "840" : "90";
    public static final String FID_FEEDBACK_MARKET = "english".equals("mi_market") ? "849" : "103";
    public static final String FID_FEEDBACK_UPDATER = "english".equals("mi_market") ? "850" : "108";
    public static final String FID_FEEDBACK_GALLERY = "english".equals("mi_market") ? "851" : "99";
    /**
     * Under the first branch CALCULATOR, YELLOWPAGE, GAMECENTER, FMRADIO, HOME, VOIP, LIVETALK,
     * HEALTH and NORLATIX_WALLET all share one id, while in the branch actually taken every
     * package in the table gets a distinct id.
     */
    public static final String FID_FEEDBACK_CALCULATOR = "english".equals("mi_market") ? "871" :  "401";
    public static final String FID_FEEDBACK_YELLOWPAGE = "english".equals("mi_market") ? "871" : "411";
    public static final String FID_FEEDBACK_CALENDAR = "english".equals("mi_market") ? "854" : "407";
    public static final String FID_FEEDBACK_NOTES = "english".equals("mi_market") ? "860" : "236";
    public static final String FID_FEEDBACK_VOICE_ASSIST = "english".equals("mi_market") ? "867" : "196";
    public static final String FID_FEEDBACK_COMPASS = "english".equals("mi_market") ? "856" : "402";

    public static final String FID_FEEDBACK_FILEEXPLORER = "english".equals("mi_market") ? "858" : "140";
    public static final String FID_FEEDBACK_GAMECENTER = "english".equals("mi_market") ? "871" : "205";
    public static final String FID_FEEDBACK_DOWNLOADS = "english".equals("mi_market") ? "852" : "405";
    public static final String FID_FEEDBACK_FMRADIO = "english".equals("mi_market") ? "871" : "527";
    public static final String FID_FEEDBACK_SOUND_RECORDER = "english".equals("mi_market") ? "853" : "235";
    public static final String FID_FEEDBACK_WEATHER = "english".equals("mi_market") ? "862" :"106";
    public static final String FID_FEEDBACK_SYSTEMUI = "english".equals("mi_market") ? "868" : "97";
    public static final String FID_FEEDBACK_DESKCLOCK = "english".equals("mi_market") ? "864" : "141";
    public static final String FID_FEEDBACK_HOME = "english".equals("mi_market") ? "871" : "95";
    public static final String FID_FEEDBACK_VIRTUALSIM = "english".equals("mi_market") ? "855" : "544";
    public static final String FID_FEEDBACK_CLOUDSERVICE = "english".equals("mi_market") ? "861" : "520";
    public static final String FID_FEEDBACK_VOIP = "english".equals("mi_market") ? "871" : "531";
    public static final String FID_FEEDBACK_MIUIBBS = "english".equals("mi_market") ? "857" : "542";
    public static final String FID_FEEDBACK_KEYGUARD = "english".equals("mi_market") ? "859" : "96";
    public static final String FID_FEEDBACK_LIVETALK = "english".equals("mi_market") ? "871" : "572";
    //运动健康问题反馈
    public static final String FID_FEEDBACK_HEALTH = "english".equals("mi_market") ? "871" : "564";
    public static final String FID_FEEDBACK_NORLATIX_WALLET = "english".equals("mi_market") ? "871" : "521";
    //屏幕录制反馈
    public static final String FID_FEEDBACK_SCREENRECORDER = "english".equals("mi_market") ? "1089" : "692";

    /**
     * This id has a single value with no alternative, and like REBOOT, POWER_CONSUMING, CAMERA and
     * MIUIBBS it has no package entry in the table, so getIdForPackage never returns it.
     */
    public static final String FID_FEEDBACK_MI_SIM = "638";

    /**
     * Filled only by the constructor, one entry per top-level JSON key; the reference is final,
     * but the contents stay mutable through this public field.
     */
    public final Map<String, String> options = new HashMap<String, String>();

    /**
     * Double-brace initialization: an anonymous HashMap subclass whose instance initializer fills
     * the table once, when Feedback is loaded. The id constants are not compile-time constants
     * because they call equals, so they must be declared above this field; static initializers run
     * in textual order, and otherwise these put calls would store nulls.
     */
    private static final Map<String, String> packageFidMap = new HashMap<String, String>() {{
        put("com.android.browser", FID_FEEDBACK_BROWSER);
        put("com.android.mms", FID_FEEDBACK_MMS);
        put("com.android.contacts", FID_FEEDBACK_CONTACTS);
        put("com.android.thememanager", FID_FEEDBACK_THEME_MANAGER);
        put("com.miui.securitycenter", FID_FEEDBACK_SECURITY_CENTER);
        put("com.miui.player", FID_FEEDBACK_MUSIC);
        put("com.android.settings", FID_FEEDBACK_SETTINGS);
        put("com.miui.video",FID_FEEDBACK_VIDEO);
        put("com.android.phone", FID_FEEDBACK_PHONE);
        put("com.xiaomi.market",FID_FEEDBACK_MARKET);
        put("com.android.updater",FID_FEEDBACK_UPDATER);
        put("com.miui.gallery",FID_FEEDBACK_GALLERY);
        put("com.android.calculator2",FID_FEEDBACK_CALCULATOR);
        put("com.miui.yellowpage",FID_FEEDBACK_YELLOWPAGE);
        put("com.android.calendar",FID_FEEDBACK_CALENDAR);
        put("com.miui.notes",FID_FEEDBACK_NOTES);
        put("com.miui.voiceassist",FID_FEEDBACK_VOICE_ASSIST);
        put("com.miui.compass",FID_FEEDBACK_COMPASS);
        put("com.android.fileexplorer",FID_FEEDBACK_FILEEXPLORER);
        put("com.xiaomi.gamecenter",FID_FEEDBACK_GAMECENTER);
        put("com.android.providers.downloads", FID_FEEDBACK_DOWNLOADS);
        put("com.miui.fmradio", FID_FEEDBACK_FMRADIO);
        put("com.android.soundrecorder", FID_FEEDBACK_SOUND_RECORDER);
        put("com.miui.weather2", FID_FEEDBACK_WEATHER);
        put("com.android.systemui", FID_FEEDBACK_SYSTEMUI);
        put("com.android.deskclock", FID_FEEDBACK_DESKCLOCK);
        put("com.miui.home", FID_FEEDBACK_HOME);
        put("com.miui.virtualsim", FID_FEEDBACK_VIRTUALSIM);
        put("com.miui.cloudservice", FID_FEEDBACK_CLOUDSERVICE);
        put("com.miui.voip", FID_FEEDBACK_VOIP);
        put("com.android.keyguard", FID_FEEDBACK_KEYGUARD);
        put("com.xiaomi.hm.health", FID_FEEDBACK_HEALTH);
        put("com.norlatix.wallet", FID_FEEDBACK_NORLATIX_WALLET);

        put("com.miui.screenrecorder", FID_FEEDBACK_SCREENRECORDER);
    }};

    /**
     * Copies each top-level key of the object into options with getString, so one value that
     * getString rejects makes the constructor throw JSONException; iteration order does not matter
     * because the target is a HashMap, e.g. {"a":"1","b":"x"} gives a→"1", b→"x".
     */
    public Feedback(JSONObject json) throws JSONException {
        JSONObject option = json;
        Iterator<String> values = option.keys();
        while (values.hasNext()) {
            String key = values.next();
            options.put(key, option.getString(key));
        }
    }

    /**
     * Exact, case-sensitive match on the full package name: "com.miui.home" returns
     * FID_FEEDBACK_HOME while "com.miui.Home", a null name or any unlisted package returns null.
     */
    public static String getIdForPackage(String pkg) {
        return packageFidMap.get(pkg);
    }
}
