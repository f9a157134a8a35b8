/*
 * Stand-in for the app's back-end server (see Backend): the user's orders, filtered by the day
 * they started and paged, and an order's records, paged. Seeded from seed.json's "orders" and
 * "orderRecords"; borrowing a battery (BatteryApi) adds an order.
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class OrderApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

    /** Same fields as the app's OrderResponse.Order, the phone of its user and the battery lent on it (BatteryApi). */
    static final class Order {
        String phone, id, orderNo, startTime, endTime, packageId, packageName, useState, packageType, monthlyType, totalMoney, batteryId;
    }

    /** Same fields as the app's OrderDetailResponse.OrderDetail, and its order's id. */
    static final class Record {
        String orderId, content, createTime;
    }

    static void register(Backend b) {
        b.route("GET", "/api/orders", r -> {
            Backend.User user = b.user(r);
            if (user == null) return Backend.tokenInvalid();
            LocalDate from, to;
            try {
                from = day(r.param("startTime"));
                to = day(r.param("endTime"));
            } catch (DateTimeParseException e) {
                return Backend.fail(LoginApi.PARAM_INVALID, "日期格式有误");
            }
            List<Order> orders = b.seed.orders.stream()
                    .filter(o -> o.phone.equals(user.phone))
                    .filter(o -> from == null || !day(o.startTime.substring(0, 10)).isBefore(from))
                    .filter(o -> to == null || !day(o.startTime.substring(0, 10)).isAfter(to))
                    .sorted(Comparator.comparing((Order o) -> o.startTime).reversed())
                    .collect(Collectors.toList());
            return page(r, orders);
        });
        b.route("GET", "/api/orders/records", r -> {
            Backend.User user = b.user(r);
            if (user == null) return Backend.tokenInvalid();
            String id = r.param("orderId");
            if (b.seed.orders.stream().noneMatch(o -> o.id.equals(id) && o.phone.equals(user.phone))) {
                return Backend.fail("4015", "订单不存在");
            }
            return page(r, b.seed.orderRecords.stream().filter(x -> x.orderId.equals(id)).collect(Collectors.toList()));
        });
    }

    private static LocalDate day(String text) {
        return text == null || text.isEmpty() ? null : LocalDate.parse(text, DAY);
    }

    /** The request's page ("page" from 1, "pagesize" items) of the list: {list, isEnd}. */
    static Map<String, Object> page(Backend.Request r, List<?> all) {
        int page = r.param("page") == null ? 1 : Math.max(1, Integer.parseInt(r.param("page")));
        int size = r.param("pagesize") == null ? 10 : Math.max(1, Integer.parseInt(r.param("pagesize")));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", all.subList(from, to));
        data.put("isEnd", to >= all.size());
        return Backend.ok(data);
    }
}
