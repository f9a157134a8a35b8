/*
 * Stand-in for the app's back-end server, settings part: the user's address, feedback, and
 * changing the phone number (verify the current number with an SMS code, then bind a new one with
 * another code; the user moves to the new number and its tokens are dropped, so the old number
 * logs in no more).
 *
 * SMS codes: LoginApi's one table, Backend.smsCodes, each code used once.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

final class SettingApi {
    static final String REFUSED = "4000";

    static void register(Backend b) {
        b.route("POST", "/api/user/address", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            String address = r.param("Address");
            if (address == null || address.trim().isEmpty()) return Backend.fail(REFUSED, "请先填写默认地址");
            u.address = address;
            return b.queryUserInfo(r);
        });
        b.route("POST", "/api/feedback", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            Map<String, String> feedback = new HashMap<>();
            feedback.put("msg", r.param("msg"));
            feedback.put("phone", r.param("phone"));
            if (blank(feedback.get("msg")) || blank(feedback.get("phone"))) return Backend.fail(REFUSED, "请填写意见反馈和联系方式");
            u.feedback.add(feedback);
            return Backend.ok(null);
        });
        b.route("POST", "/api/user/phone/check", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            if (!u.phone.equals(r.param("PhoneNumber"))) return Backend.fail(REFUSED, "请输入原手机号");
            if (!b.smsCodes.remove(String.valueOf(r.param("SmsCode")))) return Backend.fail(REFUSED, "验证码错误或已使用");
            u.phoneChecked = true;
            return Backend.ok(null);
        });
        b.route("POST", "/api/user/phone/change", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            String phone = r.param("PhoneNumber");
            if (!u.phoneChecked) return Backend.fail(REFUSED, "请先验证原手机号");
            if (phone == null || !phone.matches("1\\d{10}")) return Backend.fail(REFUSED, "请输入正确的手机号");
            if (b.users.containsKey(phone)) return Backend.fail(REFUSED, phone.equals(u.phone) ? "不能更改为原手机号" : "该手机号已被注册");
            if (!b.smsCodes.remove(String.valueOf(r.param("SmsCode")))) return Backend.fail(REFUSED, "验证码错误或已使用");
            b.users.remove(u.phone);
            b.tokens.values().removeIf(u.phone::equals);
            u.phone = phone;
            u.phoneChecked = false;
            b.users.put(phone, u);
            return Backend.ok(null);
        });
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
