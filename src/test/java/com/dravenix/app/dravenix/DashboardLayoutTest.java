package com.dravenix.app.dravenix;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardLayoutTest {

    /** Lays out children of the given {width, height} ({width, height, 0} for a GONE one) in a square. */
    private static List<Rect> layout(int size, int[]... children) {
        DashboardLayout dashboard = new DashboardLayout(RuntimeEnvironment.getApplication());
        for (final int[] wh : children) {
            View child = new View(RuntimeEnvironment.getApplication()) {
                @Override
                protected void onMeasure(int w, int h) {
                    setMeasuredDimension(resolveSize(wh[0], w), resolveSize(wh[1], h));
                }
            };
            child.setVisibility(wh.length > 2 ? View.GONE : View.VISIBLE);
            dashboard.addView(child);
        }
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        dashboard.measure(spec, spec);
        dashboard.layout(0, 0, size, size);
        List<Rect> res = new ArrayList<>();
        for (int i = 0; i < dashboard.getChildCount(); i++) {
            View c = dashboard.getChildAt(i);
            res.add(c.getVisibility() == View.GONE ? null : new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
        }
        return res;
    }

    @Test
    public void fourChildrenInASquareMakeTwoByTwoCellsOfTheLargestChildLeavingGoneOnesOut() {
        int[] big = {100, 100};
        // Spaces (400 - 2 * 100) / 3 = 66 around 101-wide cells; the big GONE child counts nowhere.
        assertEquals(Arrays.asList(new Rect(66, 66, 167, 167), new Rect(233, 66, 334, 167), null,
                new Rect(66, 233, 167, 334), new Rect(233, 233, 334, 334)),
                layout(400, big, new int[] {80, 100}, new int[] {300, 300, 0}, new int[] {100, 60}, big));
    }

    @Test
    public void fiveChildrenAvoidAnIncompleteLastRow() {
        int[] c = {100, 100};
        // Two columns would space more evenly (66 and 25 apart) but leave the third row half
        // empty: the tenfold penalty keeps one column of 80-high cells.
        assertEquals(Arrays.asList(new Rect(150, 0, 250, 80), new Rect(150, 80, 250, 160),
                new Rect(150, 160, 250, 240), new Rect(150, 240, 250, 320), new Rect(150, 320, 250, 400)),
                layout(400, c, c, c, c, c));
    }
}
