/*
 * Checks how touches on the picture's overlay act on the part of the chosen category. A one-finger
 * drag moves the part within clamped bounds, the mole image numbered zero never moves, and a
 * two-finger pinch sets the width between half and twice its default. The numbers assume a 320 by
 * 470 area, where the picture side is 470*7/16 = 205.
 */
package jp.aldatra.likeness.maker;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureTest {
    /**
     * Category bar positions: EYE is the fourth icon and MOLE the eighth.
     */
    private static final int EYE = 3, MOLE = 7;

    @Test
    public void dragMovesTheCurrentPartInsideThePicture() {
        MainActivity activity = App.start();
        App.tap(activity, R.id.category, EYE);
        ImgPartsView eye = (ImgPartsView) activity.findViewById(R.id.eye);
        int left = eye.getLeft(), top = eye.getTop();
        App.touch(activity, MotionEvent.ACTION_DOWN, 150, 150);
        App.touch(activity, MotionEvent.ACTION_MOVE, 170, 140);
        // A move of +20,-10 from the down point shifts the part by the same amount.
        assertEquals(left + 20, eye.getLeft());
        assertEquals(top - 10, eye.getTop());
        App.touch(activity, MotionEvent.ACTION_MOVE, 2000, 2000);
        // A far move is clamped to left 320-80 = 240 and top 205-32 = 173, and the negative move
        // below is clamped to 0,0.
        assertEquals(320 - 80, eye.getLeft());
        assertEquals(470 * 7 / 16 - 32, eye.getTop());
        App.touch(activity, MotionEvent.ACTION_MOVE, -2000, -2000);
        assertEquals(0, eye.getLeft());
        assertEquals(0, eye.getTop());
    }

    @Test
    public void moleNumberedZeroDoesNotMove() {
        MainActivity activity = App.start();
        App.tap(activity, R.id.category, MOLE);
        ImgPartsView mole = (ImgPartsView) activity.findViewById(R.id.mole);
        int left = mole.getLeft();
        App.touch(activity, MotionEvent.ACTION_DOWN, 150, 150);
        App.touch(activity, MotionEvent.ACTION_MOVE, 170, 150);
        assertEquals(left, mole.getLeft());
        // After index 1 is picked, the same drag moves the mole 20 pixels; picking index 0 again
        // fixes it in place.
        App.tap(activity, R.id.parts, 1);
        App.touch(activity, MotionEvent.ACTION_DOWN, 150, 150);
        App.touch(activity, MotionEvent.ACTION_MOVE, 170, 150);
        assertEquals(left + 20, mole.getLeft());
        App.tap(activity, R.id.parts, 0);
        left = mole.getLeft();
        App.touch(activity, MotionEvent.ACTION_DOWN, 150, 150);
        App.touch(activity, MotionEvent.ACTION_MOVE, 170, 150);
        assertEquals(left, mole.getLeft());
    }

    private static void pinch(MainActivity activity, float from, float begin, float to) {
        // Finger 0 stays at 0,100 while finger 1 goes down at from, moves to begin and then to to.
        // The index shift makes finger 1 the acting pointer of POINTER_DOWN and POINTER_UP.
        App.touch(activity, MotionEvent.ACTION_DOWN, 0, 100);
        App.touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, from, 100);
        App.touch(activity, MotionEvent.ACTION_MOVE, 0, 100, begin, 100);
        App.touch(activity, MotionEvent.ACTION_MOVE, 0, 100, to, 100);
        App.touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, to, 100);
        App.touch(activity, MotionEvent.ACTION_UP, 0, 100);
    }

    @Test
    public void pinchScalesBetweenHalfAndDoubleAndKeepsTheScale() {
        MainActivity activity = App.start();
        App.tap(activity, R.id.category, EYE);
        ImgPartsView eye = (ImgPartsView) activity.findViewById(R.id.eye);
        // Equal begin and to leave the width at 80. Spreading to 500 gives 160, twice 80, and
        // closing from 860 to 176 gives 40, half of 80.
        pinch(activity, 180, 220, 220);
        assertEquals(80, eye.GetBitmap().getWidth());
        pinch(activity, 180, 220, 500);
        assertEquals(160, eye.GetBitmap().getWidth());
        pinch(activity, 900, 860, 176);
        assertEquals(40, eye.GetBitmap().getWidth());
        // Picking another eye keeps the reduced width of 40.
        App.tap(activity, R.id.parts, 1);
        assertEquals(40, eye.GetBitmap().getWidth());
    }
}
