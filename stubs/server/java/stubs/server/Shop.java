// Stand-in for the app's server (APIConst.mainUrl); part of ApiServer.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

import static stubs.server.ApiServer.*;

/** Catalogue, articles, cart, orders, payment, addresses and messages. */
final class Shop {
    static final class Cart { String cartId, userId, commodityId; int sum; }
    static final class Ship { String shipId, userId, buyNickname, buyTel, addrPrefix, addrSuffix; int isDefault; }
    static final class Line { String detailId, commodityId, appraisal, appraisalTime; JSONObject commodity; int sum; }
    static final class Order {
        String orderId, userId, buyNickname, buyTel, shippingAddress;
        int payStatus, shipStatus; double orderPrice; final List<Line> lines = new ArrayList<>();
    }
    static final class Msg { String msgId, userId, title, content, createTime = now(); int read; }

    private final ApiServer s;
    private final Map<String, JSONObject> commodities = new LinkedHashMap<>();
    private final List<Cart> carts = new ArrayList<>();
    private final List<Ship> ships = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();

    Shop(ApiServer s) {
        this.s = s;
        for (Object o : s.seed.getJSONArray("commodities")) {
            JSONObject c = (JSONObject) o;
            commodities.put(c.getString("commodityId"), c);
        }
    }

    void routes() {
        s.on("GET commoditys", false, r -> page(commodities.values().stream().map(Shop::com).toList(), r));
        s.on("GET commodity", false, r -> com(commodity(r.p("commodityId"))));
        s.on("GET commodity-pics", false, r -> {
            JSONObject c = commodity(r.p("commodityId"));
            List<JSONObject> pics = new ArrayList<>();
            for (Object p : c.getJSONArray("pics")) pics.add(obj("picName", url((String) p)));
            return page(pics, r);
        });
        s.on("GET popular-commoditys", false, r -> page(commodities.values().stream()
                .filter(c -> c.getBooleanValue("popular")).map(Shop::com).toList(), r));
        s.on("GET carousels", false, r -> page(seedList("carousels").stream()
                .filter(c -> c.getString("carouselName").equals(r.p("carouselName")))
                .map(c -> obj("carouselId", c.getString("carouselId"))).toList(), r));
        s.on("GET carousel-pics", false, r -> {
            JSONObject c = seedList("carousels").stream().filter(x -> x.getString("carouselId").equals(r.p("carouselId")))
                    .findFirst().orElseThrow(() -> fail("轮播不存在"));
            List<JSONObject> pics = new ArrayList<>();
            for (Object p : c.getJSONArray("pics")) pics.add(obj("picName", url((String) p)));
            return page(pics, r);
        });
        s.on("GET share", false, r -> {
            JSONObject c = commodity(r.p("commodityId"));
            return obj("title", c.getString("commodityName"), "url", BASE.get() + "share-page?commodityId=" + c.getString("commodityId"),
                    "context", c.getString("commodityName") + " 仅需￥" + money(c.getDoubleValue("realPrice")) + "，" + c.getString("commodityDes"));
        });
        s.on("GET article-types", false, r -> page(seedList("articleTypes").stream().map(t -> obj("typeId", t.getString("typeId"),
                "typeName", t.getString("typeName"), "typeCover", url(t.getString("typeCover")))).toList(), r));
        s.on("GET articles", false, r -> page(seedList("articles").stream()
                .filter(a -> a.getString("typeId").equals(r.p("typeId"))).map(a -> article(a, false)).toList(), r));
        s.on("GET article", false, r -> article(seedList("articles").stream().filter(a -> a.getString("articleId").equals(r.p("articleId")))
                .findFirst().orElseThrow(() -> fail("文章不存在")), true));
        s.on("GET order-details", false, r -> {
            commodity(r.p("commodityId"));
            List<Object[]> rows = new ArrayList<>();
            for (Order o : orders) for (Line l : o.lines)
                if (l.commodityId.equals(r.p("commodityId")) && l.appraisalTime != null) rows.add(new Object[]{o, l});
            rows.sort((a, b) -> ((Line) b[1]).appraisalTime.compareTo(((Line) a[1]).appraisalTime));
            return page(rows.stream().map(x -> obj("nickName", Accounts.displayName(s.accounts.users.get(((Order) x[0]).userId)),
                    "detailAppraisal", ((Line) x[1]).appraisal, "createTime", ((Line) x[1]).appraisalTime)).toList(), r);
        });

        s.on("POST shopping-cart", true, this::addCart);
        s.on("GET shopping-carts", true, r -> page(carts.stream().filter(c -> c.userId.equals(r.user.userId))
                .sorted((a, b) -> Long.compare(Long.parseLong(b.cartId), Long.parseLong(a.cartId))).map(this::cartJson).toList(), r));
        s.on("PUT shopping-cart", true, r -> {
            Cart c = myCart(r, r.need("cartId", "缺少购物车编号"));
            int n = parseInt(r.p("commoditySum"), 0);
            if (n < 1) throw fail("数量不能少于1");
            if (n > commodity(c.commodityId).getIntValue("commodityStock")) throw fail("库存不足");
            c.sum = n;
            return null;
        });
        s.on("DELETE shopping-cart", true, r -> {
            List<String> ids = r.ids("ids");
            if (!carts.removeIf(c -> c.userId.equals(r.user.userId) && ids.contains(c.cartId))) throw fail("请先选择商品");
            return new Out("操作成功", null);
        });
        s.on("POST check-order", true, r -> {
            List<JSONObject> items = r.array();
            if (items.isEmpty()) throw fail("请先选择商品");
            JSONArray lines = new JSONArray();
            double total = 0;
            for (JSONObject it : items) {
                JSONObject c = commodity(it.getString("commodityId"));
                int n = quantity(c, it.getString("num"));
                lines.add(obj("commodity", com(c), "num", n));
                total += (c.getDoubleValue("realPrice") + c.getDoubleValue("commodityFreight")) * n;
            }
            return obj("totalPrice", round(total), "order", lines);
        });
        s.on("POST order-buy", true, r -> {
            Ship ship = myShip(r, r.need("shipId", "请选择收货地址"));
            JSONObject c = commodity(r.p("commodityId"));
            Order o = newOrder(r.user.userId, ship);
            addLine(o, c, quantity(c, r.p("num")));
            return obj("orderId", o.orderId);
        });
        s.on("POST order", true, r -> {
            Ship ship = myShip(r, r.need("shipId", "请选择收货地址"));
            List<String> ids = r.ids("cartIds");
            List<Cart> rows = carts.stream().filter(c -> c.userId.equals(r.user.userId) && ids.contains(c.cartId)).toList();
            if (rows.isEmpty() || rows.size() != new HashSet<>(ids).size()) throw fail("购物车商品不存在");
            for (Cart c : rows) quantity(commodity(c.commodityId), String.valueOf(c.sum));
            Order o = newOrder(r.user.userId, ship);
            for (Cart c : rows) addLine(o, commodity(c.commodityId), c.sum);
            carts.removeAll(rows);
            return obj("orderId", o.orderId);
        });
        s.on("GET orders", true, r -> page(orders.stream().filter(o -> o.userId.equals(r.user.userId))
                .sorted((a, b) -> Long.compare(Long.parseLong(b.orderId), Long.parseLong(a.orderId))).map(this::orderJson).toList(), r));
        s.on("GET order", true, r -> orderJson(myOrder(r, r.need("orderId", "缺少订单号"))));
        s.on("DELETE order", true, r -> {
            List<Order> mine = new ArrayList<>();
            for (String id : r.ids("ids")) mine.add(myOrder(r, id));
            if (mine.isEmpty()) throw fail("请选择订单");
            for (Order o : mine) if (o.payStatus != 0) throw fail("已支付的订单不能取消");
            for (Order o : mine) {
                for (Line l : o.lines) {
                    JSONObject c = commodities.get(l.commodityId);
                    c.put("commodityStock", c.getIntValue("commodityStock") + l.sum);
                }
                orders.remove(o);
            }
            return new Out("操作成功", null);
        });
        s.on("PUT order-detail", true, this::appraise);
        s.on("POST wxpay", true, r -> {
            Order o = myOrder(r, r.need("orderId", "缺少订单号"));
            if (o.payStatus != 0) throw fail("订单已支付");
            // Unlike WeChat Pay, where the prepay id comes back from the unified order API, this
            // stub builds the prepay id locally from the current second and the order id, and
            // signs it with a fixed app id, merchant id and key. The returned parameters have the
            // shape of an APP payment request but do not refer to any payment WeChat knows.
            // Nothing here changes the order, so payStatus stays 0 until markPaid is called.
            String appid = "wxkyy0000000000000", partner = "1900000109", nonce = UUID.randomUUID().toString().replace("-", "");
            String ts = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + ts + o.orderId;
            String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=kyy-stub-key").toUpperCase(Locale.ROOT);
            return obj("appid", appid, "partnerid", partner, "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "sign", sign);
        });

        s.on("GET ships", true, r -> page(ships.stream().filter(x -> x.userId.equals(r.user.userId))
                .sorted((a, b) -> b.isDefault - a.isDefault)
                .map(Shop::shipJson).toList(), r));
        s.on("POST ship", true, r -> {
            Ship x = new Ship();
            x.shipId = s.nextId();
            x.userId = r.user.userId;
            fillShip(x, r);
            if (ships.stream().noneMatch(y -> y.userId.equals(r.user.userId))) x.isDefault = 1;
            ships.add(x);
            makeDefault(x);
            return new Out("添加成功", obj("shipId", x.shipId));
        });
        s.on("PUT ship", true, r -> {
            Ship x = myShip(r, r.need("shipId", "缺少地址编号"));
            fillShip(x, r);
            makeDefault(x);
            return null;
        });
        s.on("DELETE ship", true, r -> {
            List<String> ids = r.ids("ids");
            if (!ships.removeIf(x -> x.userId.equals(r.user.userId) && ids.contains(x.shipId))) throw fail("地址不存在");
            return new Out("操作成功", null);
        });

        s.on("GET messages", true, r -> page(messages.stream().filter(m -> m.userId.equals(r.user.userId)
                        && String.valueOf(m.read).equals(r.p("readStatus")))
                .sorted((a, b) -> Long.compare(Long.parseLong(b.msgId), Long.parseLong(a.msgId))).map(Shop::msgJson).toList(), r));
        s.on("GET message", true, r -> {
            String id = r.need("messageId", "缺少消息编号");
            Msg m = messages.stream().filter(x -> x.msgId.equals(id) && x.userId.equals(r.user.userId)).findFirst()
                    .orElseThrow(() -> fail("消息不存在"));
            m.read = 1;
            return msgJson(m);
        });
    }

    // ---- catalogue ----

    private List<JSONObject> seedList(String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.seed.getJSONArray(key)) out.add((JSONObject) o);
        return out;
    }

    JSONObject commodityOrNull(String id) { return id == null ? null : commodities.get(id.trim()); }

    private JSONObject commodity(String id) {
        JSONObject c = commodityOrNull(id);
        if (c == null) throw fail(blank(id) ? "缺少商品编号" : "商品不存在");
        return c;
    }

    /** One commodity shape for every list: prices and freight as decimals, originalPrice as an integer. */
    static JSONObject com(JSONObject c) {
        return obj("commodityId", c.getString("commodityId"), "commodityName", c.getString("commodityName"),
                "typeName", c.getString("typeName"), "realPrice", c.getDoubleValue("realPrice"),
                "originalPrice", c.getIntValue("originalPrice"), "commodityFreight", c.getDoubleValue("commodityFreight"),
                "commodityStock", c.getIntValue("commodityStock"), "commoditySales", c.getIntValue("commoditySales"),
                "commodityColor", c.getString("commodityColor"), "standard", c.getString("standard"),
                "commodityCover", url(c.getString("commodityCover")), "longPicture", url(c.getString("longPicture")));
    }

    /** A list row, or (withContent) the whole article. */
    private static JSONObject article(JSONObject a, boolean withContent) {
        JSONObject o = obj("articleId", a.getString("articleId"), "articleTitle", a.getString("articleTitle"),
                "articleMintitle", a.getString("articleMintitle"), "articleCover", url(a.getString("articleCover")));
        if (withContent) o.putAll(obj("articleContent", a.getString("articleContent"), "createTime", a.getString("createTime")));
        return o;
    }

    private static int quantity(JSONObject c, String num) {
        int n = parseInt(num, 0);
        if (n < 1) throw fail("购买数量不能少于1");
        if (n > c.getIntValue("commodityStock")) throw fail(c.getString("commodityName") + " 库存不足");
        return n;
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }
    static String money(double v) { return String.format("%.2f", v); }

    // ---- cart ----

    private Out addCart(Req r) {
        JSONObject c = commodity(r.p("commodityId"));
        int n = parseInt(r.p("commoditySum"), 0);
        if (n < 1) throw fail("数量不能少于1");
        Cart row = carts.stream().filter(x -> x.userId.equals(r.user.userId) && x.commodityId.equals(c.getString("commodityId")))
                .findFirst().orElse(null);
        if ((row == null ? 0 : row.sum) + n > c.getIntValue("commodityStock")) throw fail("库存不足");
        if (row == null) {
            row = new Cart();
            row.cartId = s.nextId();
            row.userId = r.user.userId;
            row.commodityId = c.getString("commodityId");
            carts.add(row);
        }
        row.sum += n;
        return new Out("添加成功", null);
    }

    private Cart myCart(Req r, String id) {
        return carts.stream().filter(c -> c.cartId.equals(id) && c.userId.equals(r.user.userId)).findFirst()
                .orElseThrow(() -> fail("购物车商品不存在"));
    }

    private JSONObject cartJson(Cart c) {
        return obj("cartId", c.cartId, "commodityId", c.commodityId, "commoditySum", c.sum,
                "commodityBean", com(commodities.get(c.commodityId)));
    }

    // ---- orders ----

    private Order newOrder(String userId, Ship ship) {
        Order o = new Order();
        o.orderId = s.nextId();
        o.userId = userId;
        o.buyNickname = ship.buyNickname;
        o.buyTel = ship.buyTel;
        o.shippingAddress = ship.addrPrefix + " " + ship.addrSuffix;
        orders.add(o);
        return o;
    }

    /** Adds a line with a snapshot of the commodity and reserves the stock. */
    private void addLine(Order o, JSONObject c, int n) {
        Line l = new Line();
        l.detailId = s.nextId();
        l.commodityId = c.getString("commodityId");
        l.commodity = com(c);
        l.sum = n;
        o.lines.add(l);
        o.orderPrice = round(o.orderPrice + (c.getDoubleValue("realPrice") + c.getDoubleValue("commodityFreight")) * n);
        c.put("commodityStock", c.getIntValue("commodityStock") - n);
    }

    private Order myOrder(Req r, String id) {
        return orders.stream().filter(o -> o.orderId.equals(id.trim()) && o.userId.equals(r.user.userId)).findFirst()
                .orElseThrow(() -> fail("订单不存在"));
    }

    private JSONObject orderJson(Order o) {
        JSONArray lines = new JSONArray();
        for (Line l : o.lines)
            lines.add(obj("detailId", l.detailId, "sum", l.sum, "appraisalTime", l.appraisalTime, "commodityBean", l.commodity));
        return obj("orderId", o.orderId, "payStatus", o.payStatus, "shipStatus", o.shipStatus, "orderPrice", o.orderPrice,
                "buyNickname", o.buyNickname, "buyTel", o.buyTel, "shippingAddress", o.shippingAddress, "orderDetailBeans", lines);
    }

    private Out appraise(Req r) {
        int n = 0;
        for (JSONObject it : r.array()) {
            String id = it.getString("detailId"), text = it.getString("detailAppraisal");
            Order o = orders.stream().filter(x -> x.userId.equals(r.user.userId) && x.lines.stream().anyMatch(l -> l.detailId.equals(id)))
                    .findFirst().orElseThrow(() -> fail("订单商品不存在"));
            if (o.payStatus != 1) throw fail("订单未支付，不能评价");
            if (blank(text)) continue;
            for (Line l : o.lines) if (l.detailId.equals(id)) { l.appraisal = text.trim(); l.appraisalTime = now(); n++; }
        }
        if (n == 0) throw fail("请输入评价内容");
        return new Out("评价成功", null);
    }

    /** Test hook (ApiServer.markOrderPaid): payment done, sales counted. */
    void markPaid(String orderId) {
        Order o = orders.stream().filter(x -> x.orderId.equals(orderId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no order " + orderId));
        if (o.payStatus == 1) return;
        o.payStatus = 1;
        for (Line l : o.lines) {
            JSONObject c = commodities.get(l.commodityId);
            c.put("commoditySales", c.getIntValue("commoditySales") + l.sum);
        }
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- addresses ----

    private Ship myShip(Req r, String id) {
        return ships.stream().filter(x -> x.shipId.equals(id.trim()) && x.userId.equals(r.user.userId)).findFirst()
                .orElseThrow(() -> fail("收货地址不存在"));
    }

    private static void fillShip(Ship x, Req r) {
        x.buyNickname = r.need("buyNickname", "请输入收货人");
        x.buyTel = r.need("buyTel", "请输入联系电话");
        x.addrPrefix = r.need("addrPrefix", "请选择所在地区");
        x.addrSuffix = r.need("addrSuffix", "请输入详细地址");
        if (r.p("isDefault") != null) x.isDefault = parseInt(r.p("isDefault"), 0) == 1 ? 1 : 0;
    }

    private void makeDefault(Ship x) {
        if (x.isDefault == 1) for (Ship y : ships) if (y != x && y.userId.equals(x.userId)) y.isDefault = 0;
    }

    static JSONObject shipJson(Ship x) {
        return obj("shipId", x.shipId, "buyNickname", x.buyNickname, "buyTel", x.buyTel,
                "addrPrefix", x.addrPrefix, "addrSuffix", x.addrSuffix, "isDefault", x.isDefault);
    }

    // ---- messages ----

    /** Copies the seed's message template to a new user (first template message = newest). */
    void seedMessages(String userId) {
        List<JSONObject> template = seedList("messages");
        Collections.reverse(template);
        for (JSONObject t : template) {
            Msg m = new Msg();
            m.msgId = s.nextId();
            m.userId = userId;
            m.title = t.getString("msgTitle");
            m.content = t.getString("msgContent");
            m.read = t.getIntValue("readStatus");
            messages.add(m);
        }
    }

    static JSONObject msgJson(Msg m) {
        return obj("msgId", m.msgId, "msgTitle", m.title, "msgContent", m.content, "createTime", m.createTime);
    }
}
