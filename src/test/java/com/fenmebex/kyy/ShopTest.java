/*
 * Drives the Find-tab shop, product, cart, checkout and article screens through Robolectric
 * against the test server. Screens opened with open are recorded in one static list and torn down
 * after every test, while launchMain builds the main screen and drains the start requests it
 * queues on its own. Helpers post addresses, read the cart and add cart lines straight over HTTP
 * with the session token that logInNewUser stored, so a test can seed server state, act on a
 * screen, and then check both the views and the server. Several tests cut the network with
 * goOffline to check that refresh and load-more spinners end.
 */
package com.fenmebex.kyy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.find.CommentListActivity;
import com.fenmebex.kyy.activity.find.GoodsDetailActivity;
import com.fenmebex.kyy.activity.find.RecommendDetailActivity;
import com.fenmebex.kyy.activity.find.RecommendListActivity;
import com.fenmebex.kyy.activity.find.RecommendViewFragment;
import com.fenmebex.kyy.activity.find.ShoppingMallViewFragment;
import com.fenmebex.kyy.activity.mine.OrderConfirmActivity;
import com.fenmebex.kyy.activity.mine.ShopCartActivity;
import com.fenmebex.kyy.activity.mine.UserAddressListActivity;
import com.fenmebex.kyy.activity.sleep.AssistViewFragment;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.util.HeaderGridView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop of the Find tab: catalogue, product, share, cart and checkout; and the articles. */
public class ShopTest extends ServerTestCase {

    /**
     * Static because open is static; destroyOpened empties it after each test, so no controller
     * carries over into the next test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen; after the test it is destroyed, as a closed screen is. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible, so its views are laid
        // out and its first server request has been sent before the test touches it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    @After
    public void destroyScreens() {
        destroyOpened();
    }

    static void destroyOpened() {
        for (ActivityController<?> screen : opened) {
            // Pause, stop and destroy in that order, as the activity lifecycle requires from the
            // resumed state that setup left.
            screen.pause().stop().destroy();
        }
        // Clearing keeps a later test from driving these finished controllers through the
        // lifecycle again.
        opened.clear();
    }

    /** The main screen, launched with the authorization accepted; what it opens on its own is passed by. */
    static MainActivity launchMain() {
        // commit() writes synchronously, so the value under the "splash" key is stored before
        // MainActivity reads preferences during setup.
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        // This controller is not added to opened, so destroyOpened never tears it down.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so the empty loop pops every start
        // request queued during setup; afterwards a test's own getNextStartedActivity sees only
        // what its clicks started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request
        }
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return (T) child;
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int bannerPages(Banner banner) {
        // The banner's first child is taken to be its ViewPager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // A pager with no adapter yet counts as zero pages, so waitFor conditions can poll it
        // before the banner data arrives.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** The row views of a list, laid out at a phone's size. */
    static View row(RecyclerView list, int position) {
        // A fixed 1080 by 20000 layout pass makes the RecyclerView bind holders for every row of a
        // short list; without it findViewHolderForAdapterPosition returns null and reading
        // itemView throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String jwt() {
        // Null before any login; call then sends an empty jwt header.
        return UserInfo.sharedUserInfo().user_jwt;
    }

    /**
     * Posts a shipping address for the logged-in user and returns the server's rspdata; isDefault
     * goes as the string "1" or "0".
     */
    static JSONObject addAddress(String name, boolean isDefault) {
        JSONObject ship = new JSONObject();
        ship.put("buyNickname", name);
        ship.put("buyTel", "13800000000");
        ship.put("addrPrefix", "浙江省 杭州市");
        ship.put("addrSuffix", "文一路 1 号");
        ship.put("isDefault", isDefault ? "1" : "0");
        return call("POST", "ship", jwt(), ship).getJSONObject("rspdata");
    }

    static JSONArray cart() {
        // Only the first page of up to ten lines is read, and each call is a fresh request, so a
        // condition calling cart() twice compares two separate replies.
        return call("GET", "shopping-carts?pageNum=1&pageSize=10", jwt(), null).getJSONObject("rspdata").getJSONArray("records");
    }

    static GoodsDetailActivity product(String commodityId) {
        Intent intent = new Intent(context(), GoodsDetailActivity.class).putExtra("commodityId", commodityId);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
        // Waiting for title text means the product reply has been shown, not just that the screen
        // opened.
        waitFor(() -> text(detail, R.id.tv_goods_title).length() > 0);
        return detail;
    }

    // the shop
    @Test
    public void browsesTheShopFromTheFindTab() {
        MainActivity main = launchMain();
        click(main, R.id.rb_main_menu_find);
        ShoppingMallViewFragment shop = fragment(main, ShoppingMallViewFragment.class);
        HeaderGridView grid = shop.getView().findViewById(R.id.gv_find_shoppingmall);
        Banner banner = shop.getView().findViewById(R.id.shopping_mall_banner);
        // Ten grid cells and three banner pages are the counts the server's data gives for the
        // first load.
        waitFor(() -> grid.getOriginalAdapter().getCount() == 10 && bannerPages(banner) == 3);

        // The page counter is advanced by hand before refresh, so refresh asks for the next page;
        // the grid then holds twelve cells, the first ten plus two.
        shop.page++;
        shop.refresh();
        waitFor(() -> grid.getOriginalAdapter().getCount() == 12);

        // Cell 11, the last one, is built straight from the adapter without layout; its click must
        // start the product screen with the commodity id held at index 11 of the fragment's list.
        View cell = grid.getOriginalAdapter().getView(11, null, grid);
        cell.findViewById(R.id.ll_goods_item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(shop.shoppingMallData.get(11).getCommodityId(), open.getStringExtra("commodityId"));

        // the hot goods tiles of the assisted-sleep page
        click(main, R.id.rb_main_menu_sleep);
        // The first tile row inside ll_hot_goods is taken, and its first child clicked.
        LinearLayout hot = fragment(main, AssistViewFragment.class).getView().findViewById(R.id.ll_hot_goods);
        waitFor(() -> hot.getChildCount() > 0);
        ((ViewGroup) hot.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // a product
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsAProductWithItsPicturesAndSkuPanel() {
        // The titles, prices, freight text and sku text below follow the server's fixed data for
        // product "1", which has two banner pictures.
        GoodsDetailActivity detail = product("1");
        waitFor(() -> bannerPages(detail.findViewById(R.id.top_banner)) == 2);
        assertEquals("智能监测床垫 M1", text(detail, R.id.tv_goods_title));
        assertEquals("￥2999.0", text(detail, R.id.tv_goods_price));
        assertEquals("￥3999", text(detail, R.id.tv_origin_price));
        assertEquals("运费：免运费", text(detail, R.id.tv_freight));
        assertTrue(text(detail, R.id.tv_last_num).startsWith("剩余："));
        assertEquals("米白;1.8m×2.0m;床垫", text(detail, R.id.tv_goods_sku_info));
        // the long picture decodes when the view first draws (native graphics, as the start command)
        SubsamplingScaleImageView longPicture = detail.findViewById(R.id.iv_goods_detail_img);
        // A positive source width means the picture's size has been read; one draw onto an
        // offscreen 320 by 480 bitmap then lets isImageLoaded turn true.
        waitFor(() -> longPicture.getSWidth() > 0);
        longPicture.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        waitFor(longPicture::isImageLoaded);

        // The sku panel stays hidden until buy-now; add raises the count from 1 to 2, the first
        // reduce brings it back to 1, and the second is refused with the toast so the count stays
        // 1.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_sku_bg_view).getVisibility());
        click(detail, R.id.tv_buy_now);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_sku_bg_view).getVisibility());
        click(detail, R.id.tv_goods_sku_add);
        assertEquals("2", text(detail, R.id.tv_goods_sku_num));
        click(detail, R.id.tv_goods_sku_reduce);
        click(detail, R.id.tv_goods_sku_reduce);
        assertEquals("1", text(detail, R.id.tv_goods_sku_num));
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());

        // a product that is not there
        Intent missing = new Intent(context(), GoodsDetailActivity.class).putExtra("commodityId", "999");
        // For an unknown id only the toast is awaited, not the title that product() waits on.
        open(GoodsDetailActivity.class, missing);
        waitForToast("商品不存在");
    }

    // sharing a product
    @Test
    public void sharesAProductPage() throws Exception {
        GoodsDetailActivity detail = product("2");
        // Sharing is expected to end in a toast holding the fixed prefix, the title, a space and
        // then the page URL.
        click(detail, R.id.r_img_2);
        String shared = "分享: " + text(detail, R.id.tv_goods_title) + " ";
        // String.valueOf turns a missing toast (null) into "null", so startsWith can be polled
        // before any toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(shared));
        String url = ShadowToast.getTextOfLatestToast().substring(shared.length());
        // The URL is fetched with a plain GET, and the page must contain the product title.
        okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        assertTrue(page.body().string().contains(text(detail, R.id.tv_goods_title)));
    }

    // the cart button
    @Test
    public void addsToTheCartOnlyWhenLoggedIn() {
        GoodsDetailActivity detail = product("3");
        // Logged out, submitting from the sku panel gives the login toast, and the cart icon
        // r_img_1 starts nothing.
        click(detail, R.id.tv_add_to_shopcart);
        click(detail, R.id.tv_submit);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.r_img_1);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // The session is stored in UserInfo while the product screen stays open, so the same
        // screen acts as logged in.
        logInNewUser();
        // With the count at 2, two submits merge into one cart line of 4, checked on the server as
        // one record with commoditySum 4.
        click(detail, R.id.tv_goods_sku_add);
        click(detail, R.id.tv_submit);
        waitForToast("添加成功");
        click(detail, R.id.tv_submit);
        waitFor(() -> cart().size() == 1 && cart().getJSONObject(0).getIntValue("commoditySum") == 4);
        click(detail, R.id.r_img_1);
        assertEquals(ShopCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    private ShopCartActivity openCart() {
        // Each call launches a new main screen, goes to the Mine tab and opens the cart from
        // there; the started intent is reopened through open so the cart screen is destroyed after
        // the test.
        MainActivity main = launchMain();
        click(main, R.id.rb_main_menu_mine);
        click(main, R.id.rl_user_shop_cart);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), open.getComponent().getClassName());
        return open(ShopCartActivity.class, open);
    }

    private static void putInCart(String commodityId, int sum) {
        JSONObject body = new JSONObject();
        body.put("commodityId", commodityId);
        // The count goes as a string; any reply code other than "200" fails the test.
        body.put("commoditySum", String.valueOf(sum));
        assertEquals("200", call("POST", "shopping-cart", jwt(), body).getString("code"));
    }

    // the cart
    @Test
    public void managesTheCart() {
        logInNewUser();
        ShopCartActivity empty = openCart();
        RecyclerView list = empty.findViewById(R.id.rv_shop_cart);
        // With an empty cart the bottom bar is hidden, and submitting with nothing selected gives
        // the toast.
        waitFor(() -> list.getAdapter() != null && empty.findViewById(R.id.rl_bottom_view).getVisibility() == View.GONE);
        click(empty, R.id.rtv_submit);
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());

        // Lines are added after the first cart screen loaded, so a second cart screen is opened to
        // load both.
        putInCart("1", 1);
        putInCart("5", 2);
        ShopCartActivity shopCart = openCart();
        RecyclerView rows = shopCart.findViewById(R.id.rv_shop_cart);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, shopCart.findViewById(R.id.rl_bottom_view).getVisibility());
        // newest first: commodity 5 (x2), then commodity 1 (x1)
        double price5 = cart().getJSONObject(0).getJSONObject("commodityBean").getDoubleValue("realPrice")
                + cart().getJSONObject(0).getJSONObject("commodityBean").getDoubleValue("commodityFreight");
        // Selecting row 0 (commodity 5, count 2) makes the total twice its unit price plus
        // freight; a unit of 100.00 plus 10.00 would show 220.00.
        row(rows, 0).findViewById(R.id.iv_choose_img).performClick();
        assertEquals(String.format("总额：￥%.2f", price5 * 2), text(shopCart, R.id.tv_total));

        // Row 1 holds count 1, so reduce is refused with the toast; adding on row 0 takes it from
        // 2 to 3, the total becomes three units, and the server then reports commoditySum 3.
        row(rows, 1).findViewById(R.id.tv_reduce_btn).performClick();
        assertEquals("数量不能少于1", ShadowToast.getTextOfLatestToast());
        row(rows, 0).findViewById(R.id.tv_add_btn).performClick();
        waitFor(() -> String.format("总额：￥%.2f", price5 * 3).equals(text(shopCart, R.id.tv_total)));
        assertEquals(3, cart().getJSONObject(0).getIntValue("commoditySum"));

        // the reloaded row comes back unselected, and so does the total
        click(shopCart, R.id.rtv_delete);
        // Delete removes the selected row, leaving one; the reloaded row is unselected, so the
        // total shows 0.00 until choose-all selects it for the second delete.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("总额：￥0.00", text(shopCart, R.id.tv_total));
        click(shopCart, R.id.rl_choose_all);
        click(shopCart, R.id.rtv_delete);
        // The cart must be empty on the server and the bottom bar hidden again.
        waitFor(() -> cart().isEmpty() && shopCart.findViewById(R.id.rl_bottom_view).getVisibility() == View.GONE);
    }

    // the cart: a reload or load-more that fails (network down) ends its spinner and keeps the page
    @Test
    public void aFailedCartLoadEndsItsSpinner() {
        logInNewUser();
        putInCart("1", 1);
        ShopCartActivity shopCart = openCart();
        waitFor(() -> ((RecyclerView) shopCart.findViewById(R.id.rv_shop_cart)).getAdapter().getItemCount() == 1);
        RefreshLayout layout = shopCart.findViewById(R.id.refreshLayout);
        refreshAndLoadMoreOffline(layout);
        // Page stays 1, so a failed load-more does not advance the page counter.
        assertEquals(1, shopCart.page);
    }

    // the cart: the next page is added to the list in place
    @Test
    public void loadingMoreKeepsTheCartList() {
        logInNewUser();
        putInCart("1", 1);
        ShopCartActivity shopCart = openCart();
        RecyclerView rows = shopCart.findViewById(R.id.rv_shop_cart);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        RecyclerView.Adapter<?> first = rows.getAdapter();
        RefreshLayout layout = shopCart.findViewById(R.id.refreshLayout);
        // Even with a single line, a load-more advances the page to 2; assertSame checks the
        // adapter object is kept, not replaced.
        layout.autoLoadMore();
        waitFor(() -> shopCart.page == 2 && layout.getState() == RefreshState.None);
        assertSame(first, rows.getAdapter());
    }

    // checking out from the cart; the address is preselected
    @Test
    public void checksOutFromTheCart() {
        logInNewUser();
        // Three addresses, only the middle one default; the order screen is expected to preselect
        // it.
        addAddress("张三", false);
        addAddress("李四", true);
        addAddress("王五", false);
        putInCart("2", 1);
        // Newest first, so row 0 is commodity 4 with count 2 and commodity 2 stays unselected.
        putInCart("4", 2);
        ShopCartActivity shopCart = openCart();
        RecyclerView rows = shopCart.findViewById(R.id.rv_shop_cart);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        row(rows, 0).findViewById(R.id.iv_choose_img).performClick();
        // The cart's total label and the order screen's differ only in their prefix, so the prefix
        // is swapped to compare them.
        String total = text(shopCart, R.id.tv_total).replace("总额：", "合计：");
        click(shopCart, R.id.rtv_submit);
        // The start of the confirm screen is awaited instead of read at once.
        Intent confirm = waitForStarted(shopCart);
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());

        OrderConfirmActivity order = open(OrderConfirmActivity.class, confirm);
        assertEquals(total, text(order, R.id.tv_total));
        waitFor(() -> text(order, R.id.tv_address_name).equals("李四"));
        // Only the selected line reaches the order screen.
        assertEquals(1, ((RecyclerView) order.findViewById(R.id.rv_order_confirm)).getAdapter().getItemCount());

        // The payment helper from OrderTest is installed before submitting; its sent field turning
        // non-null marks that the order was placed and payment begun.
        OrderTest.Wechat wechat = OrderTest.Wechat.install();
        click(order, R.id.rtv_submit);
        waitFor(() -> wechat.sent != null);
        JSONArray left = cart();
        // Only commodity 2, the unselected line, is left in the cart.
        assertEquals(1, left.size());
        assertEquals("2", left.getJSONObject(0).getString("commodityId"));
        JSONObject placed = OrderTest.orders().getJSONObject(0);
        // The newest order is unpaid (payStatus 0) and carries the default address, its two parts
        // joined by one space.
        assertEquals(0, placed.getIntValue("payStatus"));
        assertEquals("李四", placed.getString("buyNickname"));
        assertEquals("浙江省 杭州市 文一路 1 号", placed.getString("shippingAddress"));
    }

    // checking out from a product, with no address yet
    @Test
    public void checksOutFromAProductAfterPickingAnAddress() {
        logInNewUser();
        // Product 6 with the count raised to 2 and submitted from the buy-now panel opens the
        // confirm screen.
        GoodsDetailActivity detail = product("6");
        click(detail, R.id.tv_buy_now);
        click(detail, R.id.tv_goods_sku_add);
        click(detail, R.id.tv_submit);
        OrderConfirmActivity order = open(OrderConfirmActivity.class, waitForStarted(detail));
        // With no address saved the empty-address card shows, and submitting is refused with the
        // toast.
        waitFor(() -> order.findViewById(R.id.cv_empty_address).getVisibility() == View.VISIBLE);
        click(order, R.id.rtv_submit);
        assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());

        // The address is posted before the picker opens, so its list loads exactly one row.
        addAddress("赵六", false);
        click(order, R.id.cv_empty_address);
        Intent pick = shadowOf(order).getNextStartedActivity();
        // The picker is told which screen it serves through the signFrom extra.
        assertEquals("OrderConfirmActivity", pick.getStringExtra("signFrom"));
        UserAddressListActivity addresses = open(UserAddressListActivity.class, pick);
        RecyclerView rows = addresses.findViewById(R.id.rv_user_address);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.ll_address).performClick();
        assertTrue(addresses.isFinishing());
        // Separately built Robolectric screens do not pass results to each other, so the picker's
        // result code and intent are handed to the order screen by hand.
        shadowOf(order).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("赵六", text(order, R.id.tv_address_name));
        assertEquals(View.VISIBLE, order.findViewById(R.id.cv_address).getVisibility());

        OrderTest.Wechat wechat = OrderTest.Wechat.install();
        click(order, R.id.rtv_submit);
        waitFor(() -> wechat.sent != null);
        JSONObject placed = OrderTest.orders().getJSONObject(0);
        // The order line carries count 2 from the panel, and the prepay id sent to the payment
        // helper must end with the order id, compared over the id's own length.
        assertEquals(2, placed.getJSONArray("orderDetailBeans").getJSONObject(0).getIntValue("sum"));
        assertEquals(placed.getString("orderId"), wechat.sent.prepayId.substring(wechat.sent.prepayId.length() - placed.getString("orderId").length()));
    }

    // articles
    @Test
    public void readsArticlesByType() {
        MainActivity main = launchMain();
        click(main, R.id.rb_main_menu_find);
        RecommendViewFragment types = fragment(main, RecommendViewFragment.class);
        android.widget.GridView grid = types.getView().findViewById(R.id.gv_find_recommend);
        // Three article types come from the server.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.rl_recommend_item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendListActivity.class.getName(), open.getComponent().getClassName());

        RecommendListActivity list = open(RecommendListActivity.class, open);
        // The list screen's title is set from the type that was clicked.
        assertEquals("睡眠知识", text(list, R.id.tv_title));
        android.widget.GridView articles = list.findViewById(R.id.gv_find_recommend);
        waitFor(() -> articles.getAdapter().getCount() > 0);
        View first = articles.getAdapter().getView(0, null, articles);
        first.findViewById(R.id.rl_layout).performClick();
        Intent read = shadowOf(list).getNextStartedActivity();

        RecommendDetailActivity article = open(RecommendDetailActivity.class, read);
        waitFor(() -> text(article, R.id.tv_article_content).length() > 0);
        // The detail screen must show the same title as the list cell that was clicked.
        assertEquals(((android.widget.TextView) first.findViewById(R.id.tv_title)).getText().toString(), text(article, R.id.tv_article_title));
    }

    // the shop: the next page of goods is added to the grid the user scrolls
    @Test
    public void shopGridKeepsItsAdapterOnLoadMore() {
        MainActivity main = launchMain();
        click(main, R.id.rb_main_menu_find);
        ShoppingMallViewFragment shop = fragment(main, ShoppingMallViewFragment.class);
        HeaderGridView grid = shop.getView().findViewById(R.id.gv_find_shoppingmall);
        // The shop grid's adapter must grow from 10 to 12 in place; assertSame checks it was not
        // swapped for a new one.
        waitFor(() -> grid.getOriginalAdapter().getCount() == 10);
        android.widget.ListAdapter shown = grid.getOriginalAdapter();
        ((SmartRefreshLayout) shop.getView().findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> shown.getCount() == 12);
        assertSame(shown, grid.getOriginalAdapter());
    }

    // reviews: a reload that fails ends the pull-to-refresh
    @Test
    public void commentListEndsAFailedRefresh() {
        CommentListActivity reviews = open(CommentListActivity.class, new Intent(context(), CommentListActivity.class).putExtra("commodityId", "1"));
        SmartRefreshLayout refresh = reviews.findViewById(R.id.refreshLayout);
        // The first page is taken as having arrived once the latest dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the first page has come
        goOffline();
        // Offline, the refresh must show a toast and still return the layout to RefreshState.None.
        refresh.autoRefresh();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        waitFor(() -> refresh.getState() == RefreshState.None);
    }

    // articles: a page of article types that fails ends the pull-to-refresh
    @Test
    public void articleTypesEndAFailedRefresh() {
        MainActivity main = launchMain();
        click(main, R.id.rb_main_menu_find);
        RecommendViewFragment types = fragment(main, RecommendViewFragment.class);
        android.widget.GridView grid = types.getView().findViewById(R.id.gv_find_recommend);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        SmartRefreshLayout refresh = types.getView().findViewById(R.id.refreshLayout);
        goOffline();
        refresh.autoRefresh();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        waitFor(() -> refresh.getState() == RefreshState.None);
    }

    // articles: leaving the find tab before failed answers come shows nothing
    @Test
    public void leavingTheFindTabBeforeFailedAnswersComeShowsNothing() throws InterruptedException {
        // Built directly, not through launchMain or open, so this test destroys the main screen
        // itself mid-request.
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rb_main_menu_find);
        goOffline();
        fragment(main.get(), ShoppingMallViewFragment.class).refresh();
        // The article types' refresh is called through reflection, as it cannot be called directly
        // from here.
        ReflectionHelpers.callInstanceMethod(fragment(main.get(), RecommendViewFragment.class), "refresh");
        // The screen is destroyed before the failed answers are handled; the sleep lets the
        // requests fail, and idle runs whatever they posted, which must show no toast.
        main.pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // articles: loading more article types keeps the grid the user scrolls
    @Test
    public void articleTypesKeepTheirAdapterOnLoadMore() {
        MainActivity main = launchMain();
        click(main, R.id.rb_main_menu_find);
        RecommendViewFragment types = fragment(main, RecommendViewFragment.class);
        android.widget.GridView grid = types.getView().findViewById(R.id.gv_find_recommend);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        android.widget.ListAdapter shown = grid.getAdapter();
        SmartRefreshLayout refresh = types.getView().findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // Load-more advances the type page to 2 and must keep the same adapter object.
        waitFor(() -> types.page == 2 && refresh.getState() == RefreshState.None);
        assertSame(shown, grid.getAdapter());
    }

    private RecommendListActivity articles() {
        // Opens the article list directly with type "1" and its title, and waits for the first
        // page.
        Intent intent = new Intent(context(), RecommendListActivity.class).putExtra("typeId", "1").putExtra("articleTitle", "睡眠知识");
        RecommendListActivity list = open(RecommendListActivity.class, intent);
        android.widget.GridView grid = list.findViewById(R.id.gv_find_recommend);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return list;
    }

    // articles: a load-more of articles that fails ends the indicator
    @Test
    public void articleListEndsAFailedLoadMore() {
        SmartRefreshLayout refresh = articles().findViewById(R.id.refreshLayout);
        goOffline();
        // Offline, load-more must show a toast and return the layout to RefreshState.None.
        refresh.autoLoadMore();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        waitFor(() -> refresh.getState() == RefreshState.None);
    }

    // articles: loading more articles keeps the grid the user scrolls
    @Test
    public void articleListKeepsItsAdapterOnLoadMore() {
        RecommendListActivity list = articles();
        android.widget.GridView grid = list.findViewById(R.id.gv_find_recommend);
        android.widget.ListAdapter shown = grid.getAdapter();
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // Load-more advances the list page to 2 and must keep the grid's adapter object.
        waitFor(() -> list.page == 2 && refresh.getState() == RefreshState.None);
        assertSame(shown, grid.getAdapter());
    }
}
