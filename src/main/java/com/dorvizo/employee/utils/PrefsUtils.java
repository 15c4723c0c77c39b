/*
 * All values go through one private preferences file: typed accessors for flags, and
 * getString/putString for text, which treat a missing value and empty text as the same. The
 * instance is a lazily created singleton tied to the application context; writes use apply, so
 * they reach disk in the background but are visible to getters at once.
 */
package com.dorvizo.employee.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings and caches kept in SharedPreferences, one key per value. The JSON caches (tokens,
 * member info, cards, store) are plain Strings; an empty String means "not cached".
 */
public class PrefsUtils {

    /**
     * Renaming the file name or any key below leaves values saved under the old name unreachable.
     */
    private static final String PREFS_NAME = "employee_prefs";

    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_REMEMBER_PASSWORD = "remember_password";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_OPEN_TOKEN = "open_token";
    private static final String KEY_U_TOKEN = "u_token";
    private static final String KEY_MEMBER_INFO = "member_info";
    private static final String KEY_FIRST_CARD_INFO = "first_card_info";
    private static final String KEY_SECOND_CARD_INFO = "second_card_info";
    private static final String KEY_USER_EXTRA_INFO = "user_extra_info";
    private static final String KEY_LOGIN_TOKEN = "login_token";
    private static final String KEY_STORE_INFO = "store_info";

    /**
     * volatile so a thread that sees the new reference also sees its fields fully set, which the
     * double-checked lookup in getInstance depends on.
     */
    private static volatile PrefsUtils instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private PrefsUtils(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application context (a new application gets fresh preferences). */
    public static PrefsUtils getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PrefsUtils current = instance;
        // The unsynchronised read handles the common case; the second check under the lock stops
        // two threads from each creating an instance for the same context.
        if (current == null || current.appContext != app) {
            synchronized (PrefsUtils.class) {
                current = instance;
                if (current == null || current.appContext != app) {
                    current = new PrefsUtils(app);
                    instance = current;
                }
            }
        }
        return current;
    }

    private String getString(String key) {
        // A missing key reads as "", the same as a stored empty String.
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // null is stored as "", so setting null clears a cache just as an empty String does.
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }

    /** True until setFirstLaunch(false) is called (after the privacy consent on the splash). */
    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public boolean isRememberPassword() {
        // Defaults to false when never stored.
        return prefs.getBoolean(KEY_REMEMBER_PASSWORD, false);
    }

    /** The staff login phone number (savePhone and getPhone share one key). */
    public void savePhone(String phone) {
        putString(KEY_PHONE, phone);
    }

    /**
     * Returns "" when no phone was saved.
     */
    public String getPhone() {
        return getString(KEY_PHONE);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public boolean isLoggedIn() {
        // Defaults to false, so cleared data reads as logged out.
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    /** Open token JSON (OpenTokenBean). */
    public void saveOpenToken(String json) {
        putString(KEY_OPEN_TOKEN, json);
    }

    /**
     * Gives "" rather than null when nothing is cached, so emptiness marks a missing token.
     */
    public String getOpenToken() {
        return getString(KEY_OPEN_TOKEN);
    }

    /** Staff user token JSON (UTokenBean). */
    public void setUToken(String json) {
        putString(KEY_U_TOKEN, json);
    }

    public String getUToken() {
        return getString(KEY_U_TOKEN);
    }

    public void setMemberInfo(String json) {
        putString(KEY_MEMBER_INFO, json);
    }

    public String getMemberInfo() {
        return getString(KEY_MEMBER_INFO);
    }

    /** Staff (first) card JSON. */
    public void setFirstCardInfo(String json) {
        putString(KEY_FIRST_CARD_INFO, json);
    }

    public String getFirstCardInfo() {
        return getString(KEY_FIRST_CARD_INFO);
    }

    /** Canteen (second) card JSON. */
    public void setSecondCardInfo(String json) {
        putString(KEY_SECOND_CARD_INFO, json);
    }

    public String getSecondCardInfo() {
        return getString(KEY_SECOND_CARD_INFO);
    }

    public void setUserExtraInfo(String json) {
        putString(KEY_USER_EXTRA_INFO, json);
    }

    /** Store (errand) account token. */
    public void setLoginToken(String token) {
        putString(KEY_LOGIN_TOKEN, token);
    }

    public String getLoginToken() {
        return getString(KEY_LOGIN_TOKEN);
    }

    /** Store info JSON (StoreBean). */
    public void setStoreInfo(String json) {
        putString(KEY_STORE_INFO, json);
    }

    public String getStoreInfo() {
        return getString(KEY_STORE_INFO);
    }
}
