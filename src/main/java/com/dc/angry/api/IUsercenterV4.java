/*
 * The V4 user centre behind the gateway, called through DynamicBackend: each method posts its
 * request bean as JSON to service path "usercenter" and the method's http path, and parses the
 * reply as {code, info, data}. code 0 means success. E-mails are sent RSA-encrypted and passwords
 * MD5-hashed by the callers.
 */
package com.dc.angry.api;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.HttpPath;
import com.dc.angry.api.gateway.ServicePath;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * Every method returns an ITask of UsercenterRespBean whose type argument names the data the call
 * yields; calls with no structured result use JSONObject, leaving their data as raw JSON.
 */
@ServicePath("usercenter")
public interface IUsercenterV4 {

    /**
     * Trades a login type's uid, token and attach, plus the device id and autoLogin, for a uid, a
     * userToken and a refreshToken in LoginData.
     */
    @HttpPath("client/Login")
    ITask<UsercenterRespBean<LoginData>> usercenterClientLogin(UsercenterClientLoginReqBean bean);

    /**
     * Sends a userToken, the token LoginData and UserTokenData hold, not the longeToken the dcsdk
     * calls use.
     */
    @HttpPath("client/UploadAuthInfo")
    ITask<UsercenterRespBean<JSONObject>> usercenterClientUploadAuthInfo(UsercenterClientUploadAuthInfoReqBean bean);

    /**
     * Carries the same login fields as client/Login, without autoLogin, and is authorized by a
     * longeToken.
     */
    @HttpPath("client/SocialBind")
    ITask<UsercenterRespBean<JSONObject>> usercenterClientSocialBind(UsercenterClientSocialBindReqBean bean);

    /**
     * Needs a longeToken, the token that RegisterEmail, LoginKowloonPavilionByMail,
     * ResetPasswordByEmailAndType, FastLogin and GameCancelCancellationUser return in
     * LongeTokenData.
     */
    @HttpPath("dcsdk/GetUserInfo")
    ITask<UsercenterRespBean<UserInfoRespData>> usercenterDcsdkGetUserInfo(UsercenterDcsdkGetUserInfoReqBean bean);

    /**
     * Takes only a device id and an int type, no token, and answers with a list of mail strings.
     */
    @HttpPath("dcsdk/MailListByDeviceId")
    ITask<UsercenterRespBean<MailListData>> usercenterDcsdkMailListByDeviceId(UsercenterDcsdkMailListByDeviceIdReqBean bean);

    @HttpPath("dcsdk/BindMailAndType")
    ITask<UsercenterRespBean<JSONObject>> usercenterDcsdkBindMailAndType(UsercenterDcsdkBindMailAndTypeReqBean bean);

    /**
     * Trades a refreshToken for a new userToken; UserTokenData declares no refreshToken, so the
     * one sent is the only one the caller holds afterwards.
     */
    @HttpPath("client/RefreshUserToken")
    ITask<UsercenterRespBean<UserTokenData>> usercenterClientRefreshUserToken(UsercenterClientRefreshUserTokenReqBean bean);

    /**
     * Sends the new mail with its captcha and type, and also the old mail with its own captcha.
     */
    @HttpPath("dcsdk/ChangeBindEmailAndType")
    ITask<UsercenterRespBean<JSONObject>> usercenterDcsdkChangeBindEmailAndType(UsercenterDcsdkChangeBindEmailAndTypeReqBean bean);

    /**
     * Takes no token; the answer is the single registered flag of MailBindedData.
     */
    @HttpPath("dcsdk/CheckMailBinded")
    ITask<UsercenterRespBean<MailBindedData>> usercenterDcsdkCheckMailBinded(UsercenterDcsdkCheckMailBindedReqBean bean);

    /**
     * Takes no token and returns no structured data; captchaType and lang travel with the mail.
     */
    @HttpPath("client/GenerateEmailCaptcha")
    ITask<UsercenterRespBean<JSONObject>> usercenterClientGenerateEmailCaptcha(UsercenterClientGenerateEmailCaptchaReqBean bean);

    /**
     * Returns LongeTokenData, the same data as a mail and password login.
     */
    @HttpPath("dcsdk/RegisterEmail")
    ITask<UsercenterRespBean<LongeTokenData>> usercenterDcsdkRegisterEmail(UsercenterDcsdkRegisterEmailReqBean bean);

    /**
     * Its request carries the same four fields as BindMailAndType: longeToken, mail, captcha and
     * type.
     */
    @HttpPath("dcsdk/CheckOldMailCaptcha")
    ITask<UsercenterRespBean<JSONObject>> usercenterDcsdkCheckOldMailCaptcha(UsercenterDcsdkCheckOldMailCaptchaReqBean bean);

    /**
     * Needs only mail, password and device id, and yields a longeToken and refreshToken.
     */
    @HttpPath("dcsdk/LoginKowloonPavilionByMail")
    ITask<UsercenterRespBean<LongeTokenData>> usercenterDcsdkLoginKowloonPavilionByMail(UsercenterDcsdkLoginKowloonPavilionByMailReqBean bean);

    /**
     * Needs a longeToken as well as the mail captcha, and returns new LongeTokenData.
     */
    @HttpPath("dcsdk/ResetPasswordByEmailAndType")
    ITask<UsercenterRespBean<LongeTokenData>> usercenterDcsdkResetPasswordByEmailAndType(UsercenterDcsdkResetPasswordByEmailAndTypeReqBean bean);

    /**
     * Turns a refreshToken and the device id into LongeTokenData, with no mail or password.
     */
    @HttpPath("client/FastLogin")
    ITask<UsercenterRespBean<LongeTokenData>> usercenterClientFastLogin(UsercenterClientFastLoginReqBean bean);

    /**
     * Returns no structured data, while the reverse call below returns LongeTokenData.
     */
    @HttpPath("dcsdk/GameCancellationUser")
    ITask<UsercenterRespBean<JSONObject>> usercenterDcsdkGameCancellationUser(UsercenterDcsdkGameCancellationUserReqBean bean);

    /**
     * Sends the device type and OS along with the longeToken and device id, the same device fields
     * RegisterEmail sends.
     */
    @HttpPath("dcsdk/GameCancelCancellationUser")
    ITask<UsercenterRespBean<LongeTokenData>> usercenterDcsdkGameCancelCancellationUser(UsercenterDcsdkGameCancelCancellationUserReqBean bean);

    /**
     * The only method whose reply is a named subclass rather than a parameterised
     * UsercenterRespBean.
     */
    @HttpPath("admin/SocialUnBind")
    ITask<UsercenterAdminSocialUnBindRespBean> usercenterAdminSocialUnBind(UsercenterAdminSocialUnBindReqBean bean);

    /**
     * Replies are parsed into these public fields, so code, info and data must keep the JSON key
     * names.
     */
    class UsercenterRespBean<D> {
        public int code;
        public String info;
        public D data;
    }

    /**
     * Adds no fields; its code, info and data are those of UsercenterRespBean with JSONObject
     * data.
     */
    class UsercenterAdminSocialUnBindRespBean extends UsercenterRespBean<JSONObject> {
    }

    /**
     * Returned only by client/Login; userToken is what UploadAuthInfo sends, and refreshToken is
     * what RefreshUserToken takes.
     */
    class LoginData {
        public String uid;
        public String userToken;
        public String refreshToken;
        public boolean firstLogin;
    }

    /**
     * Shared by RegisterEmail, LoginKowloonPavilionByMail, ResetPasswordByEmailAndType, FastLogin
     * and GameCancelCancellationUser; refreshToken is the input FastLogin needs.
     */
    class LongeTokenData {
        public String uid;
        public String longeToken;
        public String refreshToken;
    }

    class UserTokenData {
        public String userToken;
    }

    class MailListData {
        public List<String> mailList;
    }

    class MailBindedData {
        public boolean registered;
    }

    /**
     * One entry of UserInfoRespData.mailInfoList.
     */
    class MailInfoData {
        public String mail;
        public int mailType;
    }

    /**
     * UserInfoData keeps socialTypes as a list but holds the mails as a MailInfo array, and has no
     * registryDevice field.
     */
    class UserInfoRespData {
        public List<String> socialTypeList;
        public List<MailInfoData> mailInfoList;
        public boolean isExtraBonus;
        public boolean isAdult;
        public String phone;
        public String email;
        public boolean passwordSet;
        public int registryType;
        public String registryDevice;
    }

    /**
     * Unlike the other login beans, it has no longeToken field; autoLogin goes along as a plain
     * flag.
     */
    class UsercenterClientLoginReqBean {
        public final String loginType;
        public final String uid;
        public final String token;
        public final String attach;
        public final String dcDeviceId;
        public final boolean autoLogin;

        public UsercenterClientLoginReqBean(String loginType, String uid, String token, String attach, String dcDeviceId, boolean autoLogin) {
            this.loginType = loginType;
            this.uid = uid;
            this.token = token;
            this.attach = attach;
            this.dcDeviceId = dcDeviceId;
            this.autoLogin = autoLogin;
        }
    }

    /**
     * Identified by userToken; isVerify, realNameType and age are sent as given.
     */
    class UsercenterClientUploadAuthInfoReqBean {
        public final String userToken;
        public final boolean isVerify;
        public final int realNameType;
        public final int age;

        public UsercenterClientUploadAuthInfoReqBean(String userToken, boolean isVerify, int realNameType, int age) {
            this.userToken = userToken;
            this.isVerify = isVerify;
            this.realNameType = realNameType;
            this.age = age;
        }
    }

    /**
     * Beside the login fields it has a longeToken, so the account must already hold one.
     */
    class UsercenterClientSocialBindReqBean {
        public final String longeToken;
        public final String token;
        public final String uid;
        public final String dcDeviceId;
        public final String attach;
        public final String loginType;

        public UsercenterClientSocialBindReqBean(String longeToken, String token, String uid, String dcDeviceId, String attach, String loginType) {
            this.longeToken = longeToken;
            this.token = token;
            this.uid = uid;
            this.dcDeviceId = dcDeviceId;
            this.attach = attach;
            this.loginType = loginType;
        }
    }

    class UsercenterDcsdkGetUserInfoReqBean {
        public final String longeToken;

        public UsercenterDcsdkGetUserInfoReqBean(String longeToken) {
            this.longeToken = longeToken;
        }
    }

    class UsercenterDcsdkMailListByDeviceIdReqBean {
        public final String deviceId;
        public final int type;

        public UsercenterDcsdkMailListByDeviceIdReqBean(String deviceId, int type) {
            this.deviceId = deviceId;
            this.type = type;
        }
    }

    /**
     * Shares its fields with CheckOldMailCaptcha and with ResetPassword, less the password.
     */
    class UsercenterDcsdkBindMailAndTypeReqBean {
        public final String longeToken;
        public final String mail;
        public final String captcha;
        public final int type;

        public UsercenterDcsdkBindMailAndTypeReqBean(String longeToken, String mail, String captcha, int type) {
            this.longeToken = longeToken;
            this.mail = mail;
            this.captcha = captcha;
            this.type = type;
        }
    }

    class UsercenterClientRefreshUserTokenReqBean {
        public final String refreshToken;

        public UsercenterClientRefreshUserTokenReqBean(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }

    /**
     * The first four fields match BindMailAndType; oldMail and oldCaptcha come on top of them.
     */
    class UsercenterDcsdkChangeBindEmailAndTypeReqBean {
        public final String longeToken;
        public final String mail;
        public final String captcha;
        public final int type;
        public final String oldMail;
        public final String oldCaptcha;

        public UsercenterDcsdkChangeBindEmailAndTypeReqBean(String longeToken, String mail, String captcha, int type, String oldMail, String oldCaptcha) {
            this.longeToken = longeToken;
            this.mail = mail;
            this.captcha = captcha;
            this.type = type;
            this.oldMail = oldMail;
            this.oldCaptcha = oldCaptcha;
        }
    }

    class UsercenterDcsdkCheckMailBindedReqBean {
        public final String mail;
        public final int type;

        public UsercenterDcsdkCheckMailBindedReqBean(String mail, int type) {
            this.mail = mail;
            this.type = type;
        }
    }

    class UsercenterClientGenerateEmailCaptchaReqBean {
        public final String mail;
        public final int captchaType;
        public final String lang;

        public UsercenterClientGenerateEmailCaptchaReqBean(String mail, int captchaType, String lang) {
            this.mail = mail;
            this.captchaType = captchaType;
            this.lang = lang;
        }
    }

    /**
     * Has no token field; name and idCard go along with the mail, password, captcha and device
     * details.
     */
    class UsercenterDcsdkRegisterEmailReqBean {
        public final String mail;
        public final String password;
        public final String dcDeviceId;
        public final String deviceType;
        public final String deviceOs;
        public final String captcha;
        public final String name;
        public final String idCard;

        public UsercenterDcsdkRegisterEmailReqBean(String mail, String password, String dcDeviceId, String deviceType, String deviceOs, String captcha, String name, String idCard) {
            this.mail = mail;
            this.password = password;
            this.dcDeviceId = dcDeviceId;
            this.deviceType = deviceType;
            this.deviceOs = deviceOs;
            this.captcha = captcha;
            this.name = name;
            this.idCard = idCard;
        }
    }

    class UsercenterDcsdkCheckOldMailCaptchaReqBean {
        public final String longeToken;
        public final String mail;
        public final String captcha;
        public final int type;

        public UsercenterDcsdkCheckOldMailCaptchaReqBean(String longeToken, String mail, String captcha, int type) {
            this.longeToken = longeToken;
            this.mail = mail;
            this.captcha = captcha;
            this.type = type;
        }
    }

    class UsercenterDcsdkLoginKowloonPavilionByMailReqBean {
        public final String mail;
        public final String password;
        public final String dcDeviceId;

        public UsercenterDcsdkLoginKowloonPavilionByMailReqBean(String mail, String password, String dcDeviceId) {
            this.mail = mail;
            this.password = password;
            this.dcDeviceId = dcDeviceId;
        }
    }

    /**
     * Unlike LoginKowloonPavilionByMail, it also needs a longeToken and the mail captcha with its
     * type.
     */
    class UsercenterDcsdkResetPasswordByEmailAndTypeReqBean {
        public final String longeToken;
        public final String mail;
        public final String captcha;
        public final int type;
        public final String password;

        public UsercenterDcsdkResetPasswordByEmailAndTypeReqBean(String longeToken, String mail, String captcha, int type, String password) {
            this.longeToken = longeToken;
            this.mail = mail;
            this.captcha = captcha;
            this.type = type;
            this.password = password;
        }
    }

    class UsercenterClientFastLoginReqBean {
        public final String refreshToken;
        public final String dcDeviceId;

        public UsercenterClientFastLoginReqBean(String refreshToken, String dcDeviceId) {
            this.refreshToken = refreshToken;
            this.dcDeviceId = dcDeviceId;
        }
    }

    class UsercenterDcsdkGameCancellationUserReqBean {
        public final String longeToken;

        public UsercenterDcsdkGameCancellationUserReqBean(String longeToken) {
            this.longeToken = longeToken;
        }
    }

    /**
     * The only cancellation bean that sends device id, type and OS, matching its LongeTokenData
     * reply.
     */
    class UsercenterDcsdkGameCancelCancellationUserReqBean {
        public final String longeToken;
        public final String dcDeviceId;
        public final String deviceType;
        public final String deviceOs;

        public UsercenterDcsdkGameCancelCancellationUserReqBean(String longeToken, String dcDeviceId, String deviceType, String deviceOs) {
            this.longeToken = longeToken;
            this.dcDeviceId = dcDeviceId;
            this.deviceType = deviceType;
            this.deviceOs = deviceOs;
        }
    }

    /**
     * Names the binding by socialType, a string, and is authorized by longeToken.
     */
    class UsercenterAdminSocialUnBindReqBean {
        public final String socialType;
        public final String longeToken;

        public UsercenterAdminSocialUnBindReqBean(String socialType, String longeToken) {
            this.socialType = socialType;
            this.longeToken = longeToken;
        }
    }
}
