/*
 * Job "login" against the stand-in user centre: a channel's login (BaseChannelLoginService through
 * the login helper the config loads) gives a user id and token, announces only the first login
 * (account_register_event), and logout clears the user; the own account's auto-login (token login
 * with the stored refresh token) gives the user again, and the user token refreshes. Rules: an
 * out-of-date refresh token is ACCOUNT_REFRESH_TOKEN_INVALID, an expired session token is renewed
 * and the call retried, a refused channel login is LOGIN_UCENTER_ERROR.
 */
package com.dc.angry.inner.account;

import static com.dc.angry.inner.account.UserCentreRun.await;
import static com.dc.angry.inner.account.UserCentreRun.centre;
import static com.dc.angry.inner.account.UserCentreRun.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.dc.angry.abstraction.impl.login.BaseChannelLoginService;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.ILoginService.UserInfo;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginJobTest {

    /** A channel whose own login answers the given platform account. */
    static class ChannelLogin extends BaseChannelLoginService implements ISocialLoginService {
        final UidAndToken platformUser;

        ChannelLogin(UidAndToken platformUser) {
            this.platformUser = platformUser;
            // The base class's service fields are filled by hand, so this constructor needs
            // UserCentreRun.boot to have run first.
            mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
            mNotifyService = ServiceFinderProxy.findService(INotifyService.class);
            mUserService = ServiceFinderProxy.findService(IUserService.class);
            // The login helper is found under the name "helper/login".
            mLoginHelper = ServiceFinderProxy.findService("helper/login", ILoginHelper.class);
        }

        public ISocialLoginService getSocialLoginService() { return this; }
        public String getSender() { return "test_channel"; }
        public String getServiceProvider() { return "test_channel"; }
        public boolean isTourist() { return false; }
        public UidAndToken getLoginInfo() { return platformUser; }
        /**
         * Succeeds at once with the given platform account, with no activity or UI involved.
         */
        public ITask<UidAndToken> login(Activity activity) { return Tasker.success(platformUser); }
        public void logout(Activity activity) { }
    }

    @Test
    public void channelLoginAutoLoginRefreshAndLogout() throws Throwable {
        UserCentreRun.boot();
        IAccountService account = ServiceFinderProxy.findService(IAccountService.class);
        IUserService users = ServiceFinderProxy.findService(IUserService.class);
        List<String> notices = new ArrayList<>();
        // Only account_register_event is kept, as "platform params.platform".
        ServiceFinderProxy.findService(INotifyService.class).observe((name, platform, params) -> {
            if (name.equals("account_register_event")) notices.add(platform + " " + params.getString("platform"));
        });

        ChannelLogin channel = new ChannelLogin(new ISocialLoginService.UidAndToken("9", "player-7", "pt-7"));
        UserInfo first = await(channel.login());
        assertFalse(first.getIsTourist());
        assertEquals(first.getToken(), users.getGWToken());
        // Logging in again with the same platform account gives the same uid, and the notice list
        // still holds one entry, so only the first login was announced.
        UserInfo again = await(channel.login());
        assertEquals(first.getUid(), again.getUid());
        assertEquals("[test_channel test_channel]", notices.toString());
        UserInfo refreshed = await(account.refreshUserToken());
        assertEquals(again.getUid(), refreshed.getUid());
        // Refreshing keeps the uid and gives a new token.
        assertNotEquals(again.getToken(), refreshed.getToken());
        channel.logout();
        assertFalse(users.isGameUserLogin());
        // After logout, refreshing fails with 902001 and no sub-code, which prints as "null".
        assertEquals("902001/null", code(() -> await(account.refreshUserToken())));
        // A platform account with an empty token is refused by the centre: 901003 with centre code
        // 301.
        assertEquals("901003/301", code(() -> await(new ChannelLogin(new ISocialLoginService.UidAndToken("9", "player-8", "")).login())));

        await(account.getCaptchaFromEmail("carol@example.com", 1));
        // Registering by e-mail stores the long user info that tokenLogin uses below.
        await(account.registerAccountFromEmail("carol@example.com", "pw", centre.captcha("carol@example.com"), "", ""));
        UserInfo stored = users.getLongeUserInfo();
        UserInfo auto = await(account.tokenLogin());
        assertEquals(stored.getUid(), auto.getUid());
        assertEquals(auto.getToken(), users.getGWToken());
        assertFalse(auto.getIsTourist());
        UserInfo current = users.getLongeUserInfo();
        // Token login replaces the stored refresh token with a new one.
        assertNotEquals(stored.getRefreshToken(), current.getRefreshToken());

        users.updateLongeUserInfo(stored);
        // Putting back the old info makes its refresh token out of date, so token login fails with
        // 902003/345.
        assertEquals("902003/345", code(() -> await(account.tokenLogin())));
        // Stores an expired long token with the current refresh token; queryUserInfo still
        // succeeds and the stored token is replaced.
        users.updateLongeUserInfo(new UserInfo(current.getUid(), "lt-expired", false, "email", current.getRefreshToken()));
        assertEquals("carol@example.com", await(account.queryUserInfo()).email);
        assertNotEquals("lt-expired", users.getLongeToken());
    }
}
