/*
 * Stand-in for the app's back-end server, its real-name rules: the cities and organizations of
 * seed.json's "cityAndOrganization", the real-name submission (the user becomes real-named), the
 * Qiniu upload token for ID photos, and the two services it fronts that can't be had here:
 * ID-card recognition reads the words printed on the card from the photo's bytes ("姓名 <name>"
 * and "公民身份号码 <number>" on the front, "签发机关" on the back); face comparison scores the
 * share of equal bytes of the live face and the card photo.
 * Also a minimal Qiniu form upload (POST / on the upload host): it answers the file's hash as its
 * key and checks no token.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AuthApi {
    private static final Pattern NAME = Pattern.compile("姓名\\s*(\\S+)");
    private static final Pattern NUMBER = Pattern.compile("公民身份号码\\s*(\\S+)");
    private static final Base64.Encoder B64 = Base64.getUrlEncoder();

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
        b.route("GET", "/api/qiniu/id-token", r -> {
            if (b.user(r) == null) return Backend.tokenInvalid();
            String policy = B64.encodeToString(("{\"scope\":\"idcard\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
            return Backend.ok("backend-ak:" + B64.encodeToString(sha1(policy.getBytes(StandardCharsets.UTF_8))) + ":" + policy);
        });
        b.route("POST", "/api/ocr/idcard", r -> {
            String card = new String(multipart(r.body).getOrDefault("image", new byte[0]), StandardCharsets.UTF_8);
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
            Map<String, byte[]> form = multipart(r.body);
            byte[] face = form.getOrDefault("image_best", new byte[0]), card = form.getOrDefault("image_ref1", new byte[0]);
            int same = 0;
            for (int i = 0; i < Math.min(face.length, card.length); i++) if (face[i] == card[i]) same++;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("confidence", 100.0 * same / Math.max(1, Math.max(face.length, card.length)));
            answer.put("threshold", 80.0);
            return answer;
        });
        b.route("POST", "/", r -> {
            byte[] file = multipart(r.body).get("file");
            if (file == null) return Backend.fail("400", "file not specified");
            String hash = B64.encodeToString(sha1(file));
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("hash", hash);
            answer.put("key", hash);
            return answer;
        });
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a multipart/form-data body by name; the boundary is the body's first line. */
    private static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) return fields;
        for (String part : text.split("\r\n" + Pattern.quote(text.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            fields.put(name.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }
}
