/*
 * Robolectric tests of the launcher screen: the bottom menu switching among four tab fragments,
 * tabs rebuilding their views, the activity being recreated, the back key, the first-run
 * authorization dialog, and the night-theme switch that restarts the app through a service. Most
 * tests call acceptAuthorization first so the dialog stays out of the way, and the two
 * authorization tests skip that call on purpose. launch resolves the package's own launcher intent
 * before building MainActivity. assertShown ties the visible fragment to the "main_fragment_" tag
 * of the activity's current index.
 */
package com.fenmebex.kyy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;

import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.mine.PrivatePolicyActivity;
import com.fenmebex.kyy.activity.mine.SettingActivity;
import com.fenmebex.kyy.activity.mine.UserLicenseActivity;
import com.fenmebex.kyy.fragment.DataFragment;
import com.fenmebex.kyy.fragment.FindFragment;
import com.fenmebex.kyy.fragment.MineFragment;
import com.fenmebex.kyy.fragment.SleepFragment;
import com.fenmebex.kyy.service.killSelfService;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ServerTestCase {

    /**
     * The launcher intent's component is checked first, so a manifest that sent launching to
     * another activity fails here instead of in a later assertion; setup() then drives the
     * activity through create, start and resume so its fragments exist on return.
     */
    private MainActivity launch() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private void acceptAuthorization() {
        // A "splash" value of false makes the following launch show no dialog, as
        // authorizationShowsUntilAccepted shows after permitting; commit() writes synchronously,
        // before the activity is built.
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
    }

    /**
     * Two checks: each tab fragment in the manager is visible exactly when it is of the expected
     * class, with the class name as the failure message; and the fragment tagged with the current
     * index is of that class, e.g. "main_fragment_1" after picking sleep. A pages value above zero
     * also requires the first ViewPager in its view to hold that many pages, while 0 skips the
     * pager check, as for the Mine tab.
     */
    private static void assertShown(MainActivity activity, Class<? extends Fragment> shown, int pages) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DataFragment || fragment instanceof SleepFragment
                    || fragment instanceof FindFragment || fragment instanceof MineFragment) {
                assertEquals(fragment.getClass().getSimpleName(), shown.isInstance(fragment), !fragment.isHidden());
            }
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("main_fragment_" + activity.getIndex());
        assertTrue(shown.isInstance(fragment));
        if (pages > 0) {
            assertEquals(pages, findPager(fragment.getView()).getAdapter().getCount());
        }
    }

    /**
     * Pre-order search: the view is tested before its children, and a pager is returned without
     * looking inside it; null when there is none, which would make a caller's getAdapter() throw.
     */
    private static ViewPager findPager(android.view.View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    @Test
    public void opensOnDataTabAndTheMenuSwitchesTabs() {
        acceptAuthorization();
        MainActivity activity = launch();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_main_menu_data)).isChecked());
        assertShown(activity, DataFragment.class, 3);

        click(activity, R.id.rb_main_menu_sleep);
        assertEquals(1, activity.getIndex());
        assertShown(activity, SleepFragment.class, 2);

        click(activity, R.id.rb_main_menu_find);
        assertShown(activity, FindFragment.class, 2);

        click(activity, R.id.rb_main_menu_mine);
        assertShown(activity, MineFragment.class, 0);
        assertTrue(activity.findViewById(R.id.rl_setting).isShown());

        click(activity, R.id.rb_main_menu_data);
        assertShown(activity, DataFragment.class, 3);
    }

    @Test
    public void tabsShowTheirPagesWhenTheirViewIsBuiltAgain() {
        acceptAuthorization();
        MainActivity activity = launch();
        click(activity, R.id.rb_main_menu_sleep);
        click(activity, R.id.rb_main_menu_find);
        // Sleep and find were opened first so fragments for tags 0, 1 and 2 all exist here;
        // otherwise findFragmentByTag would return null. A child count above zero shows the
        // rebuilt pager really laid out pages.
        for (int tab = 0; tab < 3; tab++) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("main_fragment_" + tab);
            // the host builds the tab's view again, as a back-stack return does
            activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            ViewPager pager = findPager(fragment.getView());
            assertEquals(tab == 0 ? 3 : 2, pager.getAdapter().getCount());
            assertTrue(pager.getChildCount() > 0);
        }
        // Waiting until OkHttp has no running calls keeps requests started by the tabs from
        // outliving this test.
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void dataTabsAnswerAfterTheScreenIsMadeAgain() {
        acceptAuthorization();
        // recreate() destroys the activity and builds a new one whose fragment manager restores
        // the data tab under the same tag, so the click reaches the restored fragment's views.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();                                      // as after a system setting changed
        Fragment data = screen.get().getSupportFragmentManager().findFragmentByTag("main_fragment_0");
        // Child 0 of the tab layout holds the tab views, so its child 1 is the second tab; with
        // nobody logged in, tapping it must raise the login-first toast.
        ViewGroup tabs = data.getView().findViewById(R.id.Data_TabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(ShadowToast.showedToast("请先登录"));
    }

    @Test
    public void backGoesToTheHomeScreen() {
        acceptAuthorization();
        MainActivity activity = launch();
        // Back must not finish the activity; it starts a home-category intent instead, so the app
        // goes to the background and stays alive.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void authorizationShowsUntilAccepted() {
        // Without acceptAuthorization the dialog appears on launch. Both links open their pages
        // while it stays open, the permit button dismisses it, and after ShadowDialog.reset() a
        // second launch records no dialog at all.
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.goto_user_license).performClick();
        assertEquals(UserLicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.goto_private_policy).performClick();
        assertEquals(PrivatePolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.authorize_permit).performClick();
        assertFalse(dialog.isShowing());

        ShadowDialog.reset();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningAuthorizationEndsTheProcess() {
        // The authorize_grant button declines: it dismisses the dialog and kills the process, and
        // nothing is stored, so the next launch shows the dialog again.
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.authorize_grant).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ShadowDialog.reset();
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nightThemeSwitchRestartsTheApp() {
        // After the positive button, idling the main looper runs the posted work: -1 is stored
        // under MarioCache_themeTag (read with default 1), the process is killed, and
        // killSelfService is started with the package name under the "com.fenmebex.kyy" key.
        acceptAuthorization();
        launch();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch night = setting.findViewById(R.id.s_night_theme);
        assertFalse(night.isChecked());
        night.setChecked(true);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, context().getSharedPreferences("MarioCache", Context.MODE_PRIVATE).getInt("MarioCache_themeTag", 1));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent service = shadowOf(setting).getNextStartedService();
        assertEquals(killSelfService.class.getName(), service.getComponent().getClassName());
        assertEquals(context().getPackageName(), service.getStringExtra("com.fenmebex.kyy"));

        // The service is driven by hand; two seconds of looper time let its delayed relaunch of
        // MainActivity run, and a fresh MainActivity then resolves windowBackground to
        // darkMainColor.
        killSelfService restarter = Robolectric.buildService(killSelfService.class, service).create().get();
        restarter.onStartCommand(service, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent relaunch = shadowOf(restarter).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        MainActivity night1 = launch();
        android.util.TypedValue background = new android.util.TypedValue();
        night1.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(night1.getResources().getColor(R.color.darkMainColor), background.data);
    }

    @Test
    public void cancellingTheThemeSwitchPutsItBack() {
        // performClick turns the switch on and raises the confirmation. The negative button must
        // turn it back off without a second dialog (the latest is still this one) and leave the
        // stored tag at 1 or absent.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch night = setting.findViewById(R.id.s_night_theme);
        night.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(night.isChecked());
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertEquals(1, context().getSharedPreferences("MarioCache", Context.MODE_PRIVATE).getInt("MarioCache_themeTag", 1));
    }
}
