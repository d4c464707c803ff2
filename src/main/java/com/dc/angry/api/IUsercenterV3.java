/*
 * The V3 user centre behind the gateway, called through DynamicBackend: each request bean carries
 * its body id and goes as JSON to service path "usercenter_v3"; the reply has stat (0 = success)
 * and info, plus the fields of the call.
 */
package com.dc.angry.api;

import com.dc.angry.api.gateway.HttpPath;
import com.dc.angry.api.gateway.ServicePath;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * Bind, BindList and Unbind identify the user by gwToken, while token/Login carries no gwToken and
 * sends a refreshToken instead; all four calls hand back an ITask of the one reply type below.
 */
@ServicePath("usercenter_v3")
public interface IUsercenterV3 {

    @HttpPath("social/Bind")
    ITask<UsercenterV3RespBean> socialBind(SocialBindReqBean bean);

    @HttpPath("social/BindList")
    ITask<UsercenterV3RespBean> socialBindList(SocialBindListReqBean bean);

    /**
     * tokenLogin sends the refreshToken with both device ids and lang, and the reply type has
     * sessionToken and refreshToken fields to receive new values.
     */
    @HttpPath("token/Login")
    ITask<UsercenterV3RespBean> tokenLogin(TokenLoginReqBean bean);

    @HttpPath("social/Unbind")
    ITask<UsercenterV3RespBean> socialUnbind(SocialUnbindReqBean bean);

    /**
     * Returned by all four calls, so which of thirdList, uid, sessionToken and refreshToken hold
     * values depends on the call made; stat is read before any of them.
     */
    class UsercenterV3RespBean {
        public int stat;
        public String info;
        public List<ThirdInfo> thirdList;
        public String uid;
        public String sessionToken;
        public String refreshToken;
    }

    /**
     * One entry of thirdList; uidType is the only field it declares.
     */
    class ThirdInfo {
        public String uidType;
    }

    /**
     * Sends two login types, oldLoginType and loginType, together with gwToken, the uid, token and
     * attach, and both the engine and dc device ids.
     */
    class SocialBindReqBean {
        public final int id;
        public final String engineDeviceId;
        public final String oldLoginType;
        public final String uid;
        public final String gwToken;
        public final String token;
        public final String attach;
        public final String dcDeviceId;
        public final String loginType;
        public final String lang;

        public SocialBindReqBean(int id, String engineDeviceId, String oldLoginType, String uid, String gwToken, String token, String attach, String dcDeviceId, String loginType, String lang) {
            this.id = id;
            this.engineDeviceId = engineDeviceId;
            this.oldLoginType = oldLoginType;
            this.uid = uid;
            this.gwToken = gwToken;
            this.token = token;
            this.attach = attach;
            this.dcDeviceId = dcDeviceId;
            this.loginType = loginType;
            this.lang = lang;
        }
    }

    /**
     * Needs nothing but gwToken and lang beside the id.
     */
    class SocialBindListReqBean {
        public final int id;
        public final String gwToken;
        public final String lang;

        public SocialBindListReqBean(int id, String gwToken, String lang) {
            this.id = id;
            this.gwToken = gwToken;
            this.lang = lang;
        }
    }

    /**
     * Holds no gwToken, so it can be sent while only a refreshToken is at hand.
     */
    class TokenLoginReqBean {
        public final int id;
        public final String dcDeviceId;
        public final String engineDeviceId;
        public final String refreshToken;
        public final String lang;

        public TokenLoginReqBean(int id, String dcDeviceId, String engineDeviceId, String refreshToken, String lang) {
            this.id = id;
            this.dcDeviceId = dcDeviceId;
            this.engineDeviceId = engineDeviceId;
            this.refreshToken = refreshToken;
            this.lang = lang;
        }
    }

    /**
     * Names the binding to drop by a platform string, unlike Bind, which works with login types.
     */
    class SocialUnbindReqBean {
        public final int id;
        public final String platform;
        public final String gwToken;
        public final String lang;

        public SocialUnbindReqBean(int id, String platform, String gwToken, String lang) {
            this.id = id;
            this.platform = platform;
            this.gwToken = gwToken;
            this.lang = lang;
        }
    }
}
