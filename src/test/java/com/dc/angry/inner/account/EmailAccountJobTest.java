/*
 * Job "e-mail account" through the account service the config loads, against the stand-in user
 * centre: captcha, register, log in, user info, change of the bound e-mail, password reset,
 * unregister and its revocation; a wrong captcha, an empty e-mail, a wrong password and an
 * unregistered account end as the SDK's account errors (902002 with the centre's code, 902018).
 */
package com.dc.angry.inner.account;

import static com.dc.angry.inner.account.UserCentreRun.await;
import static com.dc.angry.inner.account.UserCentreRun.centre;
import static com.dc.angry.inner.account.UserCentreRun.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dc.angry.api.bean.service.login.UserInfoData;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.ILoginService.UserInfo;
import com.dc.angry.api.service.internal.IUserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmailAccountJobTest {

    private static String captcha(IAccountService account, String mail) throws Throwable {
        await(account.getCaptchaFromEmail(mail, 1));
        return centre.captcha(mail);
    }

    @Test
    public void emailAccountFromCaptchaToUnregister() throws Throwable {
        UserCentreRun.boot();
        IAccountService account = ServiceFinderProxy.findService(IAccountService.class);
        IUserService users = ServiceFinderProxy.findService(IUserService.class);
        String ann = "ann@example.com", bob = "bob@example.com";

        // a forgotten password is reset without a login: the centre is asked and knows no such mail yet
        assertEquals("902002/307", code(() -> await(account.resetPasswordByEmail(ann, captcha(account, ann), "pw-0", 1))));
        String annCode = captcha(account, ann);
        assertEquals("902002/302", code(() -> await(account.registerAccountFromEmail(ann, "pw-1", "x" + annCode, "", ""))));
        assertEquals("902002/301", code(() -> await(account.getCaptchaFromEmail("", 1))));
        UserInfo registered = await(account.registerAccountFromEmail(ann, "pw-1", annCode, "", ""));
        assertEquals(users.getUserId(), registered.getUid());
        assertEquals("902002/303", code(() -> await(account.emailLogin(ann, "pw-2"))));
        UserInfo login = await(account.emailLogin(ann, "pw-1"));
        assertEquals(registered.getUid(), login.getUid());
        assertEquals(login.getToken(), users.getGWToken());

        UserInfoData info = await(account.queryUserInfo());
        assertEquals(ann, info.email);
        assertTrue(info.passwordSet);

        String oldCode = captcha(account, ann), newCode = captcha(account, bob);
        await(account.checkOldMailCaptcha(ann, oldCode));
        await(account.changeBindEmail(ann, oldCode, bob, newCode));
        assertTrue(await(account.checkEmailIsBind(bob)));
        assertFalse(await(account.checkEmailIsBind(ann)));

        await(account.resetPasswordByEmail(bob, captcha(account, bob), "pw-3", 0));
        assertEquals("902002/303", code(() -> await(account.emailLogin(bob, "pw-1"))));
        assertEquals(login.getUid(), await(account.emailLogin(bob, "pw-3")).getUid());

        await(account.unregisterAccount());
        assertTrue(users.isCurrentUnregisterUser());
        assertEquals("902018/389", code(() -> await(account.emailLogin(bob, "pw-3"))));
        await(account.revokeUnregisterAccount());
        assertNotNull(await(account.emailLogin(bob, "pw-3")).getToken());
    }
}
