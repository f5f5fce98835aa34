package com.dravenix.app.dravenix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startShowsTeamsAndDrawerRowsOpenTheirScreens() {
        MainActivity activity = TestSupport.startMain();
        assertTrue(TestSupport.topScreen(activity) instanceof TeamListFragment);
        TestSupport.tapDrawerRow(activity, 3);
        assertTrue(TestSupport.topScreen(activity) instanceof TokenListFragment);
        TestSupport.tapDrawerRow(activity, 4);
        assertTrue(TestSupport.topScreen(activity) instanceof RewardsMenuFragment);
        TestSupport.tapDrawerRow(activity, 5);
        assertTrue(TestSupport.topScreen(activity) instanceof AoeFragment);
    }
}
