package com.telbevan.innovationincubator.blebased.Utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Countries for the phone-number screen, sorted by name, with their calling codes from
 * libphonenumber.
 */
public class CountrySelect {
    private static final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    private static final TreeMap<String, String> regions = new TreeMap<>();

    static {
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            regions.put(new Locale("", region).getDisplayCountry(Locale.ENGLISH), region);
        }
    }

    public static String[] country = regions.keySet().toArray(new String[0]);

    /** The calling code of the country at that position, as digits without "+". */
    public String getCode(int position) {
        return String.valueOf(phoneNumberUtil.getCountryCodeForRegion(regions.get(country[position])));
    }
}
