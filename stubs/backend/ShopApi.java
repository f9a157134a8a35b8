/*
 * Stand-in for the app's back-end server, its shops (seed.json "shops"): the shops near a point,
 * a shop's details, and its batteries (charging details). Each shop belongs to an area (code and
 * city); each battery in a shop is kept as its charge level in percent.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopApi {
    /** Shops within this many metres of the asked point are near it. */
    static final double NEAR_METRES = 5000;
    /** A battery charged this far can be borrowed. */
    static final int BORROW_LEVEL = 90;

    static void register(Backend b) {
        b.route("GET", "/api/shops", r -> near(b, r));
        b.route("GET", "/api/shops/detail", r -> {
            Shop shop = find(b, r);
            if (shop == null) return notFound();
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("identifier", shop.identifier);
            detail.put("name", shop.name);
            detail.put("address", shop.address);
            detail.put("businessHours", shop.businessHours);
            return Backend.ok(detail);
        });
        b.route("GET", "/api/shops/charge", r -> {
            Shop shop = find(b, r);
            if (shop == null) return notFound();
            int borrow = 0;
            for (int level : shop.batteries) if (level >= BORROW_LEVEL) borrow++;
            Map<String, Object> charge = new LinkedHashMap<>();
            charge.put("identifier", shop.identifier);
            charge.put("borrowNum", borrow);
            charge.put("returnNum", shop.slots - shop.batteries.size());
            return Backend.ok(charge);
        });
    }

    /** Nearest first; the area is the nearest shop's, and a given areaCode keeps that area's shops only. */
    private static Object near(Backend b, Backend.Request r) {
        double lat, lng;
        try {
            lat = Double.parseDouble(r.param("latitude"));
            lng = Double.parseDouble(r.param("longitude"));
        } catch (RuntimeException e) {
            return Backend.fail(LoginApi.PARAM_INVALID, "请求参数有误");
        }
        List<Shop> sorted = new ArrayList<>(b.seed.shops);
        sorted.sort(Comparator.comparingDouble(s -> metres(lat, lng, s.latitude, s.longitude)));
        String area = r.param("areaCode");
        List<Map<String, Object>> shops = new ArrayList<>();
        for (Shop s : sorted) {
            double distance = metres(lat, lng, s.latitude, s.longitude);
            if (distance > NEAR_METRES || (area != null && !area.isEmpty() && !area.equals(s.areaCode))) continue;
            Map<String, Object> shop = new LinkedHashMap<>();
            shop.put("identifier", s.identifier);
            shop.put("name", s.name);
            shop.put("latitude", s.latitude);
            shop.put("longitude", s.longitude);
            shop.put("distance", Math.round(distance));
            shops.add(shop);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("areaCode", sorted.isEmpty() ? null : sorted.get(0).areaCode);
        data.put("city", sorted.isEmpty() ? null : sorted.get(0).city);
        data.put("shops", shops);
        return Backend.ok(data);
    }

    private static Shop find(Backend b, Backend.Request r) {
        for (Shop shop : b.seed.shops) if (shop.identifier.equals(r.param("identifier"))) return shop;
        return null;
    }

    private static Object notFound() {
        return Backend.fail("4015", "未找到该门店");
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    /** seed.json "shops" */
    static final class Shop {
        String identifier;
        String name;
        String address;
        String businessHours;
        double latitude;
        double longitude;
        String areaCode;
        String city;
        /** Places for batteries. */
        int slots;
        List<Integer> batteries = new ArrayList<>();
    }
}
