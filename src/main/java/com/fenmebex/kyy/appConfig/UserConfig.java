/*
 * Keeps the current user's login state and profile in one shared instance, backed by the "user"
 * SharedPreferences file. init stores a Context and loads the saved login flag, plus the profile
 * fields when logged in. It must run before any method that opens SharedPreferences, because they
 * all use that Context. The setters for login, profile and session write to the file with
 * commit(), while setName and setSex change only the in-memory profile. removeUserSession wipes
 * the whole file and the login flag but leaves the in-memory profile unchanged.
 */
package com.fenmebex.kyy.appConfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmebex.kyy.entity.UserInfoData;

/**
 * 用户配置
 */
public class UserConfig {
    /**
     * In-memory copy of the saved login flag. It is loaded by checkSP and kept in step by setLogin
     * and removeUserSession.
     */
    private boolean login = false;
    private UserInfoData userInfo;
    private Context context;
    private static UserConfig userConfig;

    private UserConfig() {
        userInfo = new UserInfoData();
    }

    /**
     * Sets the context before checkSP because checkSP reads preferences through it. Calling init
     * again replaces the context and reloads the saved state.
     */
    public static void init(Context context) {
        getInstance().setContext(context);
        getInstance().checkSP();
    }

    public static UserConfig getInstance() {
        if (userConfig == null)
            userConfig = new UserConfig();
        return userConfig;
    }

    /**
     * Profile fields are read only when the saved flag is true. A missing key yields null for that
     * field.
     */
    private void checkSP() {
        SharedPreferences sp = SPConstant.getUserSP(context);
        this.login = sp.getBoolean(SPConstant.KEY_USER_LOGIN, false);
        if (this.login) {
            this.userInfo.setUser_nick(sp.getString(SPConstant.KEY_USER_NAME, null));
            this.userInfo.setUser_phone(sp.getString(SPConstant.KEY_USER_PHONE, null));
            this.userInfo.setUser_head(sp.getString(SPConstant.KEY_USER_HEAD, null));
            this.userInfo.setUser_sex(sp.getString(SPConstant.KEY_USER_SEX, null));
            checkUserSession();
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored. Otherwise the values are copied into the existing userInfo
     * object, so any reference callers already hold to it stays current, and then the four fields
     * are written synchronously.
     */
    public void setUserInfo(UserInfoData userInfo) {
        if (userInfo == null)
            return;
        this.userInfo.setUserInfo(userInfo);
        SharedPreferences.Editor ed = SPConstant.getUserSP(context).edit();
        ed.putString(SPConstant.KEY_USER_NAME, userInfo.getUser_nick());
        ed.putString(SPConstant.KEY_USER_PHONE, userInfo.getUser_phone());
        ed.putString(SPConstant.KEY_USER_HEAD, userInfo.getUser_head());
        ed.putString(SPConstant.KEY_USER_SEX, userInfo.getUser_sex());
        ed.commit();
    }

    public boolean isLogin() {
        return this.login;
    }

    public void setLogin(boolean login) {
        this.login = login;
        SharedPreferences.Editor ed = SPConstant.getUserSP(context).edit();
        ed.putBoolean(SPConstant.KEY_USER_LOGIN, login);
        ed.commit();
    }

    /**
     * The session is saved only to the preferences file and never to userInfo. getUserSession
     * therefore reads it back from the file each time.
     */
    public void setUserSession(UserInfoData userInfo) {
        SharedPreferences.Editor ed = SPConstant.getUserSP(context).edit();
        ed.putString(SPConstant.KEY_USER_SESSION, userInfo.getUser_session());
        ed.commit();
    }

    /**
     * setName and setSex are not persisted, so the change is lost at the next start unless
     * setUserInfo saves it.
     */
    public void setName(String name) {
        this.userInfo.setUser_nick(name);
    }

    public void setSex(String sex) {
        this.userInfo.setUser_sex(sex);
    }

    public String getName() {
        return this.userInfo.getUser_nick();
    }

    public String getSex() {
        return this.userInfo.getUser_sex();
    }

    public String getPhone() {
        return this.userInfo.getUser_phone();
    }

    /**
     * clear() removes every key in the "user" file, including profile and session. However,
     * getName, getSex and getPhone keep returning the old in-memory values until setUserInfo
     * replaces them.
     */
    public void removeUserSession() {
        this.login = false;
        SharedPreferences.Editor ed = SPConstant.getUserSP(context).edit();
        ed.clear();
        ed.commit();
    }

    /**
     * Returns null when no session was stored or after removeUserSession has cleared the file.
     */
    public String getUserSession() {
        SharedPreferences sp = SPConstant.getUserSP(context);
        return sp.getString(SPConstant.KEY_USER_SESSION, null);
    }


    private void checkUserSession() {

    }

}
