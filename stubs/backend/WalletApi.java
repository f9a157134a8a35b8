/*
 * Stand-in for the app's back-end server, wallet area: wallet info (the package type and days left
 * come from the user's package, PackageApi), wallet records (paged, newest first; written here, by
 * PayApi's payments from the change and by PackageApi's cancel refund), top-up pay orders and their
 * result (PayApi's routes hand pay type TOP_UP here), bank cards and withdrawals to a card. State
 * lives in Backend.User (balance, deposit, records, cards, topUps).
 *
 * A top-up order, or a PayApi pay order, stays unpaid until the pay provider's notice, paid(...),
 * which a test calls where the provider would call the server; only then do the balance and the
 * records grow, or what the pay order is for apply.
 */
package backend;

import backend.Backend.Request;
import backend.Backend.User;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

public final class WalletApi {
    static final String FAIL = "4000";
    /** The payType TopUpActivity sends: the order tops up the wallet. */
    static final String TOP_UP = "6";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    static void register(Backend b) {
        route(b, "GET", "/api/wallet", (u, r) -> walletInfo(b, u));
        route(b, "GET", "/api/wallet/details", WalletApi::details);
        route(b, "POST", "/api/wallet/withdraw", WalletApi::withdraw);
        route(b, "GET", "/api/bank-cards", (u, r) -> Backend.ok(Collections.singletonMap("list", newestFirst(u.cards))));
        route(b, "POST", "/api/bank-cards/add", WalletApi::addCard);
        route(b, "POST", "/api/bank-cards/delete", (u, r) -> u.cards.remove(card(u, r.param("Id")))
                ? Backend.ok(null) : Backend.fail(FAIL, "银行卡不存在"));
    }

    private static void route(Backend b, String method, String path, BiFunction<User, Request, Object> handler) {
        b.route(method, path, r -> {
            User user = b.user(r);
            return user == null ? Backend.tokenInvalid() : handler.apply(user, r);
        });
    }

    /** ChangeResponse.Change. */
    static Object walletInfo(Backend b, User u) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("balance", PackageApi.money(u.balance));
        info.put("deposit", PackageApi.money(u.deposit));
        PackageApi.Pkg p = PackageApi.find(b, u.packageId);
        if (p != null) {
            info.put("packageType", String.valueOf(p.packageType));
            info.put("remainingDays", PackageApi.daysLeft(u) + "天");
        }
        return Backend.ok(info);
    }

    /** ChangeDetailReponse.ChangeDetailInfo: page (from 1) of pageSize records, newest first. */
    static Object details(User u, Request r) {
        int page = Math.max(1, number(r.param("page"), 1));
        int size = Math.max(1, number(r.param("pageSize"), 10));
        List<Record> all = newestFirst(u.records);
        all.sort(Comparator.comparing((Record x) -> x.createTime).reversed());
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("list", all.subList(from, to));
        info.put("isEnd", to >= all.size());
        return Backend.ok(info);
    }

    /** money to the user's card bankCardId, at most the balance. */
    static Object withdraw(User u, Request r) {
        Card card = card(u, r.param("bankCardId"));
        if (card == null) return Backend.fail(FAIL, "请先绑定银行卡");
        BigDecimal money = amount(r.param("money"));
        if (money == null) return Backend.fail(FAIL, "请输入正确的提现金额");
        if (money.doubleValue() > u.balance) return Backend.fail(FAIL, "提现金额不能大于零钱余额");
        u.balance = round(u.balance - money.doubleValue());
        record(u, "提现到尾号" + card.bankCardNo.substring(Math.max(0, card.bankCardNo.length() - 4)), -money.doubleValue());
        return Backend.ok(null);
    }

    static Object addCard(User u, Request r) {
        Card card = new Card();
        card.realName = r.param("RealName");
        card.numberId = r.param("NumberId");
        card.bankCardNo = r.param("BankCardNo");
        card.phone = r.param("Phone");
        for (String field : new String[]{card.realName, card.numberId, card.bankCardNo, card.phone}) {
            if (field == null || field.trim().isEmpty()) return Backend.fail(FAIL, "请填写完整的银行卡信息");
        }
        card.id = NEXT_ID.getAndIncrement();
        u.cards.add(card);
        return Backend.ok(null);
    }

    /** creatPayOrder with payType TOP_UP: an unpaid order of payMoney, paid by WeChat (payment "1") or Alipay ("2"). */
    static Object createTopUpOrder(Backend b, User u, Request r) {
        BigDecimal money = amount(r.param("payMoney"));
        if (money == null) return Backend.fail(FAIL, "请输入正确的金额");
        String payment = r.param("payment");
        if (!"1".equals(payment) && !"2".equals(payment)) return Backend.fail(FAIL, "请选择充值方式");
        TopUp order = new TopUp();
        order.no = "T" + System.currentTimeMillis() + NEXT_ID.getAndIncrement();
        order.money = money.doubleValue();
        u.topUps.add(order);
        return Backend.ok(PayApi.payInfo(b, order.no));
    }

    /** queryPayResult of a top-up order: success once paid. */
    static Object topUpResult(User u, String payOrderNo) {
        for (TopUp order : u.topUps) {
            if (order.no.equals(payOrderNo)) return order.paid ? Backend.ok(null) : Backend.fail(FAIL, "未支付");
        }
        return Backend.fail(FAIL, "支付单不存在");
    }

    /**
     * The pay provider's notice that the order is paid: a top-up adds its money to the balance and
     * a record, once; a PayApi pay order applies what it pays for, once, leaving the balance. False
     * when no unpaid order has that number.
     */
    public static boolean paid(Backend b, String payOrderNo) {
        PayApi.PayOrder pay = b.payOrders.get(String.valueOf(payOrderNo));
        if (pay != null) {
            synchronized (pay.user) {
                if (pay.isPaid) return false;
                pay.paid(pay.user, false);
                return true;
            }
        }
        for (User u : b.users.values()) {
            for (TopUp order : u.topUps) {
                if (order.no.equals(payOrderNo) && !order.paid) {
                    order.paid = true;
                    u.balance = round(u.balance + order.money);
                    record(u, "零钱充值", order.money);
                    return true;
                }
            }
        }
        return false;
    }

    /** A wallet record of the signed amount, now. */
    static void record(User u, String title, double amount) {
        Record record = new Record();
        record.title = title;
        record.money = (amount < 0 ? "-" : "+") + PackageApi.money(Math.abs(amount));
        record.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        u.records.add(record);
    }

    private static Card card(User u, String id) {
        for (Card card : u.cards) {
            if (String.valueOf(card.id).equals(id)) return card;
        }
        return null;
    }

    /** Later additions first. */
    private static <T> List<T> newestFirst(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        Collections.reverse(copy);
        return copy;
    }

    /** A positive amount with at most two decimals, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal value = new BigDecimal(text.trim());
            return value.signum() > 0 && value.scale() <= 2 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A wallet record, as ChangeDetailReponse.ChangeDetail; seed.json's users hold the first ones. */
    static final class Record {
        String title;
        String money;
        String createTime;
    }

    /** A bound card; the list answers BankCardListResponse.Bank's fields (id, realName, bankCardNo). */
    static final class Card {
        int id;
        String realName;
        String bankCardNo;
        transient String numberId;
        transient String phone;
    }

    static final class TopUp {
        String no;
        double money;
        boolean paid;
    }
}
