/*
 * Holds shared string keys, action names, polling tables and flags for the account code: intent
 * extra keys, stored account info keys, registration types, server response keys and result codes.
 * Every member is a public static final constant and there is no behavior. The SMS polling table
 * has seven steps totalling 97000 and the registration one four steps totalling 50000.
 */
package com.xiaomi.bbs.xmsf.account;

public class Constants {

    /***********
     * Account Extra Keys
     *************/
    public static final String EXTRA_ACCOUNT = "extra_account";

    /**
     * Readers match these string values, not the constant names, so changing a value breaks any
     * code that stored or sent the old string.
     */
    public static final String EXTRA_SERVICE_URL = "extra_service_url";
    public static final String EXTRA_SIGN = "extra_sign";
    public static final String EXTRA_QS = "extra_qs";
    public static final String EXTRA_CALLBACK = "extra_callback";

    public static final String EXTRA_AUTO_LOGIN = "extra_auto_login";

    /**
     * The value is extra_username, with no underscore between user and name.
     */
    public static final String EXTRA_USER_NAME = "extra_username";

    public static final String EXTRA_AUTO_LOGIN_NAME = "extra_auto_login_name";
    public static final String EXTRA_AUTO_LOGIN_PWD = "extra_auto_login_pwd";


    /**
     * The value uses a flag_ prefix rather than extra_, unlike its neighbours.
     */
    public static final String EXTRA_FROM_BACK_NAVIGATION = "flag_from_back_nav";

    public static final String EXTRA_STEP1_TOKEN = "extra_step1_token";
    public static final String EXTRA_ERROR = "extra_error";
    public static final String EXTRA_CAPTCHA_URL = "extra_captcha_url";
    /**
     * verify_only has no extra_ prefix, unlike the keys around it.
     */
    public static final String EXTRA_VERIFY_ONLY = "verify_only";




    public static final String EXTRA_RESET_COUNT = "extra_reset_count";

    /**
     * The avatar extra names an absolute file path, not a URL.
     */
    public static final String EXTRA_SINA_WEIBO_ACCESSTOKEN = "extra_sina_weibo_access_token";
    public static final String EXTRA_SINA_WEIBO_USER_ID = "extra_sina_weibo_user_id";
    public static final String EXTRA_SINA_WEIBO_USER_NAME = "extra_sina_weibo_user_name";
    public static final String EXTRA_SINA_WEIBO_USER_AVATAR_ABS_PATH = "extra_sina_weibo_user_avatar_abs_path";


    //*************Account Info Keys************//

    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_TYPE_UNACTIVATED = "account_type_unactivated";
    /**
     * Info keys use the acc_ prefix, while the registration keys below use reg_.
     */
    public static final String ACCOUNT_NICK_NAME = "acc_nick_name";
    public static final String ACCOUNT_USER_NAME = "acc_user_name";
    public static final String ACCOUNT_USER_PHONE = "acc_user_phone";
    public static final String ACCOUNT_USER_EMAIL = "acc_user_email";
    public static final String ACCOUNT_AVATAR_URL = "acc_avatar_url";
    public static final String ACCOUNT_AVATAR_FILE_NAME = "acc_avatar_file_name";

    public static final String ACCOUNT_REG_PHONE = "reg_phone";
    public static final String ACCOUNT_REG_PWD = "reg_pwd";
    /**
     * ACCOUNT_REG_EMAIL and REG_TYPE_EMAIL both hold reg_email, so one string serves as a key and
     * as a type value.
     */
    public static final String ACCOUNT_REG_EMAIL = "reg_email";
    public static final String ACCOUNT_REG_TYPE = "reg_type";
    public static final String ACCOUNT_DATA_KEY = "reg_data_key";

    /**
     * Ends with an underscore so a suffix can be appended, e.g. appending 123 gives
     * xiaomi_user_avatar_123.
     */
    public static final String AVATAR_FILE_NAME = "xiaomi_user_avatar_";

    /**
     * Activation uses id 1, and phone ids start at 2, so counting upward from there never reuses
     * id 1.
     */
    public static final int NOTIF_ACTIVATE_ACCOUNT_ID = 1;
    public static final int NOTIF_ACTIVATE_PHONE_ID_START = 2;



    /***********Account Actions*************/
    public static final String ACTION_REG = "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG";
    /**
     * Intent filters match the full action string, so every filter must repeat these values
     * exactly.
     */
    public static final String ACTION_LOGIN = "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN";
    public static final String ACTION_WELCOME = "com.xiaomi.account.action.XIAOMI_ACCOUNT_WELCOME";
    public static final String ACTION_ACCOUNT_REG_FAILED = "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG_FAILED";
    public static final String ACTION_ACCOUNT_ACTIVATED = "com.xiaomi.account.action.XIAOMI_ACCOUNT_ACTIVATED";
    public static final String ACTION_AREA_CODE = "com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE";



    public static final String REG_TYPE_PHONE_NUMBER = "reg_sms";
    public static final String REG_TYPE_EMAIL = "reg_email";
    public static final String REG_TYPE_OTHER_PHONE = "reg_other_phone";

    // Extras for sms registration
    public static final String REG_SIM_ID_PREFIX = "reg_sim_id_";

    //Last activate time for manage activated account
    public static final String LAST_ACTIVATE_TIME = "last_activate_time";

    /**
     * Like REG_SIM_ID_PREFIX, this ends in an underscore, ready for a suffix.
     */
    public static final String SUB_SYNC_PREFIX = "sub_sync_";

    public static final String MASK = "*********";

    public static final String MICLOUD_ABOUT_URL = "http://about.example";

    public static final String PREF_CURRENT_GATEWAY_INDEX = "pref_current_gateway_index_";

    // Identity keys and values from server side.
    public static final String KEY_RESULT = "result";
    /**
     * Field names in server responses; a value here must match the server's format exactly.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_VCODE = "vcode";

    // Flags for comparing lock-flag.
    public static final String TRUE = "true";
    /**
     * Matching is by exact string, so "True" equals neither constant.
     */
    public static final String FALSE = "false";

    public static final String EXTRA_FIND_DEVICE_ENABLED = "extra_find_device_enabled";
    /**
     * This value says find_my_device, while the enabled key says find_device.
     */
    public static final String EXTRA_FIND_DEVICE_TOKEN = "extra_find_my_device_token";
    public static final String SERVICE_ID_FIND_DEVICE = "micloud";

    public static final String EXTRA_MICLOUD_STATUS_INFO_QUOTA = "extra_micloud_status_info_quota";

    /**
     * A compile-time constant is inlined into the classes that read it, so changing it requires
     * recompiling them.
     */
    public static final boolean ENABLE_ANALYTICS = true;

    public static final String ACCOUNT_REG_RETRY_COUNTS = "acc_reg_retry_counts";

    public static final long SMS_GW_EXPIRE_TIME = 0L;
    /**
     * A single comma, e.g. splitting "a,b" gives a and b.
     */
    public static final String SPLITER_SMS_GATEWAY = ",";

    // Roll sms valid status after an interval.
    public static final int[] ROLL_SMS_STATUS_INTERVALS = new int[] { 2000, 5000, 10000, 20000, 20000, 20000, 20000 };

    // Roll account reg status after an interval.
    public static final int[] ROLL_REG_STATUS_INTERVALS = new int[] { 5000, 5000, 20000, 20000 };

    // Limit resend the activate email within 30s.
    public static final long RESEND_ACTIVATE_EMAIL_INTERVAL = 30000;

    public static final String ACCOUNT_RANDOM_DEVICE_ID = "acc_random_device_id";
    public static final String ACCOUNT_RANDOM_SIM_ID = "acc_random_sim_id";
    public static final String ACCOUNT_REGED_TIME = "acc_reged_time";

    public static final String EXTRA_ACTIVATED_IMSI = "extra_activated_imsi";
    public static final String LICENSE_TYPE = "license_type";


    /**
     * Three distinct codes from 1 to 3, so a switch needs one case each; none uses 0.
     */
    public static final int RESULT_FIELD_NOT_USABLE = 1;
    public static final int RESULT_FIELD_INVALID_FORMAT = 2;
    public static final int RESULT_CODE_NET_ERROR = 3;

    /**
     * Inlined like ENABLE_ANALYTICS, so a change needs readers recompiled.
     */
    public static final boolean DEBUG = true;

}
