package com.dc.angry.api.service.external;

import android.app.Activity;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.utils.common.MapUtils;

/** A channel's or social platform's own login, whose result the user centre turns into an SDK user. */
public interface ISocialLoginService {
    boolean isTourist();

    UidAndToken getLoginInfo();

    ITask<UidAndToken> login(Activity activity);

    void logout(Activity activity);

    Action0 registerUserStateListener(IUserStateListener listener);

    /** The platform's id, its user id and token, and what else the platform gave. */
    class UidAndToken {
        public String platform;
        public String uid;
        public String token;
        public String extra;

        public UidAndToken(String platform, String uid, String token) {
            this(platform, uid, token, null);
        }

        public UidAndToken(String platform, String uid, String token, String extra) {
            this.platform = platform;
            this.uid = uid;
            this.token = token;
            this.extra = extra;
        }

        /** What else the platform gave, sent to the user centre as the attach value. */
        public String getAttach() {
            return extra;
        }

        /** The platform's login type id; old gives the id of the earlier user centre. */
        public String getLoginType(boolean old) {
            return old ? MapUtils.INSTANCE.newLoginTypeIdConvertToOld(platform) : platform;
        }
    }

    /** A failure of the platform's own login; code 998002 means the user cancelled. */
    class SocialEx extends DcEx {
        public SocialEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }
}
