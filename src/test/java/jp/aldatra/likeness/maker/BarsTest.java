/*
 * Checks the two icon bars. The chosen category is framed in SELECTED and the other categories in
 * black. A category tap refills the parts bar, where the part in use is framed in red, and a part
 * tap replaces the image shown for that part. All colours are read through App.frame, so none
 * include alpha.
 */
package jp.aldatra.likeness.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarsTest {
    /**
     * SELECTED frames the chosen category and RED frames the part in use; both are 24-bit values
     * like App.frame's.
     */
    private static final int SELECTED = Color.rgb(0, 173, 237) & 0xFFFFFF, RED = 0xFF0000, BLACK = 0;
    /**
     * Positions in the category bar: BACK is the first icon and EYE the fourth.
     */
    private static final int BACK = 0, EYE = 3;

    private static ViewGroup row(MainActivity activity, int bar) {
        return (ViewGroup) App.icon(activity, bar, 0).getParent();
    }

    @Test
    public void categoryTapSelectsItAndRefillsThePartsBar() {
        MainActivity activity = App.start();
        assertEquals(10, row(activity, R.id.category).getChildCount());
        assertEquals(SELECTED, App.frame(App.icon(activity, R.id.category, BACK)));
        assertEquals(BLACK, App.frame(App.icon(activity, R.id.category, EYE)));
        // At start the back category is chosen, so the parts bar holds three back images and the
        // second is in use.
        assertEquals(3, row(activity, R.id.parts).getChildCount());
        assertEquals(RED, App.frame(App.icon(activity, R.id.parts, 1)));

        App.tap(activity, R.id.category, EYE);
        assertEquals(SELECTED, App.frame(App.icon(activity, R.id.category, EYE)));
        assertEquals(BLACK, App.frame(App.icon(activity, R.id.category, BACK)));
        assertEquals(2, row(activity, R.id.parts).getChildCount());
        assertEquals(RED, App.frame(App.icon(activity, R.id.parts, 0)));
        assertEquals(BLACK, App.frame(App.icon(activity, R.id.parts, 1)));

        // A second tap on the chosen category must keep the same row object and leave one
        // back-stack entry.
        ViewGroup parts = row(activity, R.id.parts);
        App.tap(activity, R.id.category, EYE);
        assertSame(parts, row(activity, R.id.parts));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void thumbnailTapReplacesThePart() {
        MainActivity activity = App.start();
        ImgPartsView back = (ImgPartsView) activity.findViewById(R.id.back);
        // Pixel 5,5 of the back part is read before and after choosing the third back image.
        assertEquals(0x9CCC65, back.GetBitmap().getPixel(5, 5) & 0xFFFFFF);
        App.tap(activity, R.id.parts, 2);
        assertEquals(0xC8B8E0, back.GetBitmap().getPixel(5, 5) & 0xFFFFFF);
        assertEquals(RED, App.frame(App.icon(activity, R.id.parts, 2)));
        assertEquals(BLACK, App.frame(App.icon(activity, R.id.parts, 1)));
        // A repeat tap on the part in use must leave the same Bitmap object in place, not build a
        // new one.
        Bitmap shown = back.GetBitmap();
        App.tap(activity, R.id.parts, 2);
        assertSame(shown, back.GetBitmap());
    }

    @Test
    public void onCreateAgainRefillsThePartsBar() {
        MainActivity activity = App.start();
        Parts parts = (Parts) activity.getSupportFragmentManager().findFragmentById(R.id.parts);
        // onCreateAgain is called directly with a category name. The scroll view must still hold
        // one row, so the old row is replaced rather than added to.
        parts.onCreateAgain("mouth");
        HorizontalScrollView scroll = (HorizontalScrollView) row(activity, R.id.parts).getParent();
        assertEquals(1, scroll.getChildCount());
        assertEquals(2, row(activity, R.id.parts).getChildCount());
        Bitmap mouth1 = ((BitmapDrawable) App.icon(activity, R.id.parts, 0).getDrawable()).getBitmap();
        assertEquals(0xD81B8C, mouth1.getPixel(45, 13) & 0xFFFFFF);
    }
}
