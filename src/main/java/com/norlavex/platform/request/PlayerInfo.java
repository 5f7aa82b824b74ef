package com.norlavex.platform.request;

import com.norlavex.support.utils.AppUtil;

import java.io.Serializable;

/**
 * Serializable, so lists of these can be passed as intent extras, as AGPExistAccountActivity reads
 * them. Each two-argument setter runs AppUtil.enCode on its value when isEncrypt is true, and
 * stores it unchanged otherwise. The fields keep the stored account's columns (see
 * AccountDatabase.saveAccount): setUsername(String) the login type, setUsername(String, boolean)
 * the account, read back by getPassword, and setPassword the password, read back by getEmail.
 */
public class PlayerInfo implements Serializable {
    private String username, password, email, phone, token, session, avatarUrl, serverUrl, nickname, accountType;
    private String secret, policyText,
            agreementText, region, loginUrl, remark;

    /**
     * Only loginStep has an explicit initializer. The other ints start at 0 by default.
     */
    private int level, score, rank, loginStep = 0;

    public String getAccountType() {
        return accountType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setUsername(String username, boolean isEncrypt) {
        if (isEncrypt) {
            this.password = AppUtil.enCode(username);
        } else {
            this.password = username;
        }
    }

    public String getUsername() {
        return username;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The one-argument overload stores the value in username with no encoding.
     */
    public void setUsername(String sessionID) {
        this.username = sessionID;
    }


    public void setNickname(String nickname, boolean isEncrypt) {
        if (isEncrypt) {
            this.nickname = AppUtil.enCode(nickname);
        } else {
            this.nickname = nickname;
        }
    }

    public String getPassword() {
        return password;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password, boolean isEncrypt) {
        if (isEncrypt) {
            this.email = AppUtil.enCode(password);
        } else {
            this.email = password;
        }
    }

    public String getNickname() {
        return nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPolicyText(String policyText, boolean isEncrypt) {
        if (isEncrypt) {
            this.policyText = AppUtil.enCode(policyText);
        } else {
            this.policyText = policyText;
        }
    }

    public String getEmail() {
        return email;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSecret(String secret, boolean isEncrypt) {
        if (isEncrypt) {
            this.secret = AppUtil.enCode(secret);
        } else {
            this.secret = secret;
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setAgreementText(String agreementText) {
        this.agreementText = agreementText;
    }

    public String getToken() {
        return token;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSession() {
        return session;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getAgreementText() {
        return agreementText;
    }

    public void setChannel(String region) {
        this.region = region;
    }

    public String getPolicyText() {
        return policyText;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getSecret() {
        return secret;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The account-type checks compare string codes: "0" local, "1" phone, "2" email, "3" guest,
     * "4" oauth, "5" social. accountType must be set first, because equals is called on it and a
     * null value throws.
     */
    public boolean isLocalAccount() {
        return accountType.equals("0");
    }

    public boolean isPhoneAccount() {
        return accountType.equals("1");
    }

    public boolean isOauthAccount() {
        return accountType.equals("4");
    }

    public boolean isSocialAccount() {
        return accountType.equals("5");
    }

    public boolean isEmailAccount() {
        return accountType.equals("2");
    }

    public boolean isGuestAccount() {
        return accountType.equals("3");
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }


    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }
}
