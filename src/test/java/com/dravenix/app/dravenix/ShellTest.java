/*
 * Exercises the app shell around MainActivity: the one-time welcome pages, the navigation drawer
 * with its rows, tracking events and remembered state, the action-bar menu that follows the shown
 * screen, and the map, AoeFragment and dots-stepper views. Tests reach screens through TestSupport
 * helpers that tap drawer rows and idle the main looper. Flags such as first_launch_message and
 * navigation_drawer_learned are set or read in the default preferences; they steer whether
 * MainActivity hands over to WelcomeActivity and whether the drawer opens by itself.
 */
package com.dravenix.app.dravenix;

import static com.dravenix.app.dravenix.TestSupport.idle;
import static com.dravenix.app.dravenix.TestSupport.tapDrawerRow;
import static com.dravenix.app.dravenix.TestSupport.topScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the private currentDot field by reflection, since the tests need the dot that the
     * stepper marks.
     */
    private static int currentDot(KFDotsProgressBar dots) throws Exception {
        Field f = KFDotsProgressBar.class.getDeclaredField("currentDot");
        f.setAccessible(true);
        return f.getInt(dots);
    }

    private static NavigationDrawerFragment drawer(MainActivity activity) {
        return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /**
     * Returns the class of the next activity the given one started, or null when it started none.
     * Reading it takes that intent off Robolectric's queue.
     */
    private static String startedClass(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The menu that the action bar shows, rebuilt as the app does on invalidateOptionsMenu. */
    private static Menu menu(MainActivity activity) {
        // The menu is rebuilt only once the work posted by invalidateOptionsMenu runs, hence the
        // idle before the toolbar's items are read.
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void firstLaunchShowsWelcomePagesOnceThenMain() throws Exception {
        // With first_launch_message unset, MainActivity starts WelcomeActivity and finishes
        // itself.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent handover = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), handover.getComponent().getClassName());
        assertTrue(first.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, handover).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        KFDotsProgressBar dots = (KFDotsProgressBar) welcome.findViewById(R.id.dots_stepper);
        assertEquals(4, pager.getAdapter().getCount());
        // Each of pages 1 to 3 moves the dots stepper to the same index.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            idle();
            assertEquals(page, currentDot(dots));
        }
        // btn_continua ends the welcome flow: it starts MainActivity, finishes, and stores
        // first_launch_message as false so the pages are not shown again.
        pager.findViewById(R.id.btn_continua).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertFalse(prefs().getBoolean("first_launch_message", true));

        // With the flag stored, MainActivity stays open and starts nothing.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(again.isFinishing());
        assertNull(startedClass(again));
    }

    @Test
    public void drawerOpensByItselfAndEachRowOpensItsScreenAndSendsItsEvent() {
        MainActivity activity = TestSupport.startMain();
        assertTrue(drawer(activity).isDrawerOpen());
        // Rows are listed in drawer order. Rows 2 and 6 open activities, checked through the
        // started intent, and the other rows replace the container's fragment.
        String[] screens = {TeamListFragment.class.getName(), SearchFragment.class.getName(),
                MapActivity.class.getName(), TokenListFragment.class.getName(),
                RewardsMenuFragment.class.getName(), AoeFragment.class.getName(),
                LocalFilesActivity.class.getName()};
        for (int row = 0; row < screens.length; row++) {
            // Logs are cleared before each tap so that only this row's tracking hits are searched.
            ShadowLog.clear();
            tapDrawerRow(activity, row);
            String shown = row == 2 || row == 6 ? startedClass(activity) : topScreen(activity).getClass().getName();
            assertEquals(screens[row], shown);
            if (row == 1) {
                assertSame(topScreen(activity), activity.getSupportFragmentManager().findFragmentByTag("fr_search"));
            }
            List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("EasyTracker");
            boolean sent = false;
            for (ShadowLog.LogItem hit : hits) {
                // A hit must carry the UX category, the touch action, the drawer label and the row
                // as its value. The closing brace after the value keeps row 1 from matching a
                // value such as 10.
                sent |= hit.msg.contains("&ec=UX") && hit.msg.contains("&ea=touch")
                        && hit.msg.contains("&el=drawer") && hit.msg.contains("&ev=" + row + "}");
            }
            assertTrue("drawer event for row " + row + " in " + hits, sent);
        }
    }

    @Test
    public void drawerKeepsItsRowOverRecreationAndLearnsWhenOpenedByHand() {
        // first_launch_message is false but navigation_drawer_learned is unset here, so the
        // activity starts without the welcome pages.
        prefs().edit().putBoolean("first_launch_message", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tapDrawerRow(controller.get(), 3);
        // Recreation must restore row 3 as checked with TokenListFragment on top, and the drawer
        // stays closed.
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        NavigationDrawerFragment drawer = drawer(activity);
        assertEquals(3, ((ListView) drawer.getView()).getCheckedItemPosition());
        assertTrue(topScreen(activity) instanceof TokenListFragment);
        assertFalse(drawer.isDrawerOpen());

        tapDrawerRow(activity, 1);
        assertFalse(prefs().getBoolean("navigation_drawer_learned", false));
        // Opening the drawer through its toggle is what records navigation_drawer_learned. It also
        // leaves no fr_search fragment, and a later start no longer opens the drawer.
        drawer.drawerToggle.onDrawerOpened(drawer.getView());
        idle();
        assertTrue(prefs().getBoolean("navigation_drawer_learned", false));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fr_search"));
        assertFalse(drawer(TestSupport.startMain()).isDrawerOpen());
    }

    @Test
    public void menuItemsFollowTheScreenAndSearchToggles() {
        // With the drawer learned, it starts closed and the menu follows the first screen: add is
        // shown, search and sort are hidden.
        prefs().edit().putBoolean("navigation_drawer_learned", true).commit();
        MainActivity activity = TestSupport.startMain();
        assertFalse(drawer(activity).isDrawerOpen());
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_add).isVisible());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        assertFalse(menu.findItem(R.id.action_sort).isVisible());

        // Row 3's TokenListFragment shows both sort and search.
        tapDrawerRow(activity, 3);
        menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_sort).isVisible());
        assertTrue(menu.findItem(R.id.action_search).isVisible());

        // The search item toggles: a first click adds the fr_search fragment and a second click
        // removes it.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fr_search"));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fr_search"));
    }

    @Test
    public void mapActivityHoldsItsMapUntilDestroyed() {
        MainActivity activity = TestSupport.startMain();
        tapDrawerRow(activity, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The map screen is built from the intent that the drawer row started. getMapView returns
        // the mapview view while the activity lives and null once it is destroyed.
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, intent).setup();
        assertNotNull(map.get().getMapView());
        assertSame(map.get().findViewById(R.id.mapview), map.get().getMapView());
        map.pause().stop().destroy();
        assertNull(map.get().getMapView());
    }

    @Test
    public void aoeScreenShowsItsTitleAndBanner() {
        MainActivity activity = TestSupport.startMain();
        tapDrawerRow(activity, 5);
        // Row 5 sets the action bar title to nav_item6 and places exactly one visible AdView in
        // ad_container.
        assertEquals(activity.getString(R.string.nav_item6), activity.getSupportActionBar().getTitle());
        ViewGroup ads = (ViewGroup) topScreen(activity).getView().findViewById(R.id.ad_container);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertTrue(ads.getChildAt(0).isShown());
    }

    @Test
    public void dotsStepperIgnoresDotsOutOfRange() throws Exception {
        KFDotsProgressBar dots = new KFDotsProgressBar(RuntimeEnvironment.getApplication());
        // Out-of-range dots are ignored: -1 and 4 leave dot 2 marked, while 3 is accepted.
        dots.setCurrentDot(2);
        dots.setCurrentDot(-1);
        assertEquals(2, currentDot(dots));
        dots.setCurrentDot(4);
        assertEquals(2, currentDot(dots));
        dots.setCurrentDot(3);
        assertEquals(3, currentDot(dots));
    }
}
