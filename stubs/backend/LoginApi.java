/*
 * Stand-in for the app's back-end server, log-in part: SMS codes (AppRestService.sendCode) and
 * tokens (getToken, refreshToken; both POST api/token).
 *
 * SMS codes: the app sends the phone RSA-encrypted with its public key, which this stand-in can't
 * decrypt (it has no private key); so a code is issued for the request, printed to the log (where
 * a developer reads the SMS) and kept in Backend.smsCodes until one login uses it.
 * Tokens: grant_type "refresh_token" trades a refresh token for new tokens; otherwise a login:
 * PhoneNumber + SmsCode logs the phone's user in (a new user when unknown); with LoginType +
 * OpenId too it binds that third-party account to the user; LoginType + OpenId alone log in the
 * user it is bound to, or answer "4008" (not bound).
 */
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LoginApi {
    static final String NOT_BOUND = "4008";
    static final String GET_TOKEN_FAIL = "4003";
    static final String PARAM_INVALID = "4012";

    private final Backend b;
    private final SecureRandom random = new SecureRandom();
    /** Refresh token -> phone of the user it was issued to. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private LoginApi(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        LoginApi api = new LoginApi(b);
        b.route("POST", "/api/sms/code", api::sendCode);
        b.route("POST", "/api/token", api::token);
    }

    private Object sendCode(Backend.Request request) {
        String secret = request.param("encryptParam");
        if (secret == null || secret.isEmpty()) return Backend.fail(PARAM_INVALID, "请求参数有误");
        String code = String.valueOf(100000 + random.nextInt(900000));
        b.smsCodes.add(code);
        b.lastSmsCode = code;
        System.out.println("backend: SMS code " + code);
        return Backend.ok(null);
    }

    private Object token(Backend.Request request) {
        if ("refresh_token".equals(request.param("grant_type"))) {
            String refresh = request.param("refresh_token");
            String phone = refresh == null ? null : refreshTokens.remove(refresh);
            if (phone == null || !b.users.containsKey(phone)) return Backend.fail(GET_TOKEN_FAIL, "登录已过期，请重新登录");
            return tokens(phone);
        }
        String phone = request.param("PhoneNumber");
        String openId = request.param("OpenId");
        String type = request.param("LoginType");
        boolean third = openId != null && !openId.isEmpty() && type != null;
        if (phone == null || phone.isEmpty()) {
            if (!third) return Backend.fail(PARAM_INVALID, "请求参数有误");
            for (Backend.User user : b.users.values()) {
                if (openId.equals(user.openIds.get(type))) return tokens(user.phone);
            }
            return Backend.fail(NOT_BOUND, "第三方账号未绑定");
        }
        String code = request.param("SmsCode");
        if (code == null || !b.smsCodes.remove(code)) return Backend.fail(GET_TOKEN_FAIL, "验证码错误或已使用");
        Backend.User user = b.users.computeIfAbsent(phone, Backend.User::new);
        if (third) {
            user.openIds.put(type, openId);
            if (user.nikeName == null) user.nikeName = request.param("NickName");
            if (user.avatar == null) user.avatar = request.param("IconUrl");
        }
        return tokens(phone);
    }

    /** A new access token (dropping the user's earlier ones) and refresh token, as TokenResponse reads them. */
    private Map<String, Object> tokens(String phone) {
        refreshTokens.values().removeIf(phone::equals);
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, phone);
        Map<String, Object> answer = Backend.ok(null);
        answer.put("access_token", b.signIn(phone));
        answer.put("refresh_token", refresh);
        return answer;
    }
}
