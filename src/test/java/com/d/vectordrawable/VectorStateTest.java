/*
 * Builds small vector trees in code with a 10 by 10 viewport, draws them into a bitmap, and checks
 * pixels on both sides of the middle. The first test checks that a group's translation moves its
 * path and that a drawable from a copied state paints the same. The second checks that a clip path
 * inside a group stops applying to a sibling drawn after the group.
 */
package com.d.vectordrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.PathParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/**
 * A vector tree drawn through VectorState's drawable, and through a copy of the state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VectorStateTest {

    @Test
    public void paintsFilledPathScaledToBoundsAndCopyPaintsTheSame() {
        VectorState state = new VectorState();
        state.vectorRoot.viewportWidth = 10;
        state.vectorRoot.viewportHeight = 10;
        // A group moved 5 units right holds the left half of the viewport: it lands on the right half.
        VectorGroup group = new VectorGroup();
        group.localMatrix.setTranslate(5, 0);
        VectorFullPath path = new VectorFullPath();
        // Covers viewport x 0 to 5 over the full height; the group's translate moves it to x 5 to
        // 10.
        path.nodes = PathParser.createNodesFromPathData("M0,0 H5 V10 H0 Z");
        path.fillColor = Color.RED;
        group.children.add(path);
        state.vectorRoot.rootGroup.children.add(group);

        assertRightHalfRed(state.newDrawable());
        // The copy must carry over both the tree and the viewport; an empty copy would leave the
        // right half transparent and fail.
        assertRightHalfRed(new VectorState(state).newDrawable());
    }

    @Test
    public void aClipEndsWithItsGroup() {
        VectorState state = new VectorState();
        state.vectorRoot.viewportWidth = 10;
        state.vectorRoot.viewportHeight = 10;
        // As a device sets it for the app's target SDK (34): from 28 on, REPLACE clips throw
        ReflectionHelpers.setStaticField(Canvas.class, "sCompatibilityVersion", 34);
        // A group clips to the left half; the red path after it fills the right half.
        VectorGroup group = new VectorGroup();
        VectorPath clip = new VectorPath();
        clip.nodes = PathParser.createNodesFromPathData("M0,0 H5 V10 H0 Z");
        // A VectorPath rather than a VectorFullPath, so no fill colour is set on it here.
        group.children.add(clip);
        VectorFullPath path = new VectorFullPath();
        path.nodes = PathParser.createNodesFromPathData("M5,0 H10 V10 H5 Z");
        path.fillColor = Color.RED;
        state.vectorRoot.rootGroup.children.add(group);
        // The red path is a sibling of the group, not a child. If the group's left-half clip were
        // still active, the right half would stay transparent.
        state.vectorRoot.rootGroup.children.add(path);

        assertRightHalfRed(state.newDrawable());
    }

    private static void assertRightHalfRed(Drawable drawable) {
        // The bitmap is 120 px wide and the bounds run from x 10 to 110, so the 10-unit viewport
        // scales to 100 px: 10 px per unit, shifted 10 px right.
        Bitmap bitmap = Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(10, 0, 110, 100);
        drawable.draw(new Canvas(bitmap));
        // x 50 maps to viewport x 4, left of the middle. x 70 maps to 6 and (105, 95) to (9.5,
        // 9.5), both inside the red half. x 115 lies past the bounds.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 50));
        assertEquals(Color.RED, bitmap.getPixel(70, 50));
        assertEquals(Color.RED, bitmap.getPixel(105, 95));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(115, 50));
    }
}
