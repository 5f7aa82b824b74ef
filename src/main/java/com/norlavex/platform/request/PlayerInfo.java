/*
 * Carries one player's login, token, server and role values, set field by field and read back
 * through getters. AGPAccountLoginActivity fills the account and password through the encoding
 * setters and sets the account type to "1". getShownName reverses the account encoding with
 * AppUtil.deCode for display. Several type checks read accountType, so it must be set before any
 * of them is called.
 */
package com.norlavex.platform.request;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.Serializable;

/**
 * Serializable, so lists of these can be passed as intent extras, as AGPExistAccountActivity reads
 * them. Each two-argument setter runs AppUtil.enCode on its value when isEncrypt is true, and
 * stores it unchanged otherwise. The account fields are the stored account's columns (see
 * AccountDatabase.saveAccount).
 */
public class PlayerInfo implements Serializable {
    /**
     * Every string starts null, and each getter returns null until its setter runs. When a
     * two-argument setter is called with true, the getter returns the encoded form, not the
     * original text.
     */
    private String loginType, userAccount, userPassword, eglsUid, channelUid, eglsToken, displayName, serverId, eglsAccount, accountType;
    private String mail, mobile,
            channelToken, serverName, roleId, roleName;

    /**
     * loginStep is set to 0 explicitly; the other ints get Java's default of 0.
     */
    private int roleLevel, roleBalance, vipLevel, loginStep = 0;

    public String getAccountType() {
        return accountType;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setUserAccount(String userAccount, boolean isEncrypt) {
        if (isEncrypt) {
            // getShownName runs AppUtil.deCode on this field when displayName is empty.
            this.userAccount = AppUtil.enCode(userAccount);
        } else {
            this.userAccount = userAccount;
        }
    }

    public String getLoginType() {
        return loginType;
    }

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }


    public void setEglsAccount(String eglsAccount, boolean isEncrypt) {
        if (isEncrypt) {
            this.eglsAccount = AppUtil.enCode(eglsAccount);
        } else {
            this.eglsAccount = eglsAccount;
        }
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public void setUserPassword(String userPassword, boolean isEncrypt) {
        if (isEncrypt) {
            this.userPassword = AppUtil.enCode(userPassword);
        } else {
            this.userPassword = userPassword;
        }
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setMobile(String mobile, boolean isEncrypt) {
        if (isEncrypt) {
            this.mobile = AppUtil.enCode(mobile);
        } else {
            this.mobile = mobile;
        }
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setEglsToken(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public void setMail(String mail, boolean isEncrypt) {
        if (isEncrypt) {
            this.mail = AppUtil.enCode(mail);
        } else {
            this.mail = mail;
        }
    }

    public String getEglsUid() {
        return eglsUid;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getMail() {
        return mail;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The account-type checks compare string codes: "0" guest, "1" EGLS account, "2" Google,
     * "3" Facebook, "4" WeChat, "5" QQ. accountType must be set first, because equals is called
     * on it and a null value throws.
     */
    public boolean isGuestAccount() {
        // Any code other than the six checked makes every one of these checks return false.
        return accountType.equals("0");
    }

    public boolean isEglsAccount() {
        return accountType.equals("1");
    }

    public boolean isWeChatAccount() {
        return accountType.equals("4");
    }

    public boolean isQQAccount() {
        return accountType.equals("5");
    }

    public boolean isGoogleAccount() {
        return accountType.equals("2");
    }

    public boolean isFacebookAccount() {
        return accountType.equals("3");
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The name the login banner and the account list show: the display name, or the decoded
     * account when it is empty (login type 1), with an email or phone number masked.
     */
    public String getShownName() {
        // A non-empty displayName wins. The name is tested as an email before a phone number, so a
        // name matching both is masked as an email, and a name matching neither is returned
        // unchanged. For example, with displayName empty and userAccount holding an encoded email,
        // the decoded email goes through hideEmail.
        String name = FormatUtil.isEmpty(displayName) ? AppUtil.deCode(userAccount) : displayName;
        if (FormatUtil.isEmail(name)) {
            return FormatUtil.hideEmail(name);
        } else if (FormatUtil.isPhoneNumber(name)) {
            return FormatUtil.hidePhoneNumber(name);
        }
        return name;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }


    public int getRoleLevel() {
        return roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
