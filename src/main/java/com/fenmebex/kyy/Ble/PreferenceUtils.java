/*
 * Stores user profile fields and device settings as strings in one private SharedPreferences file.
 * Each write goes through saveString, and each read uses getString, which returns null for a key
 * never saved. clearData blanks the profile fields and the device password.
 */
package com.fenmebex.kyy.Ble;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * Name of the SharedPreferences file that holds every key below.
     */
    static final String KEY_DATA_NAME = "hkgi";
    public static final String KEY_DEVICE_PWD = "device_pwd";
    public static final String KEY_INSTRUCT = "instruct";
    public static final String KEY_USER_AGE = "user_age";
    public static final String KEY_USER_AVATAR = "user_avatar";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_USER_HEIGHT = "user_height";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_SEX = "user_sex";
    public static final String KEY_USER_TEL = "user_tel";
    public static final String KEY_USER_WEIGHT = "user_weight";
    public static final String KEY_LANGUAGE_TYPE = "language";

    public static void saveString(Context mContext, String key, String content) {
        SharedPreferences.Editor editor = getSharedPreferences(mContext).edit();
        editor.putString(key, content);
        // commit writes to disk synchronously; its boolean success result is ignored.
        editor.commit();
    }

    public static String getString(Context c, String keyString ) {
        return getSharedPreferences(c).getString(keyString, null);
    }

    static SharedPreferences getSharedPreferences(Context c) {
        return c.getSharedPreferences(KEY_DATA_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites keys with empty strings instead of removing them, so getString afterwards returns
     * "" rather than null. KEY_INSTRUCT and KEY_LANGUAGE_TYPE are left untouched. Each call
     * commits separately, giving ten disk writes.
     */
    public static void clearData(Context mContext) {
        saveString(mContext, KEY_USER_AGE,"");
        saveString(mContext, KEY_USER_AVATAR,"");
        saveString(mContext, KEY_USER_EMAIL,"");
        saveString(mContext, KEY_USER_HEIGHT,"");
        saveString(mContext, KEY_USER_ID,"");
        saveString(mContext, KEY_USER_NAME,"");
        saveString(mContext, KEY_USER_SEX,"");
        saveString(mContext, KEY_USER_TEL,"");
        saveString(mContext, KEY_USER_WEIGHT,"");
        saveString(mContext, KEY_DEVICE_PWD,"");
    }
}
