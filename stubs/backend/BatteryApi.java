// Stand-in for the app's back-end server, borrowing a battery (AppRestService.queryBatteryInfo):
// the seed's batteries, lent one at a time; the user's batteryId is the one lent last, and each
// loan is an order of the user's package in OrderApi's orders.
package backend;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class BatteryApi {
    /** seed.json "batteries": a battery's number and the deposit its kind needs. */
    static final class Battery {
        String id;
        String deposit;
        /** Phone of the user it is lent to, or null while free. */
        String lentTo;
    }

    static void register(Backend b) {
        b.route("POST", "/api/battery/scan", r -> scan(b, r));
    }

    /**
     * Unknown or lent battery: a failure; no deposit: "4015" with the battery's deposit; no package,
     * or one not paid: "4019" (with its money); otherwise the battery is lent and an order made.
     */
    private static Object scan(Backend b, Backend.Request request) {
        Backend.User user = b.user(request);
        if (user == null) return Backend.tokenInvalid();
        Battery battery = null;
        for (Battery one : b.seed.batteries) {
            if (one.id.equals(request.param("BatteryID"))) battery = one;
        }
        if (battery == null) return Backend.fail("4004", "电池编号不存在");
        synchronized (b) {
            if (battery.lentTo != null) return Backend.fail("4005", "该电池已借出");
            if (user.deposit <= 0) return withMoney("4015", "请先缴纳押金", battery.deposit);
            if (user.packageId == null) return withMoney("4019", "请先购买套餐", null);
            if (user.packageMoney != null) return withMoney("4019", "您的套餐尚未支付，请先支付", user.packageMoney);
            battery.lentTo = user.phone;
            user.batteryId = battery.id;
            OrderApi.Order order = PackageApi.order(b, user);
            order.id = "o" + (b.seed.orders.size() + 1);
            order.orderNo = "ZF" + System.currentTimeMillis();
            order.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
            order.batteryId = battery.id;
            b.seed.orders.add(order);
        }
        return Backend.ok(null);
    }

    private static Map<String, Object> withMoney(String status, String message, String money) {
        Map<String, Object> answer = Backend.fail(status, message);
        answer.put("data", Collections.singletonMap("money", money));
        return answer;
    }

    /** The numbers of the batteries on the user's orders, oldest first. */
    public static List<String> orderedBatteries(Backend b, String phone) {
        return b.seed.orders.stream().filter(o -> o.phone.equals(phone) && o.batteryId != null)
                .map(o -> o.batteryId).collect(Collectors.toList());
    }
}
