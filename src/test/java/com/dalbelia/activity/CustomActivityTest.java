/*
 * Checks CustomActivity's custom layout. It starts the activity through Host, takes the
 * CustomViewGroup under the content root, and asserts seven square CustomViews. The first of them
 * is centred, none is wider than it, and each sits at its own top-left corner. The group is then
 * drawn once.
 */
package com.dalbelia.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelia.CustomView;
import com.dalbelia.CustomViewGroup;
import com.dalbelia.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

    @Test
    public void laysOutSevenCirclesAroundTheLargestInTheCentre() {
        Host host = new Host();
        CustomActivity custom = host.start(CustomActivity.class);
        host.settle();
        ViewGroup root = (ViewGroup) ((ViewGroup) custom.findViewById(android.R.id.content)).getChildAt(0);
        CustomViewGroup group = (CustomViewGroup) root.getChildAt(0);
        assertEquals(7, group.getChildCount());
        View centre = group.getChildAt(0);
        // Integer halves on both sides: a width of 1081 gives 540, and so does a centre spanning
        // 440 to 641.
        assertEquals(group.getWidth() / 2, (centre.getLeft() + centre.getRight()) / 2);
        assertEquals(group.getHeight() / 2, (centre.getTop() + centre.getBottom()) / 2);
        Set<String> places = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            View circle = group.getChildAt(i);
            assertTrue(circle instanceof CustomView);
            assertEquals(circle.getWidth(), circle.getHeight());
            assertTrue(circle.getWidth() > 0 && circle.getWidth() <= centre.getWidth());
            // Set.add returns false for a position already seen, so two circles at the same corner
            // fail the test.
            assertTrue(places.add(circle.getLeft() + "," + circle.getTop()));
        }
        // Has no assertion; the test only needs the custom drawing to run without throwing.
        group.draw(new Canvas(Bitmap.createBitmap(group.getWidth(), group.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
