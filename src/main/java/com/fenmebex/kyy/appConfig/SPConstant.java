/*
 * Names the app's two private SharedPreferences files and the keys used inside them, and opens
 * either file for a given Context.
 */
package com.fenmebex.kyy.appConfig;

import android.content.Context;
import android.content.SharedPreferences;

public class SPConstant {
    public static final String NAME_USER = "user";
    public static final String KEY_LOGIN_PHONE = "login_phone";
    public static final String KEY_LOGIN_PASSWORD = "login_password";

    public static final String NAME_LOGIN = "login";
    public static final String KEY_USER_LOGIN = "user_login";
    public static final String KEY_USER_SESSION = "user_session";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_PHONE = "user_phone";
    public static final String KEY_USER_HEAD = "user_head";
    public static final String KEY_USER_SEX = "user_sex";

    /**
     * UserConfig keeps the login flag, session and profile fields all in this "user" file, even
     * though KEY_USER_LOGIN and the related keys are grouped under NAME_LOGIN here.
     */
    public static SharedPreferences getUserSP(Context context) {
        return context.getSharedPreferences(NAME_USER, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getLoginSP(Context context){
        return context.getSharedPreferences(NAME_LOGIN, Context.MODE_PRIVATE);
    }
}
