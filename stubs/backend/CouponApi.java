/*
 * Stand-in for the app's back-end server (see Backend): coupons. Each of seed.json's "coupons" has
 * a code that one user can add once; a user's coupons are the ones added under their phone.
 * Usable: not used on a payment, not past its last day, and of the asked use type.
 */
package backend;

import java.time.LocalDate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class CouponApi {
    /** Same fields as the app's CouponResponse.Coupon, and its code, use type, user and use. */
    static final class Coupon {
        String id, code, name, money, endTime, useType, phone;
        boolean used;

        boolean usable() {
            return !used && !LocalDate.parse(endTime).isBefore(LocalDate.now());
        }
    }

    static void register(Backend b) {
        b.route("GET", "/api/coupons", r -> {
            Backend.User user = b.user(r);
            if (user == null) return Backend.tokenInvalid();
            return OrderApi.page(r, mine(b, user, r.param("usetype")).collect(Collectors.toList()));
        });
        b.route("GET", "/api/coupons/usable", r -> {
            Backend.User user = b.user(r);
            if (user == null) return Backend.tokenInvalid();
            return OrderApi.page(r, mine(b, user, r.param("usetype")).filter(Coupon::usable).collect(Collectors.toList()));
        });
        b.route("POST", "/api/coupons/add", r -> {
            Backend.User user = b.user(r);
            if (user == null) return Backend.tokenInvalid();
            String code = r.param("cardCode");
            Coupon coupon = b.seed.coupons.stream().filter(c -> c.code.equalsIgnoreCase(code == null ? "" : code.trim()))
                    .findFirst().orElse(null);
            if (coupon == null) return Backend.fail("4015", "优惠券不存在");
            synchronized (coupon) {
                if (coupon.phone != null) return Backend.fail("4011", "该优惠券已被使用");
                coupon.phone = user.phone;
            }
            return Backend.ok(null);
        });
    }

    private static Stream<Coupon> mine(Backend b, Backend.User user, String useType) {
        return b.seed.coupons.stream()
                .filter(c -> user.phone.equals(c.phone))
                .filter(c -> useType == null || useType.equals(c.useType));
    }
}
