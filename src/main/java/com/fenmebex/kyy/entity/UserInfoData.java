/*
 * Carries the user's profile as five strings. Besides per-field getters and setters it offers
 * setUserInfo, which overwrites every field at once from another profile and is the only method
 * here that sets the session token.
 */
package com.fenmebex.kyy.entity;

import java.io.Serializable;

/**
 * Profile fields kept by UserConfig: nickname, phone, avatar, sex and the session token.
 */
public class UserInfoData implements Serializable {

    private String user_nick;
    private String user_phone;
    private String user_head;
    private String user_sex;
    private String user_session;

    public UserInfoData() {
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_head() {
        return user_head;
    }

    public void setUser_head(String user_head) {
        this.user_head = user_head;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_session() {
        return user_session;
    }

    /**
     * Copies every field of the given profile into this one.
     */
    public void setUserInfo(UserInfoData userInfo) {
        // userInfo must not be null; each of its fields, null ones included, replaces the current
        // value, so nothing of the old profile is kept.
        this.user_nick = userInfo.getUser_nick();
        this.user_phone = userInfo.getUser_phone();
        this.user_head = userInfo.getUser_head();
        this.user_sex = userInfo.getUser_sex();
        this.user_session = userInfo.getUser_session();
    }
}
