/*
 * Part of the stand-in game server, for the game's user centre (service paths "usercenter", the V4
 * one the SDK uses, and "usercenter_v3"), which is not on this machine. Plain state in memory:
 * own accounts (e-mail, password hash, social bindings, registry device), their session
 * ("longe") and refresh tokens, and the game sessions (user and refresh token) handed out at
 * login. E-mails arrive RSA-encrypted; usercentre-rsa-private.pem is the private half of the key
 * pair whose public half the SDK's RsaUtils holds. A captcha "sent" to an e-mail is kept here and
 * printed in the log (and read by captcha()). V4 answers {code, info, data} (code 0 = success),
 * V3 {stat, info, ...}. Codes: 301 missing or unreadable field, 302 wrong captcha, 303 wrong
 * password, 307 e-mail not registered or not this account's, 308 e-mail in use, 309 platform
 * account bound elsewhere, 342 session or user token invalid, 345 refresh token invalid,
 * 389 account unregistered (data holds its token), V3 10010 refresh token invalid.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Answers the user-centre requests of both service paths from maps in memory, keyed by account,
 * mail, captcha and several token kinds. v4 parses the body, lets answerV4 pick the case by http
 * path, and turns a thrown Refusal into its code, info and any data; an unknown path gets a 404
 * failure. v3 finds the account by game token before switching on its path. Both hold the instance
 * lock, so state changes never interleave. sessionOf and token/Login drop an account's earlier
 * tokens before issuing new ones, so only the newest set works, and gameLogin creates and binds an
 * account for a platform user not seen before.
 */
public class UserCentre {

    static class Account {
        final String uid;
        String mail;
        String password;
        String device;
        int registryType;
        boolean unregistered;
        boolean playedGame;
        final Set<String> social = new LinkedHashSet<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    /** A user-centre refusal: its code, its info and the data that goes with it. */
    static class Refusal extends Exception {
        final int code;
        final JSONObject data;

        Refusal(int code, String info, JSONObject data) {
            super(info);
            this.code = code;
            this.data = data;
        }

        Refusal(int code, String info) {
            this(code, info, null);
        }
    }

    private final PrivateKey key;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, Account> longeTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> userTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> userRefreshTokens = new ConcurrentHashMap<>();
    /** "loginType:platform uid" -> account. */
    private final Map<String, Account> platformUsers = new ConcurrentHashMap<>();
    private int lastUid = 100000;

    public static UserCentre install(GameServer server) throws Exception {
        UserCentre centre = new UserCentre();
        server.handle("usercenter", null, centre::v4);
        server.handle("usercenter_v3", null, centre::v3);
        return centre;
    }

    UserCentre() throws Exception {
        String pem;
        try (InputStream in = UserCentre.class.getResourceAsStream("/standin/server/usercentre-rsa-private.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** The captcha last sent to this e-mail (null if none). */
    public String captcha(String mail) {
        return captchas.get(mail);
    }

    private GameServer.Reply v4(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        JSONObject reply = new JSONObject();
        try {
            Object data = answerV4(request.httpPath.replaceFirst("^/+", ""), body);
            if (data == null) {
                return GameServer.Reply.fail("404", "no user centre path " + request.httpPath);
            }
            reply.put("code", 0).put("info", "success").put("data", data);
        } catch (Refusal refusal) {
            reply.put("code", refusal.code).put("info", refusal.getMessage()).putOpt("data", refusal.data);
        }
        return GameServer.Reply.ok(reply.toString());
    }

    private synchronized Object answerV4(String path, JSONObject body) throws Exception {
        JSONObject none = new JSONObject();
        switch (path) {
            case "client/GenerateEmailCaptcha": {
                String mail = mail(body, "mail");
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(mail, code);
                System.out.println("stand-in user centre: captcha " + code + " sent to " + mail);
                return none;
            }
            case "dcsdk/CheckMailBinded":
                return new JSONObject().put("registered", byMail(mail(body, "mail")) != null);
            case "dcsdk/RegisterEmail": {
                String mail = mail(body, "mail");
                checkCaptcha(mail, body.optString("captcha"));
                if (byMail(mail) != null) throw new Refusal(308, "e-mail already registered");
                Account account = newAccount(1, body.optString("dcDeviceId"));
                account.mail = mail;
                account.password = required(body, "password");
                return sessionOf(account);
            }
            case "dcsdk/LoginKowloonPavilionByMail": {
                Account account = byMail(mail(body, "mail"));
                if (account == null) throw new Refusal(307, "e-mail not registered");
                if (!account.password.equals(body.optString("password"))) throw new Refusal(303, "wrong password");
                usable(account);
                return sessionOf(account);
            }
            case "client/FastLogin": {
                Account account = refreshTokens.get(body.optString("refreshToken"));
                if (account == null) throw new Refusal(345, "refresh token invalid");
                usable(account);
                return sessionOf(account);
            }
            case "dcsdk/GetUserInfo": {
                Account account = byLongeToken(body);
                JSONArray mails = new JSONArray();
                if (account.mail != null) mails.put(new JSONObject().put("mail", account.mail).put("mailType", 1));
                return new JSONObject().put("socialTypeList", new JSONArray(account.social)).put("mailInfoList", mails)
                        .put("isExtraBonus", false).put("isAdult", true).put("phone", "").put("email", account.mail == null ? "" : account.mail)
                        .put("passwordSet", account.password != null).put("registryType", account.registryType)
                        .put("registryDevice", account.device);
            }
            case "dcsdk/MailListByDeviceId": {
                JSONArray mails = new JSONArray();
                for (Account account : accounts.values()) {
                    if (account.mail != null && account.device.equals(body.optString("deviceId"))) mails.put(account.mail);
                }
                return new JSONObject().put("mailList", mails);
            }
            case "dcsdk/BindMailAndType": {
                Account account = byLongeToken(body);
                String mail = mail(body, "mail");
                checkCaptcha(mail, body.optString("captcha"));
                if (byMail(mail) != null) throw new Refusal(308, "e-mail already in use");
                account.mail = mail;
                return none;
            }
            case "dcsdk/CheckOldMailCaptcha": {
                Account account = byLongeToken(body);
                String mail = mail(body, "mail");
                if (!mail.equals(account.mail)) throw new Refusal(307, "not this account's e-mail");
                checkCaptcha(mail, body.optString("captcha"));
                return none;
            }
            case "dcsdk/ChangeBindEmailAndType": {
                Account account = byLongeToken(body);
                String oldMail = mail(body, "oldMail");
                String mail = mail(body, "mail");
                if (!oldMail.equals(account.mail)) throw new Refusal(307, "not this account's e-mail");
                checkCaptcha(oldMail, body.optString("oldCaptcha"));
                checkCaptcha(mail, body.optString("captcha"));
                if (byMail(mail) != null) throw new Refusal(308, "e-mail already in use");
                account.mail = mail;
                return none;
            }
            case "dcsdk/ResetPasswordByEmailAndType": {
                String mail = mail(body, "mail");
                Account account = byMail(mail);
                if (account == null) throw new Refusal(307, "e-mail not registered");
                checkCaptcha(mail, body.optString("captcha"));
                account.password = required(body, "password");
                return sessionOf(account);
            }
            case "dcsdk/GameCancellationUser":
                byLongeToken(body).unregistered = true;
                return none;
            case "dcsdk/GameCancelCancellationUser": {
                Account account = longeTokens.get(body.optString("longeToken"));
                if (account == null) throw new Refusal(342, "session token invalid");
                account.unregistered = false;
                return sessionOf(account);
            }
            case "client/Login":
                return gameLogin(body);
            case "client/RefreshUserToken": {
                Account account = userRefreshTokens.get(body.optString("refreshToken"));
                if (account == null) throw new Refusal(345, "refresh token invalid");
                drop(userTokens, account);
                String token = token("ut");
                userTokens.put(token, account);
                return new JSONObject().put("userToken", token);
            }
            case "client/UploadAuthInfo":
                if (!userTokens.containsKey(body.optString("userToken"))) throw new Refusal(342, "user token invalid");
                return none;
            case "client/SocialBind": {
                Account account = byLongeToken(body);
                bindPlatform(account, required(body, "loginType"), required(body, "uid"));
                return none;
            }
            case "admin/SocialUnBind": {
                Account account = byLongeToken(body);
                unbindPlatform(account, body.optString("socialType"));
                return none;
            }
            default:
                return null;
        }
    }

    /** Own account ("100", uid and session token) or a platform's user: a game session for it. */
    private JSONObject gameLogin(JSONObject body) throws Exception {
        String loginType = required(body, "loginType");
        String uid = required(body, "uid");
        required(body, "token");
        Account account;
        if ("100".equals(loginType)) {
            account = longeTokens.get(body.optString("token"));
            if (account == null || !account.uid.equals(uid)) throw new Refusal(342, "session token invalid");
        } else {
            account = platformUsers.get(loginType + ":" + uid);
            if (account == null) {
                account = newAccount(2, body.optString("dcDeviceId"));
                bindPlatform(account, loginType, uid);
            }
        }
        usable(account);
        boolean firstLogin = !account.playedGame;
        account.playedGame = true;
        String userToken = token("ut");
        String refreshToken = token("urt");
        userTokens.put(userToken, account);
        userRefreshTokens.put(refreshToken, account);
        return new JSONObject().put("uid", account.uid).put("userToken", userToken)
                .put("refreshToken", refreshToken).put("firstLogin", firstLogin);
    }

    private GameServer.Reply v3(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        JSONObject reply = new JSONObject().put("stat", 0).put("info", "success");
        synchronized (this) {
            String path = request.httpPath.replaceFirst("^/+", "");
            Account account = "token/Login".equals(path) ? userRefreshTokens.get(body.optString("refreshToken"))
                    : userTokens.get(body.optString("gwToken"));
            if (account == null) {
                return GameServer.Reply.ok(reply.put("stat", "token/Login".equals(path) ? 10010 : 342).put("info", "token invalid").toString());
            }
            switch (path) {
                case "token/Login":
                    drop(userRefreshTokens, account);
                    drop(userTokens, account);
                    reply.put("uid", account.uid).put("sessionToken", token("ut")).put("refreshToken", token("urt"));
                    userTokens.put(reply.getString("sessionToken"), account);
                    userRefreshTokens.put(reply.getString("refreshToken"), account);
                    break;
                case "social/BindList":
                    JSONArray list = new JSONArray();
                    for (String type : account.social) list.put(new JSONObject().put("uidType", type));
                    reply.put("thirdList", list);
                    break;
                case "social/Bind":
                    try {
                        bindPlatform(account, body.optString("loginType"), body.optString("uid"));
                    } catch (Refusal refusal) {
                        reply.put("stat", refusal.code).put("info", refusal.getMessage());
                    }
                    break;
                case "social/Unbind":
                    unbindPlatform(account, body.optString("platform"));
                    break;
                default:
                    return GameServer.Reply.fail("404", "no user centre v3 path " + request.httpPath);
            }
        }
        return GameServer.Reply.ok(reply.toString());
    }

    private Account newAccount(int registryType, String device) {
        Account account = new Account(String.valueOf(++lastUid));
        account.registryType = registryType;
        account.device = device;
        accounts.put(account.uid, account);
        return account;
    }

    private void bindPlatform(Account account, String loginType, String uid) throws Refusal {
        Account bound = platformUsers.putIfAbsent(loginType + ":" + uid, account);
        if (bound != null && bound != account) throw new Refusal(309, "platform account bound to another user");
        account.social.add(loginType);
    }

    private void unbindPlatform(Account account, String loginType) {
        account.social.remove(loginType);
        platformUsers.entrySet().removeIf(bound -> bound.getValue() == account && bound.getKey().startsWith(loginType + ":"));
    }

    /** New session and refresh tokens for the account; the ones it held no longer work. */
    private JSONObject sessionOf(Account account) throws Exception {
        drop(longeTokens, account);
        drop(refreshTokens, account);
        String longeToken = token("lt");
        String refreshToken = token("rt");
        longeTokens.put(longeToken, account);
        refreshTokens.put(refreshToken, account);
        return new JSONObject().put("uid", account.uid).put("longeToken", longeToken).put("refreshToken", refreshToken);
    }

    private static void drop(Map<String, Account> tokens, Account account) {
        tokens.values().removeIf(held -> held == account);
    }

    private void usable(Account account) throws Exception {
        if (account.unregistered) {
            String token = null;
            for (Map.Entry<String, Account> entry : longeTokens.entrySet()) {
                if (entry.getValue() == account) token = entry.getKey();
            }
            if (token == null) {
                token = token("lt");
                longeTokens.put(token, account);
            }
            throw new Refusal(389, "account unregistered", new JSONObject().put("uid", account.uid).put("longeToken", token));
        }
    }

    private Account byLongeToken(JSONObject body) throws Exception {
        Account account = longeTokens.get(body.optString("longeToken"));
        if (account == null) throw new Refusal(342, "session token invalid");
        usable(account);
        return account;
    }

    private Account byMail(String mail) {
        for (Account account : accounts.values()) {
            if (mail.equals(account.mail)) return account;
        }
        return null;
    }

    private void checkCaptcha(String mail, String captcha) throws Refusal {
        if (captcha.isEmpty() || !captcha.equals(captchas.get(mail))) throw new Refusal(302, "wrong captcha");
    }

    private static String required(JSONObject body, String field) throws Refusal {
        String value = body.optString(field);
        if (value.isEmpty()) throw new Refusal(301, field + " missing");
        return value;
    }

    /** The decrypted e-mail of the field; empty or unreadable is refused. */
    private String mail(JSONObject body, String field) throws Refusal {
        String mail;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            mail = new String(cipher.doFinal(Base64.getDecoder().decode(required(body, field))), StandardCharsets.UTF_8).trim();
        } catch (Refusal refusal) {
            throw refusal;
        } catch (Exception e) {
            throw new Refusal(301, field + " unreadable");
        }
        if (mail.isEmpty()) throw new Refusal(301, field + " empty");
        return mail;
    }

    private static String token(String kind) {
        return kind + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
