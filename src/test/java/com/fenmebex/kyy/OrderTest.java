/*
 * Tests of the shop's order flows: paying through WeChat, shipping addresses, the my-orders list,
 * an order's detail, cancelling, and reviewing. Setup goes straight to the server through call
 * (orders, buy, review, markOrderPaid) so each test reaches its state without the UI, and screens
 * opened with ShopTest.open are handed to ShopTest.destroyOpened after each test. Wechat plays
 * WeChat's side: it wraps the app's IWXAPI in a recording proxy and produces payment answers as
 * the intents WXPayEntryActivity receives. payStatus changes only through markOrderPaid; a
 * successful answer in the app leaves it at 0.
 */
package com.fenmebex.kyy;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.find.CommentListActivity;
import com.fenmebex.kyy.activity.find.GoodsDetailActivity;
import com.fenmebex.kyy.activity.mine.AddUserAddressActivity;
import com.fenmebex.kyy.activity.mine.MyOrderActivity;
import com.fenmebex.kyy.activity.mine.OrderCommentActivity;
import com.fenmebex.kyy.activity.mine.OrderConfirmActivity;
import com.fenmebex.kyy.activity.mine.OrderDetailActivity;
import com.fenmebex.kyy.activity.mine.SettingActivity;
import com.fenmebex.kyy.activity.mine.UserAddressListActivity;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.wxapi.WXPayEntryActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

import static com.fenmebex.kyy.ShopTest.addAddress;
import static com.fenmebex.kyy.ShopTest.jwt;
import static com.fenmebex.kyy.ShopTest.open;
import static com.fenmebex.kyy.ShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders of the shop: WeChat pay, addresses, my orders, an order's detail, and reviews. */
public class OrderTest extends ServerTestCase {

    /**
     * WeChat on the phone: it sees the PayReq the app hands to the real SDK, and answers as
     * WeChat does, with an intent to the app's pay entry built by the SDK's own channel.
     */
    static final class Wechat {
        /**
         * The last request the app sent through the proxy, null until then; tests wait on it to
         * know the app has asked to pay. Each sendReq argument is cast to PayReq.
         */
        PayReq sent;

        /**
         * The real SDK object is captured before MyApplication's field is replaced, and the proxy
         * passes every method, sendReq included, on to it by reflection, so the app sees the SDK
         * behave as before. Call this before the tap that pays, since only calls made through the
         * field after the swap are seen.
         */
        static Wechat install() {
            Wechat wechat = new Wechat();
            IWXAPI sdk = MyApplication.getInstance().api;
            MyApplication.getInstance().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                    new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                        if (method.getName().equals("sendReq")) {
                            wechat.sent = (PayReq) args[0];
                        }
                        return method.invoke(sdk, args);
                    });
            return wechat;
        }

        /** WeChat's answer to a payment; errCode 0 paid, -2 cancelled. */
        static Intent answer(int errCode) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = context().getPackageName();
            // The target is the app's own pay entry activity, named by the package plus
            // ".wxapi.WXPayEntryActivity".
            args.targetClassName = context().getPackageName() + ".wxapi.WXPayEntryActivity";
            args.content = "weixin://sendresp";
            args.bundle = bundle;
            args.launchMode = 0;
            Intent[] sent = new Intent[1];
            // The wrapped context reports WeChat's package name so the SDK's send builds the
            // intent as WeChat would, and its startActivity keeps that intent instead of starting
            // it; the one-element array lets the anonymous class hand it back. If send starts
            // nothing, null is returned.
            MMessageActV2.send(new ContextWrapper(context()) {
                @Override
                public String getPackageName() {
                    return "com.tencent.mm";
                }

                @Override
                public void startActivity(Intent intent) {
                    sent[0] = intent;
                }
            }, args);
            return sent[0];
        }

        /**
         * Building WXPayEntryActivity with the answer delivers the result; two seconds of
         * main-looper time let the toasts and finishing that tests check happen before the caller
         * asserts.
         */
        static void pays(int errCode) {
            Robolectric.buildActivity(WXPayEntryActivity.class, answer(errCode)).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @After
    public void destroyScreens() {
        ShopTest.destroyOpened();
    }

    /**
     * First page of up to 10 orders as raw records; tests read index 0 as the order just bought or
     * the only one.
     */
    static JSONArray orders() {
        return call("GET", "orders?pageNum=1&pageSize=10", jwt(), null).getJSONObject("rspdata").getJSONArray("records");
    }

    /**
     * num is sent as a string; the new order's id is read from rspdata.
     */
    private static String buy(String shipId, String commodityId, int num) {
        JSONObject body = new JSONObject();
        body.put("shipId", shipId);
        body.put("commodityId", commodityId);
        body.put("num", String.valueOf(num));
        return call("POST", "order-buy", jwt(), body).getJSONObject("rspdata").getString("orderId");
    }

    /**
     * Reviews only the first line of the order. The body is built by joining strings, so text must
     * hold no double quote or backslash; the server must answer code "200".
     */
    private static void review(String orderId, String text) {
        JSONArray lines = call("GET", "order?orderId=" + orderId, jwt(), null).getJSONObject("rspdata").getJSONArray("orderDetailBeans");
        JSONArray body = new JSONArray();
        body.add(JSON.parseObject("{\"detailId\":\"" + lines.getJSONObject(0).getString("detailId") + "\",\"detailAppraisal\":\"" + text + "\"}"));
        assertEquals("200", call("PUT", "order-detail", jwt(), body).getString("code"));
    }

    /**
     * Returns once the screen shows this order number, meaning the order has loaded.
     */
    private static OrderDetailActivity detail(String orderId) {
        Intent intent = new Intent(context(), OrderDetailActivity.class).putExtra("orderId", orderId);
        OrderDetailActivity detail = open(OrderDetailActivity.class, intent);
        waitFor(() -> text(detail, R.id.tv_order_num).equals(orderId));
        return detail;
    }

    // paying with WeChat
    @Test
    public void paysWithWechatAndTheOrderStaysUnpaidUntilBilled() {
        // check-order's reply, serialized, becomes the confirmation's "data" extra, and the
        // default address just made must appear. The request given to the SDK carries "Sign=WXPay"
        // and passes checkArgs. A cancel (-2) toasts failure and keeps the screen; success (0)
        // toasts and finishes it; payStatus is 0 before and after, since the app never marks the
        // order paid.
        logInNewUser();
        addAddress("李四", true);
        JSONArray line = JSON.parseArray("[{\"commodityId\":\"1\",\"num\":\"1\"}]");
        String data = JSON.toJSONString(call("POST", "check-order", jwt(), line));
        Intent intent = new Intent(context(), OrderConfirmActivity.class).putExtra("data", data);
        OrderConfirmActivity order = open(OrderConfirmActivity.class, intent);
        waitFor(() -> text(order, R.id.tv_address_name).equals("李四"));

        Wechat wechat = Wechat.install();
        click(order, R.id.rtv_submit);
        waitFor(() -> wechat.sent != null);
        assertEquals("Sign=WXPay", wechat.sent.packageValue);
        assertTrue(wechat.sent.checkArgs());
        assertEquals(0, orders().getJSONObject(0).getIntValue("payStatus"));

        Wechat.pays(-2);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
        Wechat.pays(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals(0, orders().getJSONObject(0).getIntValue("payStatus"));
    }

    // a closed confirmation no longer hears payment results
    @Test
    public void aClosedOrderConfirmationStopsListening() {
        // With no address saved, the empty-address card shows. Once the screen is destroyed, a
        // successful answer must produce no toast at all.
        logInNewUser();
        JSONArray line = JSON.parseArray("[{\"commodityId\":\"2\",\"num\":\"1\"}]");
        String data = JSON.toJSONString(call("POST", "check-order", jwt(), line));
        ActivityController<OrderConfirmActivity> screen = Robolectric.buildActivity(OrderConfirmActivity.class,
                new Intent(context(), OrderConfirmActivity.class).putExtra("data", data)).setup();
        waitFor(() -> screen.get().findViewById(R.id.cv_empty_address).getVisibility() == View.VISIBLE);
        screen.pause().stop().destroy();
        ShadowToast.reset();
        Wechat.pays(0);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // addresses
    @Test
    public void managesAddressesFromSettings() {
        // Each of the two addresses is added through the add screen; pause and resume make the
        // list reload.
        logInNewUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.rl_address);
        ActivityController<UserAddressListActivity> screen =
                Robolectric.buildActivity(UserAddressListActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        UserAddressListActivity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.rv_user_address);
        waitFor(() -> rows.getAdapter() != null);

        for (String name : new String[]{"张三", "李四"}) {
            click(list, R.id.r_img_1);
            AddUserAddressActivity add = open(AddUserAddressActivity.class, shadowOf(list).getNextStartedActivity());
            type(add, R.id.et_address_name, name);
            type(add, R.id.et_address_phone, "13900000001");
            type(add, R.id.et_address_prefix, "上海市 徐汇区");
            type(add, R.id.et_address_suffix, "漕溪北路 8 号");
            click(add, R.id.btn_address_save);
            waitFor(add::isFinishing);
        }
        screen.pause().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // the first address became the default
        assertEquals("张三", ((TextView) row(rows, 0).findViewById(R.id.tv_user_name)).getText().toString());

        // Making row 1 default puts that address first in the server's list and clears the flag on
        // the other; after that reorder, the address edited from row 0 is found at row 1.
        row(rows, 1).findViewById(R.id.rl_default_address).performClick();
        waitForToast("操作成功");
        JSONArray ships = call("GET", "ships?pageNum=1&pageSize=10", jwt(), null).getJSONObject("rspdata").getJSONArray("records");
        assertEquals("李四", ships.getJSONObject(0).getString("buyNickname"));
        assertEquals(0, ships.getJSONObject(1).getIntValue("isDefault"));

        row(rows, 0).findViewById(R.id.rtv_edit).performClick();
        AddUserAddressActivity edit = open(AddUserAddressActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("张三", text(edit, R.id.et_address_name));
        type(edit, R.id.et_address_name, "张三丰");
        click(edit, R.id.btn_address_save);
        waitFor(edit::isFinishing);
        screen.pause().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 2
                && ((TextView) row(rows, 1).findViewById(R.id.tv_user_name)).getText().toString().equals("张三丰"));

        ShadowToast.reset();
        // Deleting goes through the confirm dialog; the row leaves the adapter and the server's
        // total drops to 1.
        row(rows, 1).findViewById(R.id.rtv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, call("GET", "ships?pageNum=1&pageSize=10", jwt(), null).getJSONObject("rspdata").getIntValue("total"));
    }

    // addresses: a reload or load-more that fails (network down) ends its spinner and keeps the page
    @Test
    public void aFailedAddressLoadEndsItsSpinner() {
        logInNewUser();
        addAddress("王五", true);
        UserAddressListActivity list = open(UserAddressListActivity.class, new Intent(context(), UserAddressListActivity.class));
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_user_address)).getAdapter().getItemCount() == 1);
        RefreshLayout layout = list.findViewById(R.id.refreshLayout);
        // Both gestures run without a network; page must stay at 1, so a failed load-more does not
        // advance it.
        refreshAndLoadMoreOffline(layout);
        assertEquals(1, list.page);
    }

    // addresses: the next page is added to the list in place
    @Test
    public void loadingMoreKeepsTheAddressList() {
        logInNewUser();
        addAddress("王五", true);
        UserAddressListActivity list = open(UserAddressListActivity.class, new Intent(context(), UserAddressListActivity.class));
        RecyclerView rows = list.findViewById(R.id.rv_user_address);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        RecyclerView.Adapter<?> first = rows.getAdapter();
        RefreshLayout layout = list.findViewById(R.id.refreshLayout);
        // Page moves to 2 after the load-more, and assertSame shows the adapter was kept rather
        // than replaced.
        layout.autoLoadMore();
        waitFor(() -> list.page == 2 && layout.getState() == RefreshState.None);
        assertSame(first, rows.getAdapter());
    }

    // my orders; a reviewed row offers nothing, even in a recycled row
    @Test
    public void listsMyOrdersByState() {
        logInNewUser();
        String ship = addAddress("王五", true).getString("shipId");
        // Bought as reviewed, paid, unpaid, they are listed in reverse: unpaid, paid, reviewed.
        String reviewed = buy(ship, "3", 1);
        String paid = buy(ship, "2", 1);
        String unpaid = buy(ship, "1", 1);
        server.markOrderPaid(reviewed);
        server.markOrderPaid(paid);
        review(reviewed, "很好");

        MainActivity main = ShopTest.launchMain();
        click(main, R.id.rb_main_menu_mine);
        click(main, R.id.rl_user_order);
        MyOrderActivity mine = open(MyOrderActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView rows = mine.findViewById(R.id.rv_order_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);

        // Columns: order id, status text, first button label. The second button, "查看订单", is hidden
        // only on the unpaid row, and each order has one goods line.
        String[][] expected = {{unpaid, "未支付", "查看订单"}, {paid, "未发货", "发表评价"}, {reviewed, "未发货", "已评价"}};
        for (int i = 0; i < 3; i++) {
            View item = row(rows, i);
            assertEquals("订单号：" + expected[i][0], ((TextView) item.findViewById(R.id.tv_order_num)).getText().toString());
            assertEquals(expected[i][1], ((TextView) item.findViewById(R.id.tv_order_status)).getText().toString());
            assertEquals(expected[i][2], ((TextView) item.findViewById(R.id.rtv_rightBtn1)).getText().toString());
            assertEquals("查看订单", ((TextView) item.findViewById(R.id.rtv_rightBtn2)).getText().toString());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, item.findViewById(R.id.rtv_rightBtn2).getVisibility());
            assertEquals(1, ((LinearLayout) item.findViewById(R.id.ll_goods_list)).getChildCount());
        }
        // The paid row's first button opens the review screen for that order; the reviewed row's
        // second button opens the reviewed order.
        row(rows, 1).findViewById(R.id.rtv_rightBtn1).performClick();
        Intent comment = shadowOf(mine).getNextStartedActivity();
        assertEquals(OrderCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(paid, comment.getStringExtra("orderId"));
        row(rows, 2).findViewById(R.id.rtv_rightBtn2).performClick();
        assertEquals(reviewed, shadowOf(mine).getNextStartedActivity().getStringExtra("orderId"));

        // Binds position 2 (the reviewed order) into the holder showing position 1 (paid); its
        // first button must then start nothing, so no listener from the earlier binding survives.
        RecyclerView.ViewHolder recycled = rows.findViewHolderForAdapterPosition(1);
        rows.getAdapter().bindViewHolder(recycled, 2);
        recycled.itemView.findViewById(R.id.rtv_rightBtn1).performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    // my orders: a reload or load-more that fails (network down) ends its spinner and keeps the page
    @Test
    public void aFailedOrderLoadEndsItsSpinner() {
        logInNewUser();
        String ship = addAddress("王五", true).getString("shipId");
        // Ten orders fill the 10-row first page exactly, so a load-more is possible; after the
        // offline attempts page must still be 1.
        for (int i = 0; i < 10; i++) {
            buy(ship, "1", 1);
        }
        MyOrderActivity mine = open(MyOrderActivity.class, new Intent(context(), MyOrderActivity.class));
        waitFor(() -> ((RecyclerView) mine.findViewById(R.id.rv_order_list)).getAdapter().getItemCount() == 10);
        RefreshLayout layout = mine.findViewById(R.id.refreshLayout);
        refreshAndLoadMoreOffline(layout);
        assertEquals(1, mine.page);
    }

    // my orders: the next page is added to the list in place
    @Test
    public void loadingMoreKeepsTheOrderList() {
        logInNewUser();
        String ship = addAddress("王五", true).getString("shipId");
        // Eleven orders: the first page shows 10, and a load-more must add the eleventh to the
        // same adapter.
        for (int i = 0; i < 11; i++) {
            buy(ship, "1", 1);
        }
        MyOrderActivity mine = open(MyOrderActivity.class, new Intent(context(), MyOrderActivity.class));
        RecyclerView rows = mine.findViewById(R.id.rv_order_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<?> first = rows.getAdapter();
        RefreshLayout layout = mine.findViewById(R.id.refreshLayout);
        layout.autoLoadMore();
        waitFor(() -> rows.getAdapter().getItemCount() == 11 && layout.getState() == RefreshState.None);
        assertSame(first, rows.getAdapter());
    }

    // paying from the order's detail: the detail hears the result and shows the paid order
    @Test
    public void paysAnOrderFromItsDetail() {
        logInNewUser();
        // Two of product 4 form one order line, hence "共1件": lines are counted, not quantity. The
        // total is orderPrice after "￥", and the bottom bar shows while unpaid.
        String orderId = buy(addAddress("王五", true).getString("shipId"), "4", 2);
        OrderDetailActivity detail = detail(orderId);
        assertEquals("未支付", text(detail, R.id.tv_order_state));
        assertEquals("王五", text(detail, R.id.tv_user_name));
        assertEquals("共1件", text(detail, R.id.tv_order_allnum));
        assertEquals("￥" + orders().getJSONObject(0).getString("orderPrice"), text(detail, R.id.tv_total));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bottom_view).getVisibility());

        Wechat wechat = Wechat.install();
        click(detail, R.id.rtv_pay);
        waitFor(() -> wechat.sent != null);
        // The server marks the order paid before the answer arrives, so the detail, on hearing
        // success, shows it unshipped with the bottom bar hidden.
        server.markOrderPaid(orderId);
        Wechat.pays(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(detail, R.id.tv_order_state).equals("未发货"));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bottom_view).getVisibility());
    }

    // cancelling an order
    @Test
    public void cancelsAnUnpaidOrder() {
        logInNewUser();
        String orderId = buy(addAddress("王五", true).getString("shipId"), "5", 1);
        OrderDetailActivity detail = detail(orderId);
        // Cancel asks for confirmation; then the screen finishes and this user has no orders left
        // on the server.
        click(detail, R.id.rtv_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        assertTrue(detail.isFinishing());
        assertTrue(orders().isEmpty());
    }

    // the review of a paid order shows among the product's reviews
    @Test
    public void reviewsPaidGoodsAndTheReviewIsShownOnTheProduct() {
        // The phone number from logInNewUser makes the review text unique, so the row found among
        // product 7's reviews is this test's. r_title_1 submits; the server then reports an
        // appraisal time on the line, and the product's review list shows the text with a
        // non-empty user name.
        String phone = logInNewUser();
        String orderId = buy(addAddress("王五", true).getString("shipId"), "7", 1);
        server.markOrderPaid(orderId);
        OrderCommentActivity comment = open(OrderCommentActivity.class, new Intent(context(), OrderCommentActivity.class).putExtra("orderId", orderId));
        LinearLayout lines = comment.findViewById(R.id.ll_goods_list);
        waitFor(() -> lines.getChildCount() == 1);
        EditText box = find(lines, EditText.class);
        box.setText("睡得很香 " + phone);
        click(comment, R.id.r_title_1);
        waitForToast("评价成功");
        assertTrue(comment.isFinishing());
        assertTrue(orders().getJSONObject(0).getJSONArray("orderDetailBeans").getJSONObject(0).getString("appraisalTime") != null);

        GoodsDetailActivity product = ShopTest.product("7");
        click(product, R.id.rl_goods_comment);
        CommentListActivity reviews = open(CommentListActivity.class, shadowOf(product).getNextStartedActivity());
        RecyclerView rows = reviews.findViewById(R.id.rv_comment_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        View first = row(rows, 0);
        assertEquals("睡得很香 " + phone, ((TextView) first.findViewById(R.id.tv_comment_detail)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_user_name)).getText().length() > 0);
    }

    /**
     * Depth-first, testing the view itself before its children; returns the first view of the
     * type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
