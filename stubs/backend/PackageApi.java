/*
 * Stand-in for the app's back-end server, its package rules: the package catalog for an area
 * (DipositActivity, ChangePackageActivity), the user's current package and rent order, changing
 * the package (confirm the price difference; PayApi takes the payment and asks change(...)),
 * cancelling the rent (refund to the wallet) and storing the package. Seeded from seed.json's
 * "packages" (one entry per area) and the users' package fields (Backend.User).
 *
 * Money: a package row costs onceMoney, or monthlyMoney for each of its monthlyType months; its
 * rate is that cost per month. What is left of the current package is the value of its months
 * (start to end) spread evenly over its days, for the days until its end. A seeded package without
 * dates starts when the server starts.
 */
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PackageApi {
    static final String REFUSED = "4000";
    /** Package types that may be stored (PersonCenterActivity's list). */
    private static final List<String> STORABLE = java.util.Arrays.asList("3", "4", "5", "6", "7", "9");

    static void register(Backend b) {
        for (Backend.User u : b.users.values()) {
            if (u.packageId != null && u.endDate == null) start(u, find(b, u.packageId));
        }
        b.route("GET", "/api/packages", r -> {
            if (b.user(r) == null) return Backend.tokenInvalid();
            for (Area area : b.seed.packages) {
                if (area.areaCode.equals(r.param("areacode"))) return Backend.ok(area);
            }
            return Backend.fail(REFUSED, "当前城市暂未开通");
        });
        b.route("GET", "/api/package/current", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            Map<String, Object> info = new LinkedHashMap<>();
            Pkg p = find(b, u.packageId);
            if (p != null) {
                info.put("packageName", name(b, p));
                info.put("packageType", String.valueOf(p.packageType));
                info.put("batteryName", product(b, p).productName);
                info.put("endDate", u.endDate);
            }
            return Backend.ok(info);
        });
        b.route("POST", "/api/package/confirm", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            Pkg p = find(b, r.param("PackageId"));
            Map<String, Object> refusal = refusal(b, u, p);
            if (refusal != null) return refusal;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("payMoney", money(difference(b, u, p)));
            return Backend.ok(info);
        });
        b.route("GET", "/api/rent/current", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            Pkg p = find(b, u.packageId);
            if (p == null) return Backend.fail(REFUSED, "您当前没有租用中的订单");
            List<Map<String, Object>> months = new ArrayList<>();
            for (int n = 1; n <= 12; n++) {
                Map<String, Object> month = new LinkedHashMap<>();
                month.put("monthly", n);
                month.put("value", money(rate(p) * n));
                months.add(month);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("orderInfo", order(b, u));
            info.put("monthValueInfo", months);
            return Backend.ok(info);
        });
        b.route("POST", "/api/rent/cancel", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            Pkg p = find(b, u.packageId);
            if (p == null && u.deposit <= 0) return Backend.fail(REFUSED, "您当前没有租用");
            if (p != null && expired(u)) return Backend.fail("4011", "您的套餐已到期欠费，请先缴清租金");
            if (u.batteryId != null) return Backend.fail("4016", "请到门店归还电池后再退租");
            double refund = u.deposit + (p == null ? 0 : left(b, u));
            u.balance += refund;
            WalletApi.record(u, "退租退款", refund);
            u.deposit = 0;
            u.packageId = u.startDate = u.endDate = u.packageMoney = null;
            u.storedDays = 0;
            return Backend.ok(money(refund));
        });
        b.route("POST", "/api/package/store", r -> {
            Backend.User u = b.user(r);
            if (u == null) return Backend.tokenInvalid();
            Pkg p = find(b, u.packageId);
            if (p == null) return Backend.fail(REFUSED, "您还未选择套餐，无法寄存");
            if (!STORABLE.contains(String.valueOf(p.packageType))) return Backend.fail(REFUSED, "当前套餐不支持寄存");
            if (u.storedDays > 0) return Backend.fail(REFUSED, "套餐已在寄存中");
            int days;
            try {
                days = Integer.parseInt(r.param("Days"));
            } catch (NumberFormatException e) {
                days = 0;
            }
            if (days < 3 || days > 30) return Backend.fail(REFUSED, "寄存天数为3-30天");
            u.storedDays = days;
            u.endDate = LocalDate.parse(u.endDate).plusDays(days).toString();
            return Backend.ok(null);
        });
    }

    /** The user's rent order of the current package (OrderApi's fields), starting on its first day. */
    static OrderApi.Order order(Backend b, Backend.User u) {
        Pkg p = find(b, u.packageId);
        OrderApi.Order order = new OrderApi.Order();
        order.phone = u.phone;
        order.id = order.orderNo = "ZF" + u.phone + u.startDate.replace("-", "");
        order.startTime = u.startDate;
        order.endTime = u.endDate;
        order.packageId = p.id;
        order.packageName = name(b, p);
        order.packageType = String.valueOf(p.packageType);
        order.monthlyType = String.valueOf(p.monthlyType);
        order.useState = u.storedDays > 0 ? "2" : expired(u) ? "5" : "1";
        order.totalMoney = money(rate(p) * p.monthlyType);
        return order;
    }

    /** PayApi's package payment by a user who holds one: why it may not change to p for payMoney, or null. */
    static Map<String, Object> change(Backend b, Backend.User u, Pkg p, String payMoney) {
        Map<String, Object> refusal = refusal(b, u, p);
        if (refusal != null) return refusal;
        return money(difference(b, u, p)).equals(payMoney) ? null : Backend.fail(REFUSED, "金额有误，请重新确认");
    }

    /** Why the user may not change to package p now, or null. */
    private static Map<String, Object> refusal(Backend b, Backend.User u, Pkg p) {
        Pkg current = find(b, u.packageId);
        if (current == null) return Backend.fail(REFUSED, "您还未选择套餐");
        if (p == null || p == current) return Backend.fail(REFUSED, p == null ? "套餐不存在" : "与当前套餐相同");
        if (expired(u)) return Backend.fail("4010", "当前套餐已到期，请先续租");
        if (u.storedDays > 0) return Backend.fail("4027", "套餐寄存中，无法变更");
        if (u.batteryId != null && p.productId != current.productId) return Backend.fail("4016", "请先归还当前型号的电池");
        return null;
    }

    /** The user's package is p from today. */
    static void start(Backend.User u, Pkg p) {
        LocalDate today = LocalDate.now();
        u.packageId = p.id;
        u.startDate = today.toString();
        u.endDate = today.plusMonths(p.monthlyType).toString();
    }

    private static boolean expired(Backend.User u) {
        return LocalDate.parse(u.endDate).isBefore(LocalDate.now());
    }

    /** The new package's cost less what is left of the current one, at least 0. */
    private static double difference(Backend b, Backend.User u, Pkg p) {
        return Math.max(0, rate(p) * p.monthlyType - left(b, u));
    }

    private static double left(Backend b, Backend.User u) {
        LocalDate start = LocalDate.parse(u.startDate), end = LocalDate.parse(u.endDate);
        return rate(find(b, u.packageId)) * ChronoUnit.MONTHS.between(start, end) * daysLeft(u) / ChronoUnit.DAYS.between(start, end);
    }

    /** Days until the current package ends, 0 once ended. */
    static long daysLeft(Backend.User u) {
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(u.endDate)));
    }

    private static double rate(Pkg p) {
        return p.onceMoney != null ? Double.parseDouble(p.onceMoney) / p.monthlyType : Double.parseDouble(p.monthlyMoney);
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static Pkg find(Backend b, String id) {
        for (Area area : b.seed.packages) {
            for (Pkg p : area.packageList) {
                if (p.id.equals(id)) return p;
            }
        }
        return null;
    }

    static Product product(Backend b, Pkg p) {
        for (Area area : b.seed.packages) {
            for (Product product : area.productList) {
                if (product.id == p.productId) return product;
            }
        }
        return null;
    }

    private static String name(Backend b, Pkg p) {
        for (Area area : b.seed.packages) {
            for (PackageType type : area.packageType) {
                if (type.packageTypeId == p.packageType) return type.packageTypeName + " " + p.monthlyType + "个月";
            }
        }
        return null;
    }

    /** seed.json "packages": an area's products, package types and packages (ProductListInfo). */
    static final class Area {
        String areaCode;
        List<Product> productList = new ArrayList<>();
        List<PackageType> packageType = new ArrayList<>();
        List<Pkg> packageList = new ArrayList<>();
    }

    static final class Product {
        int id;
        String productName;
        String deposit;
    }

    static final class PackageType {
        int packageTypeId;
        String packageTypeName;
    }

    /** One package: a product in a package type for monthlyType months. */
    static final class Pkg {
        String id;
        int productId;
        int packageType;
        int monthlyType;
        String monthlyMoney;
        String onceMoney;
    }
}
