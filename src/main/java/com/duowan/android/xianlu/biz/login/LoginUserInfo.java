/*
 * Serializable holder for the logged-in user's fields. Only nick, logo and sex have getters, so
 * uid, token and area can be set but not read back through this class.
 */
package com.duowan.android.xianlu.biz.login;

import java.io.Serializable;

/**
 * 登录用户的信息
 */
public class LoginUserInfo implements Serializable {
    /**
     * Fixed at 1 so that serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String token;
    private String nick;
    private String logo;
    private String sex;
    private String area;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
