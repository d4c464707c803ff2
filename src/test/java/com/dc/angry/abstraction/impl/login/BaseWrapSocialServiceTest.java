package com.dc.angry.abstraction.impl.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import org.junit.Test;

public class BaseWrapSocialServiceTest {

    /** A social login plugin's service: its own login, the channel flag from the base. */
    static class PlatformLogin extends BaseWrapSocialService {
        public boolean isTourist() { return false; }
        public UidAndToken getLoginInfo() { return new UidAndToken("9", "u-1", "t-1"); }
        public ITask<UidAndToken> login(Activity activity) { return Tasker.success(getLoginInfo()); }
        public void logout(Activity activity) { }
        public Action0 registerUserStateListener(IUserStateListener listener) { return () -> { }; }
    }

    @Test
    public void keepsTheChannelFlag() {
        PlatformLogin login = new PlatformLogin();
        assertFalse(login.isChannel());
        login.setIsChannel(true);
        assertTrue(login.isChannel());
        login.setIsChannel(false);
        assertFalse(login.isChannel());
    }
}
