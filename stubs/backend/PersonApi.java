/*
 * Person centre endpoints of the back-end stand-in: points records, the head-image upload token
 * and the avatar (its current package is PackageApi's); and Qiniu's form upload on the upload host
 * (qiniu_upload_host, the same server): POST / with the multipart fields token, key and file, for
 * the avatar and the ID photos (AuthApi hands out tokens from uploadToken(...) too).
 *
 * Upload tokens are Qiniu's form, accessKey:sign:policy, where policy is the URL-safe Base64 of
 * {"scope","deadline"} and sign the URL-safe Base64 of its HMAC-SHA1 under the secret key. The
 * upload checks the signature and deadline, refuses a key that is already stored (Qiniu's 614),
 * stores the bytes and answers {"hash","key"} with an X-Reqid header; GET /<key> serves them.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class PersonApi {
    private static final String ACCESS_KEY = "backend-ak";
    private static final byte[] SECRET_KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private static final Base64.Encoder B64 = Base64.getUrlEncoder();

    private final Backend b;
    /** Uploaded files by key. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private PersonApi(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        PersonApi api = new PersonApi(b);
        b.route("GET", "/api/points", api::points);
        b.route("GET", "/api/qiniu/head-token", r -> b.user(r) == null ? Backend.tokenInvalid() : Backend.ok(uploadToken("avatar")));
        b.route("POST", "/api/user/avatar", api::avatar);
        b.route("POST", "/", api::upload);
    }

    static final class PointRecord {
        String title;
        int point;
        String createTime;
    }

    /** MyScoreResponse.MyScoreInfo: the user's points, one page of records ("+10"/"-30"), and whether it is the last. */
    private Object points(Backend.Request r) {
        Backend.User user = b.user(r);
        if (user == null) return Backend.tokenInvalid();
        int page, size;
        try {
            page = Integer.parseInt(r.param("page"));
            size = Integer.parseInt(r.param("pagesize"));
        } catch (NumberFormatException e) {
            return Backend.fail(LoginApi.PARAM_INVALID, "请求参数有误");
        }
        if (page < 1 || size < 1) return Backend.fail(LoginApi.PARAM_INVALID, "请求参数有误");
        List<PointRecord> all = user.pointRecords;
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        List<Map<String, String>> list = new java.util.ArrayList<>();
        for (PointRecord record : all.subList(from, to)) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("title", record.title);
            row.put("point", (record.point > 0 ? "+" : "") + record.point);
            row.put("createTime", record.createTime);
            list.add(row);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("allPoint", String.valueOf(user.point));
        info.put("detailList", list);
        info.put("isEnd", to >= all.size());
        return Backend.ok(info);
    }

    private Object avatar(Backend.Request r) {
        Backend.User user = b.user(r);
        if (user == null) return Backend.tokenInvalid();
        String avatar = r.param("avatar");
        if (avatar == null || avatar.trim().isEmpty()) return Backend.fail(LoginApi.PARAM_INVALID, "请求参数有误");
        user.avatar = avatar;
        return Backend.ok(null);
    }

    /** An upload token for the bucket, valid for an hour. */
    static String uploadToken(String scope) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = B64.encodeToString(("{\"scope\":\"" + scope + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(policy) + ":" + policy;
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            return B64.encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object upload(Backend.Request r) throws java.io.IOException {
        Map<String, byte[]> form = multipart(r.body);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !MessageDigest.isEqual(parts[1].getBytes(), sign(parts[2]).getBytes())) {
            return qiniu(401, "{\"error\":\"bad token\"}");
        }
        String policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        long deadline = Long.parseLong(policy.replaceAll(".*\"deadline\":(\\d+).*", "$1"));
        if (deadline < System.currentTimeMillis() / 1000) return qiniu(401, "{\"error\":\"expired token\"}");
        byte[] file = form.get("file");
        if (file == null) return qiniu(400, "{\"error\":\"file not specified\"}");
        String hash = etag(file);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        if (files.putIfAbsent(key, file) != null) return qiniu(614, "{\"error\":\"file exists\"}");
        b.route("GET", "/" + key, get -> new Backend.Reply(200, "application/octet-stream", files.get(key)));
        return qiniu(200, "{\"hash\":\"" + hash + "\",\"key\":\"" + key + "\"}");
    }

    private static Backend.Reply qiniu(int code, String json) {
        Backend.Reply reply = new Backend.Reply(code, "application/json", json.getBytes(StandardCharsets.UTF_8));
        reply.headers.put("X-Reqid", UUID.randomUUID().toString());
        return reply;
    }

    /** Qiniu's etag of a file under 4 MB: URL-safe Base64 of 0x16 and the SHA-1 of the bytes. */
    private static String etag(byte[] data) throws java.io.IOException {
        try {
            // Whatever its size, the file is hashed here as one piece under the prefix 0x16,
            // unlike Qiniu, whose etag for a file over 4 MB is instead the SHA-1 of the SHA-1s of
            // its 4 MB blocks, under the prefix 0x96.
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tagged = new byte[sha1.length + 1];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, sha1.length);
            return B64.encodeToString(tagged);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new java.io.IOException(e);
        }
    }

    /** The fields of a multipart/form-data body by name; the boundary is the body's first line. */
    static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) return fields;
        for (String part : text.split("\r\n" + java.util.regex.Pattern.quote(text.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            fields.put(name.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }
}
