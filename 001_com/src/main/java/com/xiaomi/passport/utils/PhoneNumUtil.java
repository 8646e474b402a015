package com.xiaomi.passport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.passport.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The phone numbering of the regions the account screens know (res/values/arrays_passport.xml):
 * each region's calling code and the form of its national numbers.
 */
public class PhoneNumUtil {

    public static class CountryPhoneNumData {
        public final String countryISO;
        public final String countryName;
        public final String countryCode;
        final int length;
        final String prefix;

        CountryPhoneNumData(String countryISO, String countryCode, int length, String prefix) {
            this.countryISO = countryISO;
            this.countryName = new Locale("", countryISO).getDisplayCountry();
            this.countryCode = countryCode;
            this.length = length;
            this.prefix = prefix;
        }
    }

    private static final Map<String, CountryPhoneNumData> sDataByIso = new HashMap<String, CountryPhoneNumData>();

    /** Reads the regions once; each row is "ISO,calling code,length,leading digits". */
    public static synchronized void initializeCountryPhoneData(Context context) {
        // A filled map marks the data as read; later calls keep it.
        if (!sDataByIso.isEmpty()) {
            return;
        }
        for (String row : context.getResources().getStringArray(R.array.passport_country_phone_data)) {
            // -1 keeps an empty last field. A row with fewer fields, or a length that isn't a
            // number, throws.
            String[] f = row.split(",", -1);
            sDataByIso.put(f[0], new CountryPhoneNumData(f[0], f[1], Integer.parseInt(f[2]), f[3]));
        }
    }

    public static synchronized CountryPhoneNumData getCounrtyPhoneDataFromIso(String iso) {
        // Upper-cased to match the keys; null until the data is read.
        return iso == null ? null : sDataByIso.get(iso.toUpperCase());
    }

    /** The region whose calling code begins the number ("+86..."), or null. */
    public static synchronized String getCountryISOFromPhoneNum(String phone) {
        String iso = null;
        int longest = 0;
        for (CountryPhoneNumData data : sDataByIso.values()) {
            // The longest matching code wins, so "+1242..." picks "1242" over "1" when both are
            // listed. phone must not be null.
            if (phone.startsWith("+" + data.countryCode) && data.countryCode.length() > longest) {
                iso = data.countryISO;
                longest = data.countryCode.length();
            }
        }
        return iso;
    }

    /**
     * The number as the account server takes it, "+", the calling code and the national number;
     * null when it is not a number of that region. The number may be
     * typed with spaces or dashes, and with the region's own "+code" in front.
     */
    public static String checkNumber(String number, CountryPhoneNumData data) {
        String digits = number.replaceAll("[\\s-]", "");
        String international = "+" + data.countryCode;
        if (digits.startsWith(international)) {
            digits = digits.substring(international.length());
        }
        // Code 86, length 11, prefix "1": "+86 138-0000-0000" becomes "13800000000" and is
        // returned as "+8613800000000". Another region's "+code" fails the digit test.
        if (digits.length() != data.length || !TextUtils.isDigitsOnly(digits)
                || !digits.startsWith(data.prefix)) {
            return null;
        }
        return international + digits;
    }
}
