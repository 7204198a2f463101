// Stand-in for the app's server (APIConst.mainUrl); part of ApiServer.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.*;

import static stubs.server.ApiServer.*;

/** Accounts, tokens, verification codes, profile, products and family relations. */
final class Accounts {
    static final class User {
        String userId, telphone = "", password = "", nickName = "", age = "", sex = "", email = "", address = "",
                height = "", bodyWeight = "", avatar = "avatar.png", birthDate = "", createTime = now(), channelLogin = "";
    }
    static final class Relation { int relationId; String ownerId, relatedId, relationName; }

    private final ApiServer s;
    private final SecureRandom rnd = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> userId
    private final Map<String, String[]> codes = new HashMap<>();         // phone/e-mail -> {code, expiry millis}
    private final List<JSONObject> products = new ArrayList<>();         // seed rows + "ownerId"
    final List<Relation> relations = new ArrayList<>();

    Accounts(ApiServer s) {
        this.s = s;
        for (Object o : s.seed.getJSONArray("products")) products.add((JSONObject) o);
    }

    void routes() {
        for (Object o : s.seed.getJSONArray("users")) {         // the account the login screen is prefilled with
            JSONObject x = (JSONObject) o;
            User u = new User();
            u.userId = s.nextId();
            u.telphone = x.getString("telphone");
            u.password = x.getString("password");
            u.nickName = x.getString("nickName");
            users.put(u.userId, u);
            s.shop.seedMessages(u.userId);
        }
        s.on("POST telcode", false, r -> sendCode(phone(r.need("telphone", "请输入手机号")), "验证码已发送"));
        s.on("POST email", false, r -> sendCode(email(r.need("email", "请输入邮箱")), "验证码已发送至邮箱"));
        s.on("POST register", false, this::register);
        s.on("POST login", false, this::login);
        s.on("PUT update-password", true, r -> {
            String pwd = password(r.p("password"));
            checkCode(r.user.telphone, r.p("code"));
            r.user.password = pwd;
            return new Out("操作成功", null);
        });
        s.on("PUT forget-password", false, this::forget);
        s.on("GET user", true, r -> userJson(r.user));
        s.on("PUT user", true, this::updateUser);
        s.on("PUT update-bind", true, this::updateBind);
        s.on("POST avatar", true, this::avatar);
        s.on("PUT wxbind", true, this::wxbind);
        s.on("GET user-qrcode", true, r -> obj("nickname", displayName(r.user), "avatarName", url(r.user.avatar),
                "qrcode", r.user.userId));
        s.on("GET product", true, this::product);
        s.on("PUT product-activation", true, this::activate);
        s.on("GET products", true, r -> page(products.stream().filter(p -> r.user.userId.equals(p.getString("ownerId")))
                .map(Accounts::productJson).toList(), r));
        s.on("DELETE product-clear", true, r -> {
            List<String> ids = r.ids("ids");
            int n = 0;
            for (JSONObject p : products)
                if (ids.contains(p.getString("productId")) && r.user.userId.equals(p.getString("ownerId"))) { p.remove("ownerId"); n++; }
            if (n == 0) throw fail("产品不存在");
            return new Out("操作成功", null);
        });
        s.on("POST relation", true, this::addRelation);
        s.on("DELETE relation", true, r -> {
            List<String> ids = r.ids("ids");
            if (ids.isEmpty()) throw fail("请先选择成员");
            if (!relations.removeIf(x -> x.ownerId.equals(r.user.userId) && ids.contains(String.valueOf(x.relationId))))
                throw fail("成员不存在");
            return new Out("操作成功", null);
        });
        s.on("GET relations", true, r -> page(relations.stream().filter(x -> x.ownerId.equals(r.user.userId))
                .map(this::relationJson).toList(), r));
    }

    User userByToken(String token) {
        String id = blank(token) ? null : tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    boolean mayView(User viewer, String userId) {
        return viewer.userId.equals(userId)
                || relations.stream().anyMatch(x -> x.ownerId.equals(viewer.userId) && x.relatedId.equals(userId));
    }

    static String displayName(User u) {
        return !u.nickName.isEmpty() ? u.nickName : u.telphone.length() >= 4 ? "用户" + u.telphone.substring(u.telphone.length() - 4) : "用户";
    }

    // ---- codes ----

    private static String phone(String p) {
        if (!p.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return p;
    }
    private static String email(String e) {
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式不正确");
        return e;
    }
    private static String password(String p) {
        if (blank(p)) throw fail("请输入密码");
        if (p.trim().length() < 6) throw fail("密码至少6位");
        return p.trim();
    }

    private Out sendCode(String target, String msg) {
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(target, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60_000)});
        // The code goes only to the server's standard output, where lastCode can also read it
        // back; nothing is sent to the phone or mailbox, though the reply says the code was sent.
        System.out.println("[code] " + target + " -> " + code);
        return new Out(msg, null);
    }

    String lastCode(String target) {
        String[] c = codes.get(target);
        return c == null ? null : c[0];
    }

    /** A code is good for 10 minutes and for one use. */
    private void checkCode(String target, String code) {
        if (blank(code)) throw fail("请输入验证码");
        String[] c = codes.get(target);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) throw fail("验证码已失效，请重新获取");
        if (!c[0].equals(code.trim())) throw fail("验证码错误");
        codes.remove(target);
    }

    // ---- accounts ----

    private User byPhone(String p) { return users.values().stream().filter(u -> u.telphone.equals(p)).findFirst().orElse(null); }
    private User byEmail(String e) { return users.values().stream().filter(u -> u.email.equalsIgnoreCase(e)).findFirst().orElse(null); }
    private User byOpenid(String o) { return users.values().stream().filter(u -> u.channelLogin.equals(o)).findFirst().orElse(null); }

    private Out register(Req r) {
        String phone = phone(r.need("telphone", "请输入手机号"));
        if (byPhone(phone) != null) throw fail("该手机号已注册");
        String pwd = password(r.p("password"));
        String openid = blank(r.p("channelLogin")) ? "" : r.p("channelLogin").trim();
        if (!openid.isEmpty() && byOpenid(openid) != null) throw fail("该微信已绑定其他账号");
        checkCode(phone, r.p("code"));
        User u = new User();
        u.userId = s.nextId();
        u.telphone = phone;
        u.password = pwd;
        u.channelLogin = openid;
        users.put(u.userId, u);
        s.shop.seedMessages(u.userId);
        return session(u, "注册成功");
    }

    private Out login(Req r) {
        String phone = r.p("telphone");
        User u;
        if (blank(phone) && !blank(r.p("channelLogin"))) {
            u = byOpenid(r.p("channelLogin").trim());
            if (u == null) throw new Fail("500", "该微信尚未绑定账号，请先注册");
        } else {
            if (blank(phone)) throw fail("请输入手机号");
            u = byPhone(phone.trim());
            if (r.p("code") != null) {
                if (u == null) throw fail("该手机号未注册");
                checkCode(u.telphone, r.p("code"));
            } else {
                if (blank(r.p("password"))) throw fail("请输入密码");
                if (u == null || !u.password.equals(r.p("password").trim())) throw fail("账号或密码错误");
            }
        }
        return session(u, "登录成功");
    }

    private Out session(User u, String msg) {
        byte[] b = new byte[24];
        rnd.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, u.userId);
        Out o = new Out(msg, userJson(u));
        o.extra.put("jwt", token);
        return o;
    }

    private Out forget(Req r) {
        User u;
        String target;
        if (!blank(r.p("email"))) {
            target = r.p("email").trim();
            u = byEmail(target);
            if (u == null) throw fail("该邮箱未绑定账号");
        } else {
            target = r.need("telphone", "请输入手机号").trim();
            u = byPhone(target);
            if (u == null) throw fail("该手机号未注册");
        }
        String pwd = password(r.p("password"));
        checkCode(target, r.p("code"));
        u.password = pwd;
        return new Out("操作成功", null);
    }

    static JSONObject userJson(User u) {
        return obj("userId", u.userId, "telphone", u.telphone, "roleName", "user", "nickName", u.nickName, "age", u.age,
                "sex", u.sex, "email", u.email, "address", u.address, "height", u.height, "bodyWeight", u.bodyWeight,
                "avatarName", url(u.avatar), "deviceType", "", "deviceToken", "", "ssoToken", "",
                "birthDate", u.birthDate, "createTime", u.createTime, "channelLogin", u.channelLogin);
    }

    private Object updateUser(Req r) {
        User u = r.user;
        String v;
        if ((v = r.p("nickName")) != null) u.nickName = v.trim();
        if ((v = r.p("age")) != null) u.age = v.trim();
        if ((v = r.p("sex")) != null) u.sex = v.trim();
        if ((v = r.p("address")) != null) u.address = v.trim();
        if ((v = r.p("height")) != null) u.height = v.trim();
        if ((v = r.p("bodyWeight")) != null) u.bodyWeight = v.trim();
        if ((v = r.p("birthDate")) != null) u.birthDate = v.trim();
        return new Out("操作成功", userJson(u));
    }

    private Out updateBind(Req r) {
        if (!blank(r.p("newEmail"))) {
            String e = email(r.p("newEmail").trim());
            User o = byEmail(e);
            if (o != null && o != r.user) throw fail("该邮箱已绑定其他账号");
            checkCode(e, r.p("code"));
            r.user.email = e;
        } else {
            String p = phone(r.need("newTelphone", "请输入新手机号"));
            User o = byPhone(p);
            if (o != null && o != r.user) throw fail("该手机号已被其他账号使用");
            checkCode(p, r.p("code"));
            r.user.telphone = p;
        }
        return new Out("操作成功", null);
    }

    private Out avatar(Req r) {
        if (r.pic == null || r.pic.length == 0) throw fail("请选择图片");
        String name = "avatar" + s.nextId() + ".jpg";
        s.files.put(name, r.pic);
        r.user.avatar = name;
        return new Out("上传成功", obj("avatarName", url(name)));
    }

    private Out wxbind(Req r) {
        String openid = r.need("channelLogin", "缺少微信授权信息");
        User o = byOpenid(openid);
        if (o != null && o != r.user) throw fail("该微信已绑定其他账号");
        r.user.channelLogin = openid;
        return new Out("绑定成功", null);
    }

    // ---- products ----

    static JSONObject productJson(JSONObject p) {
        return obj("productId", p.getString("productId"), "productNo", p.getString("productNo"),
                "productInfo", p.getString("productInfo"), "productType", p.getIntValue("productType"));
    }

    private Object product(Req r) {
        String no = r.need("productNo", "请输入产品型号").trim();
        JSONObject p = products.stream().filter(x -> x.getString("productNo").equalsIgnoreCase(no)).findFirst()
                .orElseThrow(() -> fail("产品不存在，请检查型号"));
        if (r.user.userId.equals(p.getString("ownerId"))) throw fail("您已添加该产品");
        if (p.getString("ownerId") != null) throw fail("该产品已被其他用户绑定");
        return productJson(p);
    }

    private Out activate(Req r) {
        String id = r.need("productId", "缺少产品编号");
        JSONObject p = products.stream().filter(x -> x.getString("productId").equals(id)).findFirst()
                .orElseThrow(() -> fail("产品不存在"));
        String owner = p.getString("ownerId");
        if (owner != null && !owner.equals(r.user.userId)) throw fail("该产品已被其他用户绑定");
        p.put("ownerId", r.user.userId);
        return new Out("添加成功", null);
    }

    // ---- relations ----

    private Out addRelation(Req r) {
        String name = r.need("relationName", "请输入关系");
        String id = r.need("relatedId", "二维码无效");
        if (!users.containsKey(id)) throw fail("用户不存在");
        if (id.equals(r.user.userId)) throw fail("不能添加自己");
        if (relations.stream().anyMatch(x -> x.ownerId.equals(r.user.userId) && x.relatedId.equals(id)))
            throw fail("该成员已添加");
        Relation x = new Relation();
        x.relationId = Integer.parseInt(s.nextId());
        x.ownerId = r.user.userId;
        x.relatedId = id;
        x.relationName = name;
        relations.add(x);
        return new Out("添加成功", null);
    }

    private JSONObject relationJson(Relation x) {
        User u = users.get(x.relatedId);
        return obj("relationId", x.relationId, "relationName", x.relationName, "relatedId", x.relatedId,
                "userBean", obj("avatarName", url(u.avatar), "sex", parseInt(u.sex, 0), "age", u.age),
                "dayData", s.monitor.lastNight(u.userId));
    }
}
