/*
 * Holds the payment module's shared constants (extra and field key strings, server status codes,
 * preference keys) and chooses server endpoints when the class loads. A static initializer checks
 * marker files under /data/system to pick the sandbox, staging or online bases, with sandbox
 * taking precedence. It then fills the service id, domain, web and account URLs. The remaining API
 * URLs stay null until setServer is called with a base and a service id, and setServer rewrites
 * them together. The other methods query connectivity, format prices kept in hundredths, read and
 * write default shared preferences, copy packaged files to disk, launch apps or calls, and post
 * notifications whose ids come from one synchronized counter.
 */
package com.xiaomi.payment.data;

import android.accounts.Account;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.payment.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import braneto.os.Build;

public class PaymentUtils {
    public static final String STATS_APP_ID = "YOUR_STATS_APP_ID";
    public static final String STATS_APP_KEY = "YOUR_STATS_APP_KEY";

    /**
     * Each value below is only a key string, so code that writes a value and code that reads it
     * must use the same constant; renaming a value silently breaks any stored or passed data that
     * used the old one.
     */
    public static final String PAYMENT_KEY_ENTRY = "payment_entry";
    public static final String PAYMENT_KEY_STATS_CATEGORY = "MIBI";
    public static final String PAYMENT_KEY_ERROR = "payment_error";
    public static final String PAYMENT_KEY_ERROR_DES = "payment_error_des";
    public static final String PAYMENT_KEY_ACCOUNT = "payment_account";
    public static final String PAYMENT_KEY_BALANCE = "payment_balance";
    public static final String PAYMENT_KEY_URL = "payment_url";
    public static final String PAYMENT_KEY_TITLE = "payment_title";
    public static final String PAYMENT_KEY_RESPONSE = "payment_response";
    public static final String PAYMENT_KEY_PRICE = "payment_price";
    public static final String PAYMENT_KEY_NOTIFY_TAG = "payment_notify_tag";
    public static final String PAYMENT_KEY_PATTERN_TYPE = "payment_pattern_type";
    public static final String PAYMENT_KEY_CHANNEL = "payment_channel";
    public static final String PAYMENT_KEY_BUNDLE = "payment_bundle";
    public static final String PAYMENT_KEY_CLASS = "payment_class";
    public static final String PAYMENT_KEY_DIRECT_PAY = "payment_direct_pay";
    public static final String PAYMENT_KEY_PHONE_NUM = "payment_phone_num";
    public static final String PAYMENT_KEY_FRAGMENT = "payment_fragment";
    public static final String PAYMENT_KEY_FRAGMENT_ARGUMENTS = "payment_fragment_arguments";
    public static final String PAYMENT_KEY_FRAGMENT_REQUEST_CODE = "payment_fragment_request_code";
    public static final String PAYMENT_KEY_FRAGMENT_FLAG = "payment_fragment_flag";
    public static final String PAYMENT_KEY_FRAGMENT_RESULT = "payment_fragment_result";
    public static final String PAYMENT_KEY_FRAGMENT_RESULT_WHO = "payment_fragment_result_who";
    public static final String PAYMENT_KEY_SESSION = "payment_session";
    public static final String PAYMENT_KEY_TASK_ID = "payment_taskId";
    public static final String PAYMENT_KEY_RESULT = "payment_result";
    public static final String PAYMENT_KEY_JUMP_BACK_CONTINUE = "payment_jump_back_continue";
    public static final String PAYMENT_KEY_JUMP_BACK_RESULT = "payment_jump_back_result";
    public static final String PAYMENT_KEY_SHOW_CONTINUE_RECHARGE = "payment_show_continue_recharge";
    public static final String PAYMENT_KEY_CONTINUE_RECHARGE = "payment_continue_recharge";
    public static final String PAYMENT_KEY_WEB_TITLE = "payment_web_title";
    public static final String PAYMENT_KEY_FINISH_RETURN = "payment_finish_return";
    public static final String PAYMENT_KEY_LAST_PAGE_ENTRY = "payment_last_page_entry";
    public static final String PAYMENT_KEY_USE_GIFTCARD = "payment_use_giftcard";
    public static final String PAYMENT_KEY_USE_PARTNER_GIFTCARD = "payment_use_partner_giftcard";
    public static final String PAYMENT_KEY_GIFTCARD_VALUE = "payment_giftcard_value";
    public static final String PAYMENT_KEY_PAY_FEE = "payment_pay_fee";
    public static final String PAYMENT_KEY_RECHARGE_FEE = "payment_recharge_fee";
    public static final String PAYMENT_KEY_RISK_RESULT = "payment_risk_result";
    public static final String PAYMENT_KEY_SHOW_PATTERN_VERIFY = "show_pattern_verify";
    public static final String PAYMENT_KEY_PATTERN_VERIFY = "pattern_verify";
    public static final String PAYMENT_KEY_SHOW_ACTION_BAR = "payment_key_show_action_bar";
    public static final String PAYMENT_KEY_RECHARGE_AND_PAY = "payment_recharge_and_pay";
    public static final String PAYMENT_KEY_CHECK_ORDER_RESULT = "payment_check_order_result";
    public static final String PAYMENT_KEY_PAY_ORDER = "payment_pay_order";
    public static final String PAYMENT_KEY_PAY_ORDER_QR_URL = "payment_pay_order_qr_url";
    public static final String PAYMENT_KEY_PAY_TYPE_CHOSEN = "pay_type_chosen";
    public static final String PAYMENT_KEY_PROCESS_ID = "process_id";
    public static final String PAYMENT_KEY_RESULT_ACTIVITY= "payment_result_activity";
    public static final String PAYMENT_KEY_RESULT_ACTIVITY_LINK= "payment_result_activity_link";
    public static final String PAYMENT_KEY_LAST_START_TIME = "last_start_time";
    public static final String PAYMENT_KEY_CARRIER = "payment_carrier";
    public static final String PAYMENT_KEY_CARRIER_TITLE = "payment_carrier_title";
    public static final String PAYMENT_KEY_RECHARGE_METHOD = "payment_recharge_method";
    public static final String PAYMENT_KEY_MSGPAY_CHANNEL = "payment_msgpay_channel";
    public static final String PAYMENT_KEY_MSG_CONTENT = "payment_msg_pay_content";
    public static final String PAYMENT_KEY_STATUS = "payment_status";
    public static final String PAYMENT_KEY_PAY_TYPE_RESULT = "pay_type_result";
    public static final String PAYMENT_KEY_TICKING = "ticking";
    public static final String PAYMENT_KEY_DENOMINATION_MONEY = "payment_denomination_money";
    public static final String PAYMENT_KEY_DENOMINATION_MIBI = "payment_denomination_mibi";
    /**
     * These two are values, not keys: they are the strings compared or sent for a bill's type, so
     * they must match what the other side uses exactly.
     */
    public static final String PAYMENT_KEY_BILL_TYPE_TRADE = "trade";
    public static final String PAYMENT_KEY_BILL_TYPE_CHARGE = "charge";
    public static final String PAYMENT_KEY_BILL_ITEM = "bill_item";
    public static final String PAYMENT_KEY_DETAIL_GIFTCARD = "payment_detail_giftcard";
    public static final String PAYMENT_KEY_RETURN_URL_PATH = "payment_return_url_path";
    public static final String PAYMENT_KEY_POSTER_ACTION = "payment_poster_action";
    public static final String PAYMENT_KEY_POSTER_TYPE = "payment_poster_type";
    public static final String PAYMENT_KEY_RECHARGE_CURRENCY_UNIT = "payment_recharge_currency_unit";
    public static final String PAYMENT_KEY_IS_QR = "payment_is_qr";

    /**
     * Several constants in the groups below share one string, for example KEY_RECHARGE_TOTAL and
     * KEY_BUSINESS_TOTAL are both "totalData", KEY_TYPE and KEY_RECHARGE_TYPE are both "type", and
     * KEY_ORDER_ID and KEY_MOBILE_MSG_ORDER_ID are both "orderId"; changing one constant does not
     * change its twin.
     */
    public static final String KEY_LIST = "list";
    public static final String KEY_COUNT = "count";
    public static final String KEY_TOTAL_NUM = "totalNum";

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_BALANCE = "balance";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_OS = "os";
    public static final String KEY_MNC_MCC = "mncmcc";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_MAC = "mac";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_MIUI_UI_VERSION_CODE = "miuiUiVersionCode";
    public static final String KEY_MIBI_UI_VERSION_CODE = "mibiUiVersionCode";
    public static final String KEY_ERR_CODE = "errcode";
    public static final String KEY_RESULT = "result";
    public static final String KEY_ERR_DESC = "errDesc";
    public static final String KEY_DISCOUNT = "discount";

    public static final String KEY_RECHARGE_TOTAL = "totalData";
    public static final String KEY_BUSINESS_TOTAL = "totalData";
    public static final String KEY_RECHARGE_TYPE = "type";
    public static final String KEY_RECHARGE_MINVALUE = "minValue";
    public static final String KEY_RECHARGE_MAXVALUE = "maxValue";
    public static final String KEY_RECHARGE_WARN_VALUE = "warnValue";
    public static final String KEY_RECHARGE_MONEY = "money";
    public static final String KEY_RECHARGE_MIBI = "mibi";
    public static final String KEY_RECHARGE_VALUES = "values";
    public static final String KEY_RECHARGE_PWDLEN = "pwdLen";
    public static final String KEY_RECHARGE_SHOW_ALL = "showAll";
    public static final String KEY_RECHARGE_DATA = "data";
    public static final String KEY_RECHARGE_CHANNELS = "channels";
    public static final String KEY_RECHARGE_TITLE = "title";
    public static final String KEY_RECHARGE_ICON_URL = "iconUrl";
    public static final String KEY_RECHARGE_LENGTH = "length";
    public static final String KEY_RECHARGE_CHANNEL = "channel";
    public static final String KEY_RECHARGE_MINLENGTH = "minLen";
    public static final String KEY_RECHARGE_MAXLENGTH = "maxLen";
    public static final String KEY_RECHARGE_CARDLEN = "cardLen";
    public static final String KEY_RECHARGE_ORDER = "order";
    public static final String KEY_RECHARGE_CHOOSE = "choose";
    public static final String KEY_RECHARGE_IS_FAVORITE = "isFavorite";
    public static final String KEY_RECHARGE_MAX_MONTH_VALUE = "maxMonthValue";
    public static final String KEY_RECHARGE_CURRENCY_UNIT = "currencyUnit";
    public static final String KEY_RECHARGE_TITLE_HINT = "titleHint";
    public static final String KEY_RECHARGE_CONTENT_HINT = "contentHint";
    public static final String KEY_RECHARGE_CONTENT_HINTLINK = "contentHintLink";
    public static final String KEY_RECHARGE_CONTENT_HINTLINK_TITLE = "contentHintLinkTitle";
    public static final String KEY_START_INDEX = "startIndex";
    public static final String KEY_PAGE_NO = "pageNo";
    public static final String KEY_PAGE_SIZE = "pageSize";

    public static final String KEY_PACKAGE = "package";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_MARKET_TYPE = "marketType";
    public static final String KEY_MARKET_NAME = "marketName";
    public static final String KEY_MARKET_VERIFY = "verify";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ICON_URL = "iconUrl";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TITLE = "title";

    public static final String KEY_BILL_RECORD_TYPE = "billRecordType";
    public static final String KEY_BILL_RECORD_ID = "billRecordId";

    public static final String KEY_MOBILE_MSG_ORDER_ID="orderId";
    /**
     * Differs from KEY_MOBILE_MSG_ORDER_ID only in spelling style, "order_id" against "orderId",
     * so the two are not interchangeable when reading a field.
     */
    public static final String KEY_UNICOM_MSG_ORDER_ID="order_id";
    public static final String KEY_PRI_TEXT="priText";
    public static final String KEY_SMS_CODE="smsCode";
    public static final String KEY_SEC_TEXT="secText";
    public static final String KEY_CHARGE_DESC = "chargeDesc";

    public static final String KEY_GIFTCARD_LIST = "giftcardList";
    public static final String KEY_GIFTCARD_NUM = "giftcardNum";
    public static final String KEY_GIFTCARD_TOTAL_BALANCE = "giftcardTotalBalance";
    public static final String KEY_GIFTCARD_AVAILABLE_BALANCE = "giftcardAvailableBalance";
    public static final String KEY_GIFTCARD_ID = "id";
    public static final String KEY_GIFTCARD_APP_NAME = "appName";
    public static final String KEY_GIFTCARD_ACTIVITY_DESC = "activityDesc";
    public static final String KEY_GIFTCARD_EXPIRE_TIME = "expireTime";
    public static final String KEY_GIFTCARD_VALUE = "giftcardValue";
    public static final String KEY_GIFTCARD_CONSUME = "giftcardConsume";
    public static final String KEY_GIFTCARD_PACKAGE = "package";
    public static final String KEY_USE_GIFTCARD = "useGiftcard";

    public static final String KEY_POSTER_PATH = "posterPath";
    public static final String KEY_POSTER_START_TIME = "posterStartTime";
    public static final String KEY_POSTER_EXPIRE_TIME = "posterExpireTime";
    public static final String KEY_POSTER_TYPE = "posterType";
    public static final String KEY_POSTER_ACTION = "posterAction";

    public static final String KEY_PARTNER_GIFTCARD_NAME = "partnerGiftcardName";
    public static final String KEY_PARTNER_GIFTCARD_VALUE = "partnerGiftcardValue";
    public static final String KEY_PARTNER_GIFTCARD_CONSUME = "partnerGiftcardConsume";
    public static final String KEY_USE_PARTNER_GIFTCARD = "usePartnerGiftcard";

    public static final String KEY_VOUCHER_CODE = "voucherCode";
    public static final String KEY_VOUCHER_ID = "voucherId";

    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_SERVICE_ID = "serviceId";
    public static final String KEY_MSG_MESSAGE_CONTENT = "message_content";
    public static final String KEY_MSG_SENDER_NUMBER = "sender_number";
    public static final String KEY_MSG_SMS_MESSAGE = "sms_message";
    public static final String KEY_MSG_SMS_NUMBER = "sms_number";
    public static final String KEY_MSG_AMOUNT = "amount";
    public static final String KEY_MSG_PAY_AMOUNT = "payamount";
    public static final String KEY_MSG_PAY_DC_NUMBER = "dcnumber";
    public static final String KEY_MSG_PAY_ORDER_STATUS = "order_status";
    public static final String KEY_MSG_ISEFFECTIVE = "isEffective";
    public static final String KEY_MSG_MIBIAMOUNT = "mibiAmount";
    public static final String KEY_MSG_APP_ID = "appid";
    public static final String KEY_MSG_CP_ID = "cpid";
    public static final String KEY_MSG_GOODS_ID = "goodsId";
    public static final String KEY_MSG_GOODS_INFO = "goodsInf";
    public static final String KEY_MSG_MER_DATE = "merDate";
    public static final String KEY_MSG_MER_PRIV = "merPriv";
    public static final String KEY_MSG_SOFT_CODE = "softcode";
    public static final String KEY_MSG_PAYID = "payId";
    public static final String KEY_MSG_MOBILE_TYPE = "mobileType";
    public static final String KEY_MSG_CPP_PARAM = "cpparam";
    public static final String KEY_MSG_CHANNEL_ID = "channel_id";
    public static final String KEY_PAY_CHANNELS = "payChannels";
    public static final String KEY_PAY_TIME = "payTime";
    public static final String KEY_PAY_USER = "payUser";
    public static final String KEY_PAY_STATUS = "payStatus";
    public static final String KEY_CHARGE_ORDER_ID = "chargeOrderId";
    public static final String KEY_CHARGE_TIME = "chargeTime";
    public static final String KEY_CHARGE_USER = "chargeUser";
    public static final String KEY_CHARGE_FEE = "chargeFee";
    public static final String KEY_CHARGE_STATUS = "chargeStatus";
    public static final String KEY_CHARGE_TYPE = "chargeType";
    public static final String KEY_CHARGE_TYPE_DESC = "chargeTypeDesc";
    public static final String KEY_SENDER_SIGN = "senderSign";
    public static final String KEY_MSG_MERCHANT_ID = "merId";
    public static final String KEY_MSG_MONEY = "money";
    public static final String KEY_MSG_PROPS = "props";
    public static final String KEY_MSG_EXPAND = "expand";
    public static final String KEY_MSG_GAME = "game";

    public static final String KEY_PRICE = "price";
    public static final String KEY_FULL_AUTH = "fullAuth";
    public static final String KEY_AUTH = "auth";
    public static final String KEY_TRADE_ID = "tradeId";
    public static final String KEY_URL = "url";
    public static final String KEY_CARDNUM1 = "cardnum1";
    public static final String KEY_CARDNUM2 = "cardnum2";
    public static final String KEY_DENOMINATION = "denomination";
    public static final String KEY_IS_ENOUGH = "isEnough";
    public static final String KEY_PAY_FEE = "payFee";
    public static final String KEY_PAY_DIRECT_PAY_DISCOUNT = "directPayDiscount";
    public static final String KEY_RECORD_LIST = "recordList";
    public static final String KEY_TRADE_USER = "tradeUser";
    public static final String KEY_EXPIRED_TIME = "expiredTime";
    public static final String KEY_ORDER = "order";
    public static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_ORDER_DESC = "orderDesc";
    public static final String KEY_HAS_BANNER = "hasBanner";
    public static final String KEY_BANNER_PIC_URL = "bannerPicUrl";
    public static final String KEY_BANNER_TO_URL = "bannerToUrl";
    public static final String KEY_BIND_PHONE_URL = "bindPhoneUrl";
    public static final String KEY_IS_PASS_SET = "isPassSet";
    public static final String KEY_PAY_LAST_CPT = "lastCPT";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PROCESS_ID = "processId";
    public static final String KEY_SESSION = "session";
    public static final String KEY_NEED_LOGIN = "needLogin";
    public static final String KEY_IMG_CAPTCHA_ICK = "imgCaptchaIck";
    public static final String KEY_IMG_CAPTCHA_CODE = "imgCaptchaCode";
    public static final String KEY_PHONE_WITH_MASK = "phoneWithMask";
    public static final String KEY_ACTIVITY_DATA = "activityData";
    public static final String KEY_ACTIVITY_TIME = "activityTime";
    public static final String KEY_ORDER_FEE = "orderFee";
    public static final String KEY_VOUCHER = "voucher";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_INTENT_URI = "intentUri";
    public static final String KEY_IS_APK = "isApk";
    public static final String KEY_MIUI_VERSION = "miuiVersion";
    public static final String KEY_MIUI_UI_VERSION = "miuiUiVersion";
    public static final String KEY_ORDER_CONFIRM_URL = "confirmUrl";
    public static final String KEY_ORDER_QR_URL = "orderQrUrl";
    public static final String KEY_RESULT_ACTIVITY = "resultActivity";
    public static final String KEY_RESULT_ACTIVITY_LINK = "resultActivityLink";
    public static final String KEY_RETURN_URL_PATH = "returnUrlPath";

    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_IS_PAD = "isPad";

    public static final String META_DATA_KEY_VERSION = "payment_version";

    /**
     * Times are in milliseconds: SECOND is 1000 ms, so FIVE_MINUTES works out to 5 * 60 * 1000 =
     * 300000 ms.
     */
    public static final long SECOND = 1000;
    public static final long FIVE_MINUTES = 5 * 60 * SECOND;

    public static final String PAYMENT_DEFAULT_MARKET_TYPE = "105";

    /**
     * The charset name as a string, usable wherever a Java API takes an encoding name.
     */
    public static final String PAYMENT_ENCODING = "UTF-8";

    /**
     * Candidate base addresses for each server tier; only the static initializer and setServer's
     * caller decide which one is live, and the online bases use https while the sandbox, staging
     * and preview ones use http.
     */
    public static final String URL_ONLINE_PAYMENT_BASE = "https://pay-api.example";
    public static final String URL_ONLINE_ACCOUNT_BASE = "https://account.example/pass";
    public static final String URL_ONLINE_WEB_BASE = "https://pay-web.example";
    public static final String URL_SANDBOX_PAYMENT_BASE = "http://sandbox.pay-api.example";
    public static final String URL_SANDBOX_WEB_BASE = "http://sandbox.pay-web.example";
    public static final String URL_STAGING_PAYMENT_BASE = "http://staging.pay-api.example";
    public static final String URL_PREVIEW_ACCOUNT_BASE = "http://preview.account.example/pass";
    public static final String URL_STAGING_WEB_BASE = "http://staging.pay-web.example";
    /**
     * The number dialService passes to dial, which places it in a tel: URI.
     */
    public static final String sServiceNumber = "400-555-0100";

    /**
     * Fields in an interface are implicitly public, static and final, so these codes are
     * compile-time constants and are inlined into any class that reads them.
     */
    public static interface Mgc {
        final static int SUCCESS = 200;
        // 对于Url异常
        final static int URL_PARSE_ERROR = 7006;

        final static int TOO_FREQUENT_VISITS_ERROR = 1008;

        final static String TRADE_SUCCESS = "TRADE_SUCCESS";
        final static String TRADE_FAIL = "TRADE_FAIL";
        final static String TRADE_CLOSED = "TRADE_CLOSED";
        final static String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";
        // 客户端参数错误码
        final static int NO_REQUEST_PARAMS = 1501;
        final static int ORDER_FEE_ERROR = 1507;
        final static int XIAOMI_ID_ERROR = 1505;
        final static int ORDER_ID_ERROR = 1509;
        final static int MSG_ID_ERROR = 1503;
        final static int THIRD_PART_ORDER_ID_ERROR = 1510;
        final static int RECHARGE_ERROR = 1511;
        final static int PAY_FEE_ERROR = 1512;
        // 服务端参数错误码
        final static int SERVICE_TOKEN_EXPIRED = 1984;
        final static int NEED_AUTH_ERROR = 1985;
        final static int HAS_BOUGHT_ERROR = 1986;
        final static int PRICE_CHANGED = 1987;
        final static int RECHARGE_PREPAID_CARD_ERROR = 1988;
        final static int AUTH_FAILED_ERROR = 1989;
        final static int USR_ID_MISMATCH_ERROR = 1990;
        final static int ILLEGAL_REQUEST_ERROR = 1991;
        final static int CALLER_VERIFY_ERROR = 1992;
        final static int ACCOUNT_FROZEN_ERROR = 1993;
        final static int RECHARGE_VOUCHER_ERROR = 1994;
        final static int GIFTCARD_INVOKE_ERROR = 1996;
        // 请求参数出错错误
        final static int ACCOUNTSTATUS_ERROR = 1518;

        final static int ORDER_DESC_ERROR = 1534;
        final static int PAGE_MAX_ERROR = 1539;
        final static int PAGE_SIZE_ERROR = 1540;
        final static int SING_EMPTY_ERROR = 1538;
        final static int ORDER_EXPIRED_ERROR = 1569;
        final static int PAY_TYPE_ERROR = 1536;
        final static int RECHARGE_FEE_ERROR = 1535;
        final static int RECHARGE_ID_ERROR = 1537;
        // 查询交易状态错误码表
        final static int DUPLICATE_TRADE_ERROR = 2002;
        final static int DUPLICATE_RECHARGE_ERROR = 2004;
        final static int PUB_KEY_NOT_EXIST = 2007;
        final static int PRIVATE_KEY_NOT_EXIST = 2008;
        final static int RECHARGE_STATUS_NOT_EXIST = 2006;
        final static int RECHARGE_NOT_EXIST = 2005;
        final static int BALANCE_NOT_ENOUGH = 2001;
        final static int NETWORK_NOT_EXIST = 2009;
        final static int SENDER_SIGN_ERROR = 2003;
        final static int NETWORK_ERROR = 1504;
        final static int PAY_ORDER_NOT_EXIST = 2014;

        // 异常错误码
        final static int EXCEPTION = 3000;
        final static int TEXCEPTION = 3001;
        final static int CATCHABLE_EXCEPTION = 3002;
        // 用户操作异常
        final static int USER_PROCESS_EXPIRED = 8000;

        // 服务端升级
        final static int NEED_UPGRADE_VERSION = 7000;
        final static int NEED_VERIFY_SMS_CODE = 7001;
        final static int NEED_BIND_PHONE = 7002;
        final static int SMS_CODE_VERIFY_ERROR = 7003;
        final static int SEND_SMS_CODE_FAILED = 7004;

        // 页面请求返回的扩展错误渠道码
        final static int WEB_CHNEL = -1;

        /**
         * Written in hex, unlike the other codes in this interface.
         */
        static final int PAGE_SIZE = 0x19;

    };
    /**
     * These fields are plain mutable statics: URL_BASE_DEFAULT, URL_WEB_BASE and
     * SERVICE_ID_DEFAULT are set once in the static initializer, while SERVICE_ID, URL_BASE,
     * URL_DOMAIN and every API URL below are overwritten by each call to setServer.
     */
    public static String URL_BASE_DEFAULT;
    public static String URL_WEB_BASE;
    public static String SERVICE_ID_DEFAULT;
    public static String SERVICE_ID;
    public static String URL_BASE;
    public static String URL_DOMAIN;
    /**
     * Null after class loading until setServer runs, as are the other API URLs down to
     * URL_RECHARGE_TYPES and URL_CHARGE_DETAIL through URL_ANALYTICS; code that reads one before
     * setServer gets null.
     */
    public static String URL_START_PROCESS;
    public static String URL_GET_BALANCE;
    public static String URL_BUSINESS;
    public static String URL_THD_CHECK_PAYMENT;
    public static String URL_THD_QR_CHECK_PAYMENT;
    public static String URL_THD_DO_PAY;
    public static String URL_THD_CHECK_AUTH;
    public static String URL_THD_GET_SMS_CODE;
    public static String URL_NORLATIX_APK;
    public static String URL_ALIPAY_APK;
    public static String URL_TENPAY;
    public static String URL_PREPAIDCARD;
    public static String URL_RECHARGE_RESULT;
    public static String URL_MILI_CENTER_MARKETS;
    public static String URL_MILI_CENTER_BILL_RECORD;
    public static String URL_MILI_CENTER_BILL_DELETE_RECORD;
    public static String URL_VOUCHER_CODE_RECHARGE;
    public static String URL_GIFTCARD;
    public static String URL_PAY_CHANNEL;
    public static String URL_PAYPAL;
    public static String URL_MSG_PAY;
    public static String URL_RECHARGE_TYPES;

    /**
     * Set only in the static initializer from URL_WEB_BASE, so setServer never changes them.
     */
    public static String URL_WEB_DISCOUNT;
    public static String URL_WEB_FAQ;
    public static String URL_WEB_LICENSE;

    public static String URL_CHARGE_DETAIL;
    public static String URL_TRADE_DETAIL;
    public static String URL_DEVICE;
    public static String URL_ANALYTICS;

    /**
     * Evaluated once when the class loads by checking whether the marker file exists; creating or
     * deleting the file later has no effect until the process restarts.
     */
    public static final boolean ACCOUNT_PREVIEW = new File("/data/system/xiaomi_account_preview").exists();

    /**
     * Chosen in the static initializer from ACCOUNT_PREVIEW and never touched by setServer.
     */
    public static String URL_ACCOUNT_BASE;
    public static String URL_LOGIN_AUTH;
    public static String URL_PASSWORD_FORGET;
    public static String URL_BIND_PHONE;

    /**
     * Combined by getEntryUri into the scheme and authority of entry URIs.
     */
    public static final String SCHEME_APP = "https";
    public static final String HOST_APP = "publish.app.example";

    /**
     * The sandbox and online token types hold the same string, so only the staging tier gets a
     * different SERVICE_ID_DEFAULT.
     */
    public static final String XIAOMI_SANDBOX_PAYMENT_AUTH_TOKEN_TYPE = "billcenter";
    public static final String XIAOMI_STAGING_PAYMENT_AUTH_TOKEN_TYPE = "sbillcenter_tmp";
    public static final String XIAOMI_PAYMENT_AUTH_TOKEN_TYPE = "billcenter";

    /**
     * Like ACCOUNT_PREVIEW, each flag is fixed at class load from a marker file's existence. Java
     * runs static initializers in textual order, so these declarations must stay above the static
     * block that reads SANDBOX and STAGING, or that block would see false for both.
     */
    public static final boolean DEBUG = new File("/data/system/payment_debug").exists();
    public static final boolean STAGING = new File("/data/system/server_staging").exists();
    public static final boolean SANDBOX = new File("/data/system/server_sandbox").exists();

    static {
        // SANDBOX is tested first, so when both marker files exist the sandbox tier wins and
        // staging is ignored; with neither file the online bases are used.
        if (SANDBOX) {
            URL_BASE_DEFAULT = URL_SANDBOX_PAYMENT_BASE;
            SERVICE_ID_DEFAULT = XIAOMI_SANDBOX_PAYMENT_AUTH_TOKEN_TYPE;
            URL_WEB_BASE = URL_SANDBOX_WEB_BASE;
        } else if (STAGING) {
            URL_BASE_DEFAULT = URL_STAGING_PAYMENT_BASE;
            SERVICE_ID_DEFAULT = XIAOMI_STAGING_PAYMENT_AUTH_TOKEN_TYPE;
            URL_WEB_BASE = URL_STAGING_WEB_BASE;
        } else {
            URL_BASE_DEFAULT = URL_ONLINE_PAYMENT_BASE;
            SERVICE_ID_DEFAULT = XIAOMI_PAYMENT_AUTH_TOKEN_TYPE;
            URL_WEB_BASE = URL_ONLINE_WEB_BASE;
        }
        // Starts the live values equal to the defaults so that SERVICE_ID and URL_BASE are
        // non-null even before any setServer call.
        SERVICE_ID = SERVICE_ID_DEFAULT;

        URL_BASE = URL_BASE_DEFAULT;
        // URL_DOMAIN is built from the default base here and rebuilt from the new base by
        // setServer; the other API URLs get no initial value at this point.
        URL_DOMAIN = Connection.connect(URL_BASE_DEFAULT, "domain");

        URL_WEB_DISCOUNT = Connection.connect(URL_WEB_BASE, "activity");
        URL_WEB_FAQ = Connection.connect(URL_WEB_BASE, "faq");
        URL_WEB_LICENSE = Connection.connect(URL_WEB_BASE, "license");

        // The account base depends only on ACCOUNT_PREVIEW, independent of the sandbox and staging
        // flags, so a staging payment server can be paired with the online account server.
        if (ACCOUNT_PREVIEW) {
            URL_ACCOUNT_BASE = URL_PREVIEW_ACCOUNT_BASE;
        } else {
            URL_ACCOUNT_BASE = URL_ONLINE_ACCOUNT_BASE;
        }
        // These three are formed by plain string concatenation onto the account base, unlike the
        // payment URLs, which go through Connection.connect.
        URL_LOGIN_AUTH = URL_ACCOUNT_BASE + "/serviceLoginAuth";
        URL_PASSWORD_FORGET = URL_ACCOUNT_BASE + "/forgetPassword";
        URL_BIND_PHONE = URL_ACCOUNT_BASE + "/upgradeUser";
    }

    /**
     * Points every payment API URL at a new base and replaces SERVICE_ID, and must be called
     * before any of those URLs is read, since most start out null. It leaves URL_WEB_BASE, the web
     * URLs, URL_BASE_DEFAULT, SERVICE_ID_DEFAULT and the account URLs untouched. Each URL is built
     * by Connection.connect from urlBase and a fixed path, so passing URL_BASE_DEFAULT reproduces
     * the default set.
     */
    public static void setServer(String urlBase, String serviceId) {
        SERVICE_ID = serviceId;
        URL_BASE = urlBase;
        URL_DOMAIN = Connection.connect(urlBase, "domain");
        URL_START_PROCESS = Connection.connect(urlBase, "p/getProcessId");
        URL_GET_BALANCE = Connection.connect(urlBase, "getBalance");
        URL_BUSINESS = Connection.connect(urlBase, "homeMarkets");
        URL_THD_CHECK_PAYMENT = Connection.connect(urlBase, "p/checkPayment");
        URL_THD_QR_CHECK_PAYMENT = Connection.connect(urlBase, "p/qrCheckPayment");
        URL_THD_DO_PAY = Connection.connect(urlBase, "p/doPay");
        URL_THD_CHECK_AUTH = Connection.connect(urlBase, "p/checkAuth");
        URL_THD_GET_SMS_CODE = Connection.connect(urlBase, "p/sendSmsCode");
        URL_NORLATIX_APK = Connection.connect(urlBase, "p/recharge/norlatixApk");
        URL_ALIPAY_APK = Connection.connect(urlBase, "p/recharge/alipayApk");
        URL_TENPAY = Connection.connect(urlBase, "p/recharge/tenpayWap");
        URL_PAYPAL = Connection.connect(urlBase, "p/recharge/paypalWap");
        URL_PREPAIDCARD = Connection.connect(urlBase, "p/recharge/mobileCardPay");
        URL_RECHARGE_RESULT = Connection.connect(urlBase, "p/recharge/result");
        URL_MILI_CENTER_MARKETS = Connection.connect(urlBase, "markets");
        URL_MILI_CENTER_BILL_RECORD = Connection.connect(urlBase, "record/recordQueryV1");
        URL_MILI_CENTER_BILL_DELETE_RECORD = Connection.connect(urlBase, "record/deleteRecord");
        URL_VOUCHER_CODE_RECHARGE = Connection.connect(urlBase, "p/voucher/codeCharge");
        URL_GIFTCARD = Connection.connect(urlBase, "giftcard");
        URL_PAY_CHANNEL = Connection.connect(urlBase, "paychannel");
        URL_MSG_PAY = Connection.connect(urlBase, "p/recharge/mobileMsg");
        URL_RECHARGE_TYPES = Connection.connect(urlBase, "p/charges");
        URL_CHARGE_DETAIL = Connection.connect(urlBase, "chargedetail");
        URL_TRADE_DETAIL = Connection.connect(urlBase, "tradedetail");
        URL_DEVICE = Connection.connect(urlBase, "device");
        URL_ANALYTICS = Connection.connect(urlBase, "sclick/event");
    }

    /**
     * Shared counter behind getPendingIntentIndex; it starts at 1 and only ever increases through
     * that synchronized method.
     */
    private static int sPendingIntentIndex = 1;

    public static final String FLAG_RECHARGE = "FLAG_RECHARGE";
    public static final String FLAG_RECHARGE_CONTINUE = "FLAG_RECHARGE_CONTINUE";
    public static final String FLAG_ORDER = "FLAG_ORDER";

    /**
     * Key names for values held through the get/set preference helpers below; a key's stored type
     * must match the getter used, so a boolean key must not also be read with getLongPref.
     */
    public static final String PREFERENCE_KEY_FIRST_TIME_START = "first_time_start";
    public static final String PREFERENCE_KEY_ENABLE_PATTERN_PASSWORD = "enable_pattern_password";
    public static final String PREFERENCE_KEY_ENABLE_PATTERN_VISIBLE = "enable_pattern_visible";
    public static final String PREFERENCE_KEY_NOPASSWORD_PAY_THRESHOLD = "nopassword_pay_threshold";
    public static final String PREFERENCE_KEY_ENABLE_NOPASSWORD_PAY = "enable_nopassword_pay";
    public static final String PREFERENCE_KEY_GIFTCARD_SHOW_BUBBLE = "show_giftcard_bubble";
    public static final String PREFERENCE_KEY_BUSINESS_SHOW_BUBBLE = "show_business_bubble";
    public static final String PREFERENCE_PATTERN_WRONG_ATTEMPT = "pattern_wrong_attempt";
    public static final String PREFERENCE_PATTERN_LOCKOUT_ATTEMPT_DEADLINE = "pattern_attempt_deadline";

    public static final String PREFERENCE_POSTER_START_TIME = "poster_start_time";
    public static final String PREFERENCE_POSTER_EXPIRE_TIME = "poster_expire_time";
    public static final String PREFERENCE_POSTER_TYPE = "poster_type";
    public static final String PREFERENCE_POSTER_ACTION = "poster_action";

    /**
     * getActiveNetworkInfo returns null when there is no default network, which is reported as
     * false; otherwise the result is that network's own connected state.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the type of the active network and not isConnected, so an active Wi-Fi network
     * that is still connecting also yields true.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Same check as isWifiConnected but for the mobile type; a null active network gives false.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * The null check on the active network comes first, so with no active network this returns
     * false without asking isActiveNetworkMetered.
     */
    public static boolean isNetworkMetered(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && connManager.isActiveNetworkMetered()) {
            return true;
        }
        return false;
    }

    /**
     * Returns one of the ConnectivityManager TYPE_ constants of the active network, or -1 when
     * there is none, so callers can tell the no-network case from every real type.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType();
        }
        return -1;
    }

    /**
     * Holder filled by getPriceIntegerAndFractionalPart; both parts are strings, and the
     * fractional part is "" when the price has no decimals.
     */
    public static class ValueDivided {
        public String mIntegerPart;
        public String mFractionalPart;
    }

    /**
     * Formats a price kept in hundredths with as few decimals as needed: 1200 gives "12", 1250
     * gives "12.5" because it is divisible by 10 but not 100, and 1234 gives "12.34". A negative
     * value follows the same tests, since Java's remainder keeps the sign and is still zero for
     * exact multiples, so -1250 gives "-12.5".
     */
    public static String getSimplePrice(long price) {
        if (price % 100 == 0) {
            return String.format("%d", price / 100);
        } else if (price % 10 == 0) {
            return String.format("%.1f", price / 100.0);
        }
        return String.format("%.2f", price / 100.0);

    }

    /**
     * Always two decimals, unlike getSimplePrice: 1200 gives "12.00" and 5 gives "0.05".
     */
    public static String getFullPrice(long price) {
        return String.format("%.2f", price / 100.0);
    }

    /**
     * A null view makes this a no-op. Showing uses SHOW_IMPLICIT, and hiding goes through the
     * view's window token, so the view must be attached to a window for the hide to reach the
     * right window.
     */
    public static void showSoftInputMethod(Context context, View view, boolean shouldShow) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (shouldShow) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Splits getSimplePrice's text at the first dot: 1250 becomes "12.5", giving integer part "12"
     * and fractional part "5", while 1200 becomes "12", which has no dot, so the fractional part
     * is "".
     */
    public static ValueDivided getPriceIntegerAndFractionalPart(long price) {
        ValueDivided priceDivided = new ValueDivided();
        String priceStr = getSimplePrice(price);
        int index = priceStr.indexOf(".");
        if (index == -1) {
            priceDivided.mIntegerPart = priceStr;
            priceDivided.mFractionalPart = "";
        } else {
            priceDivided.mIntegerPart = priceStr.substring(0, index);
            priceDivided.mFractionalPart = priceStr.substring(index + 1);
        }
        return priceDivided;
    }

    /**
     * Hide-only variant of showSoftInputMethod that also returns early when context is null.
     */
    public static void collapseSoftInputMethod(Context context, View view) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads from the app's default shared preferences; defValue comes back when the key is absent.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defValue);
    }

    /**
     * commit writes the change to storage synchronously on the calling thread, and its boolean
     * result is dropped here, so a failed write goes unnoticed by the caller.
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Same default preferences as getBooleanPref; defValue comes back when the key is absent.
     */
    public static long getLongPref(Context context, String key, long defValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, defValue);
    }

    /**
     * Same synchronous commit as setBooleanPref, with the result ignored.
     */
    public static void setLongPref(Context context, String key, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Takes the first account of the requested type from MiAccountManager and returns null when
     * the array is empty, so callers must handle the signed-out case.
     */
    public static Account getAccount(Context context) {
        final Account[] accounts = MiAccountManager.get(context).getAccountsByType("com.xiaomi");
        return (accounts.length == 0) ? null : accounts[0];
    }

    /**
     * Returns the account name as the user id, or "" when there is no account, so callers cannot
     * tell "no account" from "empty id" except by checking for "".
     */
    public static String getUserId(Context context) {
        Account account = getAccount(context);
        return (account != null) ? account.name : "";
    }

    /**
     * Copies the list into a primitive array in iteration order; each element is auto-unboxed, so
     * a null element throws NullPointerException.
     */
    public static long[] LongArrayListTolongArray(ArrayList<Long> list) {
        long[] returnlist = new long[list.size()];
        int i = 0;
        Iterator<Long> iter = list.iterator();
        while (iter.hasNext()) {
            returnlist[i++] = iter.next();
        }
        return returnlist;
    }

    /**
     * Element order follows the set's own iterator, so a HashSet gives no particular order; a null
     * element throws NullPointerException on unboxing.
     */
    public static long[] LongSetTolongArray(Set<Long> set) {
        long[] returnlist = new long[set.size()];
        int i = 0;
        Iterator<Long> iter = set.iterator();
        while (iter.hasNext()) {
            returnlist[i++] = iter.next();
        }
        return returnlist;
    }

    /**
     * Asks the package manager whether the device declares the camera system feature.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Copies an asset to destFileName in 1024-byte chunks and returns true when the copy finishes.
     * createNewFile does nothing if the file already exists, and opening the FileOutputStream
     * truncates it, so an existing file is overwritten. Any IOException is printed and turned into
     * false.
     */
    public static boolean retrieveFileFromAssets(Context context, String assetFileName,
            String destFileName) {
        final int kBufferSize = 1024;
        try {
            InputStream is = context.getAssets().open(assetFileName);
            File file = new File(destFileName);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[kBufferSize];
            int count;
            // read returns -1 at end of stream, which stops the loop; the > 0 test also stops it
            // on a zero-byte read.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same copy loop and error handling as retrieveFileFromAssets, but the source is a raw
     * resource id; an unknown id makes openRawResource throw Resources.NotFoundException, which
     * the IOException catch does not handle.
     */
    public static boolean retrieveRawResource(Context context, int resID, String destFileName) {
        final int kBufferSize = 1024;
        try {
            InputStream is = context.getResources().openRawResource(resID);
            File file = new File(destFileName);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[kBufferSize];
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false at the first null or empty argument and true only when every argument has
     * text; called with no arguments it returns true.
     */
    public static boolean checkStrings(String... strings) {
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each token is converted with toString and the delimiter is placed only between tokens, so
     * for example ", " with "a" and "b" gives "a, b".
     */
    public static String join(CharSequence delimiter, Object... tokens) {
        return TextUtils.join(delimiter, tokens);
    }

    /**
     * Counts an app as present only if it has a launch intent, so an installed package with no
     * launcher activity reads as false; any exception from the lookup is swallowed and also gives
     * false.
     */
    public static boolean isAppExists(Context context, String packageName) {
        boolean isAppExists = false;
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                isAppExists = true;
            }
        } catch (Exception e) {
        }
        return isAppExists;
    }

    /**
     * Returns true only after startActivity is called without throwing; a missing launch intent or
     * an exception from startActivity both leave the result false.
     */
    public static boolean launchApp(Activity activity, String packageName) {
        boolean isSuccess = false;
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                activity.startActivity(intent);
                isSuccess = true;
            }
        } catch (Exception e) {
        }
        return isSuccess;
    }

    /**
     * Post-increment returns the old value, so successive calls give 1, 2, 3 and so on;
     * synchronized keeps two threads from receiving the same number. After Integer.MAX_VALUE it
     * wraps to Integer.MIN_VALUE.
     */
    public synchronized static int getPendingIntentIndex() {
        return sPendingIntentIndex++;
    }

    /**
     * Posts nothing when title or message is null or empty. Otherwise it builds an auto-cancelling
     * notification and posts it under a fresh id from getPendingIntentIndex with no tag, so each
     * call adds a new entry instead of replacing an earlier one.
     */
    public static void showNotification(Context context, String title, String message,
            PendingIntent clickAction, PendingIntent deleteAction) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.mibi_ic_milicenter_status_bar).setTicker(title)
                .setContentTitle(title).setContentText(message).setContentIntent(clickAction)
                .setDeleteIntent(deleteAction).setAutoCancel(true);
        // The large icon is assigned on the built Notification object rather than through the
        // builder, so it must come after build().
        Notification notification = notificationBuilder.build();
        notification.largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mibi_ic_milicenter);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is not returned, so callers cannot later cancel this notification by id.
        notificationManager.notify(getPendingIntentIndex(), notification);
    }

    /**
     * Cancels only the notification posted with this tag and id 0.
     */
    public static void cancelNotification(Context context, String tag) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, 0);
    }

    /**
     * Checks every character with PhoneNumberUtils.isDialable and stops at the first one that
     * fails. An empty string passes because the loop never runs, and a null number throws
     * NullPointerException on length().
     */
    public static boolean isDialable(String number) {
        int count = number.length();
        for (int i = 0; i < count; i++) {
            if (!PhoneNumberUtils.isDialable(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the tablet flag from the imported Build class.
     */
    public static boolean isPad() {
        return Build.IS_TABLET;
    }

    /**
     * ACTION_CALL starts the call directly without a confirmation screen and needs the CALL_PHONE
     * permission. setPackage limits resolution to that package, so if no activity there handles
     * the intent, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void dial(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.setPackage("com.android.phone");
        activity.startActivity(intent);
    }

    /**
     * Shorthand for dial with sServiceNumber, so it has the same permission and package
     * requirements.
     */
    public static void dialService(Activity activity) {
        dial(activity, sServiceNumber);
    }

    /**
     * Resolves the intent with no flags and compares the owning package of the chosen activity
     * against this app's package name.
     */
    public static boolean isInnerIntent(Context context, Intent intent) {
        ActivityInfo ai = intent.resolveActivityInfo(context.getPackageManager(), 0);
        // an intent that resolves to no activity is not an inner one
        return ai != null && TextUtils.equals(context.getPackageName(), ai.packageName);
    }

    public static Uri getEntryUri(String entry) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_APP);
        builder.authority(HOST_APP);
        builder.appendQueryParameter("id", entry);
        return builder.build();
    }

    // {{for analytics
    public static final String ANALYTICS_KEY_IMSI = "imsi";
    /**
     * Key names for analytics fields; like the keys above, they must match exactly what the
     * receiving side expects.
     */
    public static final String ANALYTICS_KEY_ICCID = "iccid";
    public static final String ANALYTICS_KEY_IMEI = "imei";
    public static final String ANALYTICS_KEY_MAC = "mac";
    public static final String ANALYTICS_KEY_ANDROID_ID = "androidId";
    public static final String ANALYTICS_KEY_NETWORK_TYPE = "networkType";
    public static final String ANALYTICS_KEY_NETWORK_METER = "networkMeter";
    public static final String ANALYTICS_KEY_CARRIER = "carrier";
    public static final String ANALYTICS_KEY_MODEL = "model";
    public static final String ANALYTICS_KEY_MANUFACTURER = "manufacturer";
    public static final String ANALYTICS_KEY_PRODUCT = "product";
    public static final String ANALYTICS_KEY_DEVICE = "device";
    public static final String ANALYTICS_KEY_SDK = "sdk";
    public static final String ANALYTICS_KEY_BRAND = "brand";
    public static final String ANALYTICS_KEY_SCREEN_SIZE = "screenSize";
    public static final String ANALYTICS_KEY_DISPLAY_DENSITY = "displayDensity";
    public static final String ANALYTICS_KEY_DISPLAY_RESOLUTION = "displayResolution";
    public static final String ANALYTICS_KEY_BUILD_TYPE = "buildType";
    public static final String ANALYTICS_KEY_MIUI_VERSION = "miuiVersion";
    public static final String ANALYTICS_KEY_MIUI_UI_VERSION_CODE = "miuiUiVersionCode";
    public static final String ANALYTICS_KEY_MIUI_UI_VERSION = "miuiUiVersion";
    public static final String ANALYTICS_KEY_VERSION = "version";
    public static final String ANALYTICS_KEY_ROM_CHANNEL = "romChannel";
    public static final String ANALYTICS_KEY_APK_CHANNEL = "apkChannel";
    public static final String ANALYTICS_KEY_LANGUAGE = "la";
    public static final String ANALYTICS_KEY_COUNTRY = "co";
    public static final String ANALYTICS_KEY_PACKAGE = "package";
    public static final String ANALYTICS_KEY_APK_SIGN = "apkSign";
    public static final String ANALYTICS_KEY_SYSTEM_VERSION = "systemVersion";
    public static final String ANALYTICS_KEY_SYSTEM_RELEASE = "systemRelease";
    public static final String ANALYTICS_KEY_EVENT_TYPE = "eventType";
    public static final String ANALYTICS_KEY_RECHARGE_TYPE = "rechargeType";
    public static final String ANALYTICS_KEY_PLATFORM = "platform";
    public static final String ANALYTICS_KEY_OS = "os";
    public static final String ANALYTICS_KEY_UUID = "uuid";

    /**
     * A value rather than a key, used as the event name string for choosing a recharge type.
     */
    public static final String ANALYTICS_VALUE_CHOOSE_RECHARGE_TYPE = "chooseRechargeType";

}
