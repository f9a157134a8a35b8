/*
 * Stand-in for the app's back-end server, its real-name rules: the cities and organizations of
 * seed.json's "cityAndOrganization", the real-name submission (the user becomes real-named), the
 * Qiniu upload token for ID photos (PersonApi's tokens and upload), and the two services it fronts
 * that can't be had here: ID-card recognition reads the words printed on the card from the photo's
 * bytes ("姓名 <name>" and "公民身份号码 <number>" on the front, "签发机关" on the back); face
 * comparison scores the share of equal bytes of the live face and the card photo.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AuthApi {
    private static final Pattern NAME = Pattern.compile("姓名\\s*(\\S+)");
    private static final Pattern NUMBER = Pattern.compile("公民身份号码\\s*(\\S+)");

    static void register(Backend b) {
        b.route("GET", "/api/organizations", r -> b.user(r) == null ? Backend.tokenInvalid() : Backend.ok(b.seed.cityAndOrganization));
        b.route("POST", "/api/user/real-name", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            String name = r.param("RealName"), idCard = r.param("IdCard");
            if (name == null || name.trim().isEmpty()) return Backend.fail("4011", "请输入姓名");
            if (idCard == null || idCard.length() != 18) return Backend.fail("4011", "身份证号码应为18位");
            u.realName = name;
            u.idCard = idCard;
            u.address = r.param("Address");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("identifier", u.phone);
            info.put("status", String.valueOf(u.status()));
            return Backend.ok(info);
        });
        b.route("GET", "/api/qiniu/id-token", r -> b.user(r) == null ? Backend.tokenInvalid() : Backend.ok(PersonApi.uploadToken("idcard")));
        b.route("POST", "/api/ocr/idcard", r -> {
            String card = new String(PersonApi.multipart(r.body).getOrDefault("image", new byte[0]), StandardCharsets.UTF_8);
            Map<String, String> answer = new LinkedHashMap<>();
            Matcher name = NAME.matcher(card), number = NUMBER.matcher(card);
            if (name.find() && number.find()) {
                answer.put("side", "front");
                answer.put("name", name.group(1));
                answer.put("id_card_number", number.group(1));
            } else if (card.contains("签发机关")) {
                answer.put("side", "back");
            } else {
                answer.put("error_message", "NO_CARD_FOUND");
            }
            return answer;
        });
        b.route("POST", "/api/ocr/verify", r -> {
            Map<String, byte[]> form = PersonApi.multipart(r.body);
            byte[] face = form.getOrDefault("image_best", new byte[0]), card = form.getOrDefault("image_ref1", new byte[0]);
            int same = 0;
            for (int i = 0; i < Math.min(face.length, card.length); i++) if (face[i] == card[i]) same++;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("confidence", 100.0 * same / Math.max(1, Math.max(face.length, card.length)));
            answer.put("threshold", 80.0);
            return answer;
        });
    }
}
