/*
 * Holds one user's profile as a plain bean that xUtils maps to UserModel_table, with one column
 * per annotated field named after that field. Every field has a plain setter and most have a
 * getter, while address, userStatus, regionCode and regionName can be written through this class
 * but not read back from it.
 */
package com.belmedor.transportsystems.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户信息. AppContext.mUserModel 持有当前会话; LoginUtils 只把用户名、手机号、token 和密码
 * 存进 UserModel_table, 用于登录页回填和启动页静默登录.
 */
@Table(name = "UserModel_table")
public class UserModel {
    /**
     * Auto-increment row id; LoginUtils deletes the table before each save, so only one row is kept.
     */
    @Column(name = "id", isId = true)
    private int id;
    /**
     * The alarm services compare this id against the one their manager was loaded for, and rebuild
     * the manager whenever the two differ.
     */
    @Column(name = "userId")
    private String userId;
    @Column(name = "userName")
    private String userName;
    @Column(name = "userPhoneNum")
    private String userPhoneNum;
    /**
     * The column holds exactly the string the caller sets, because this class applies no
     * transformation to it.
     */
    @Column(name = "userPassWord")
    private String userPassWord;
    @Column(name = "userNickName")
    private String userNickName;
    @Column(name = "userRealName")
    private String userRealName;
    @Column(name = "userIcon")
    private String userIcon;//头像 Base64
    @Column(name = "userSex")
    private String userSex;//男 / 女
    @Column(name = "address")
    private String address;
    @Column(name = "userMail")
    private String userMail;
    @Column(name = "userStatus")
    private String userStatus;
    @Column(name = "regionCode")
    private String regionCode;
    @Column(name = "regionName")
    private String regionName;
    @Column(name = "userToken")
    private String userToken;

    /**
     * Returns null until a value is set; the alarm services pass that value straight into
     * TextUtils.equals, where two nulls count as the same user.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoneNum() {
        return userPhoneNum;
    }

    public void setUserPhoneNum(String userPhoneNum) {
        this.userPhoneNum = userPhoneNum;
    }

    public String getUserPassWord() {
        return userPassWord;
    }

    public void setUserPassWord(String userPassWord) {
        this.userPassWord = userPassWord;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    /**
     * No getter pairs with this setter, so the value leaves the object only through its database
     * column.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Overwrites the token without any check, so a null value is stored as given.
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
