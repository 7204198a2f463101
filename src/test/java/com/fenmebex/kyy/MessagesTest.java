/*
 * Tests of the messages screen, whose list field holds one NewsFragment per tab, unread at index 0
 * and read at index 1, against the test server for a newly registered user who starts with three
 * unread messages and one read. list, titles and waitForRows read a tab's RecyclerView through
 * that field. Opening a message moves it from the unread tab to the top of the read one.
 */
package com.fenmebex.kyy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenmebex.kyy.activity.mine.NewsDetailActivity;
import com.fenmebex.kyy.activity.mine.NewsManageActivity;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.fragment.NewsFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the unread and read tabs, and reading one. */
public class MessagesTest extends ServerTestCase {

    private static RecyclerView list(NewsManageActivity screen, int tab) {
        return screen.list.get(tab).getView().findViewById(R.id.rv_news_manage);
    }

    /**
     * Reads only laid-out child rows, not the adapter's items, so it matches the whole list only
     * after waitForRows has seen both counts agree.
     */
    private static List<String> titles(NewsManageActivity screen, int tab) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(screen, tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * All three must hold: an adapter, its item count, and the laid-out child count; the item
     * count alone can match before rows exist.
     */
    private static void waitForRows(NewsManageActivity screen, int tab, int rows) {
        waitFor(() -> list(screen, tab).getAdapter() != null && list(screen, tab).getAdapter().getItemCount() == rows
                && list(screen, tab).getChildCount() == rows);
    }

    @Test
    public void readsUnreadAndReadMessagesAndOpensOne() {
        logInNewUser();
        ActivityController<NewsManageActivity> screen = FamilyTest.fromMine(R.id.rl_news_manage, NewsManageActivity.class);

        waitForRows(screen.get(), 0, 3);
        assertEquals(List.of("欢迎使用", "同步提示", "家庭成员"), titles(screen.get(), 0));
        screen.get().mViewPager.setCurrentItem(1);
        waitForRows(screen.get(), 1, 1);
        assertEquals(List.of("商城上新"), titles(screen.get(), 1));

        // The messages screen is paused and stopped while the detail runs. Only the time's length
        // is checked, 19 characters, since its value depends on when the message was made.
        list(screen.get(), 0).getChildAt(0).findViewById(R.id.rl_news_manage_item).performClick();
        Intent open = waitForStarted(screen.get());
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        screen.pause().stop();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        waitFor(() -> text(detail, R.id.tv_news_title).equals("欢迎使用"));
        assertEquals("欢迎注册，连接智能床垫即可查看每晚的睡眠报告。", text(detail, R.id.tv_news_content));
        assertEquals(19, text(detail, R.id.tv_news_time).length());

        click(detail, R.id.btn_back);
        // Returning reloads both tabs: the opened message has left unread and now leads the read
        // tab.
        screen.restart().start().resume();
        waitForRows(screen.get(), 0, 2);
        waitForRows(screen.get(), 1, 2);
        assertEquals(List.of("同步提示", "家庭成员"), titles(screen.get(), 0));
        assertEquals(List.of("欢迎使用", "商城上新"), titles(screen.get(), 1));
    }

    @Test
    public void tabsStillLoadWhenTheScreenIsMadeAgain() {
        logInNewUser();
        ActivityController<NewsManageActivity> screen = FamilyTest.fromMine(R.id.rl_news_manage, NewsManageActivity.class);
        waitForRows(screen.get(), 0, 3);

        // recreate() rebuilds the activity and its tab fragments; the read tab must still load its
        // single row after the switch.
        screen.recreate();
        screen.get().mViewPager.setCurrentItem(1);
        waitForRows(screen.get(), 1, 1);
        assertEquals(List.of("商城上新"), titles(screen.get(), 1));
    }

    @Test
    public void loadingMoreKeepsTheListWhereItIs() {
        logInNewUser();
        NewsManageActivity screen = FamilyTest.fromMine(R.id.rl_news_manage, NewsManageActivity.class).get();
        waitForRows(screen, 0, 3);
        RecyclerView.Adapter<?> shown = list(screen, 0).getAdapter();
        NewsFragment unread = screen.list.get(0);
        SmartRefreshLayout refresh = unread.getView().findViewById(R.id.refreshLayout);
        // Page 2 brings no new titles, and the same adapter instance shows the next page is added
        // in place rather than replacing the list.
        refresh.autoLoadMore();
        waitFor(() -> unread.page == 2 && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0
                && refresh.getState() == RefreshState.None);
        assertSame(shown, list(screen, 0).getAdapter());
        assertEquals(List.of("欢迎使用", "同步提示", "家庭成员"), titles(screen, 0));
    }

    @Test
    public void leavingBeforeAFailedReplyComesDoesNotCrash() {
        logInNewUser();
        ActivityController<NewsManageActivity> screen = FamilyTest.fromMine(R.id.rl_news_manage, NewsManageActivity.class);
        waitForRows(screen.get(), 0, 3);
        // Offline, the reload started by resuming fails; the screen is destroyed before that
        // failure arrives, and waiting for all calls to end lets any crash from it happen within
        // the test.
        goOffline();
        screen.pause().resume();                                   // back on the screen: it reloads
        screen.pause().stop().destroy();
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void anotherUsersMessageIsRefused() {
        logInNewUser();
        // The msgId comes straight from the server for the first user; the second logInNewUser
        // switches accounts, so the detail must toast that the message does not exist and leave
        // the content empty.
        String someoneElses = call("GET", "messages?readStatus=0", UserInfo.sharedUserInfo().user_jwt, null)
                .getJSONObject("rspdata").getJSONArray("records").getJSONObject(0).getString("msgId");
        logInNewUser();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(context(), NewsDetailActivity.class).putExtra("msgId", someoneElses)).setup().get();
        waitForToast("消息不存在");
        assertEquals("", text(detail, R.id.tv_news_content));
    }
}
