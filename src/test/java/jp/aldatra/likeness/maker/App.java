/*
 * Test helpers that drive MainActivity under Robolectric. start clears the app's singletons and
 * runs the full start-up; the other helpers find bar icons, tap them, read their frame colour and
 * send touches to the picture's overlay. Each helper idles the main looper wherever the app posts
 * work, so a caller can assert straight afterwards.
 */
package jp.aldatra.likeness.maker;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts MainActivity as Android does, and acts on what it shows as a user would. */
final class App {
    /** The controller of the latest start, to recreate its activity as a rotation does. */
    static ActivityController<MainActivity> controller;

    /** Clears the singletons that a former start in this JVM left, then starts the app. */
    static MainActivity start() {
        try {
            // Each of these classes keeps a static field named instance. Without nulling it, a
            // second start in the same JVM would reuse the object made by the previous start.
            for (Class<?> c : new Class<?>[] {ImageCreate.class, Category.class, Parts.class, FirebaseRemoteConfig.class}) {
                java.lang.reflect.Field field = c.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup runs the lifecycle from create through resume until the activity is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Work that the app posted to the main looper during start-up runs here, before the caller
        // inspects any views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The index-th icon of the category bar (R.id.category) or the parts bar (R.id.parts). */
    static ImageView icon(MainActivity activity, int bar, int index) {
        ViewGroup group = (ViewGroup) activity.findViewById(bar);
        // Walks down through each level's last child until it reaches the scroll view.
        while (!(group instanceof HorizontalScrollView)) {
            group = (ViewGroup) group.getChildAt(group.getChildCount() - 1);
        }
        // The scroll view's only child is the row that holds the icons.
        return (ImageView) ((ViewGroup) group.getChildAt(0)).getChildAt(index);
    }

    static void tap(MainActivity activity, int bar, int index) {
        icon(activity, bar, index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The colour of an icon's frame, on its left edge. */
    static int frame(ImageView icon) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // x=2 at mid-height lies on the frame's left edge. The mask drops alpha, so the result
        // compares with 0xRRGGBB constants.
        return bitmap.getPixel(2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /** Sends one touch to the overlay over the picture; x and y count from the picture's corner. */
    static void touch(MainActivity activity, int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer ids 0..count-1 equal their index, so a
        // pointer-index shift of 1 names the second pair.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        View overlay = activity.findViewById(R.id.imagecreate);
        overlay.dispatchTouchEvent(event);
        event.recycle();
    }
}
