/*
 * The own-account profile the user centre reports: bonus and adult flags, phone, e-mail, the bound
 * social platforms, whether a password is set, the bound mails and how the account was
 * registered.
 */
package com.dc.angry.api.bean.service.login;

import java.util.List;

public class UserInfoData {
    public final boolean isExtraBonus;
    public final boolean isAdult;
    public final String phone;
    public final String email;
    public final List<String> socialTypes;
    public final boolean passwordSet;
    public final MailInfo[] mailInfos;
    public final int registryType;

    public UserInfoData(boolean isExtraBonus, boolean isAdult, String phone, String email, List<String> socialTypes, boolean passwordSet, MailInfo[] mailInfos, int registryType) {
        this.isExtraBonus = isExtraBonus;
        this.isAdult = isAdult;
        this.phone = phone;
        this.email = email;
        this.socialTypes = socialTypes;
        this.passwordSet = passwordSet;
        this.mailInfos = mailInfos;
        this.registryType = registryType;
    }

    public static class MailInfo {
        public final String mail;
        public final int mailType;

        public MailInfo(String mail, int mailType) {
            this.mail = mail;
            this.mailType = mailType;
        }
    }
}
