// Stand-in for the app's back-end server, borrowing a battery (AppRestService.queryBatteryInfo):
// the seed's batteries, lent one at a time; each loan is an order of the user.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class BatteryApi {
    /** seed.json "batteries": a battery's number and the deposit its kind needs. */
    static final class Battery {
        String id;
        String deposit;
        /** Phone of the user it is lent to, or null while free. */
        String lentTo;
    }

    static final class Order {
        final String orderNo;
        final String batteryId;
        final long startTime;

        Order(String batteryId, long startTime) {
            this.orderNo = batteryId + "-" + startTime;
            this.batteryId = batteryId;
            this.startTime = startTime;
        }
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
            if (!user.packagePaid) return withMoney("4019", "您的套餐尚未支付，请先支付", user.packageMoney);
            battery.lentTo = user.phone;
            user.orders.add(new Order(battery.id, System.currentTimeMillis()));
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
        List<String> ids = new ArrayList<>();
        for (Order order : b.users.get(phone).orders) ids.add(order.batteryId);
        return ids;
    }
}
