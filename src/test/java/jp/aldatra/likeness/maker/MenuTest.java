/*
 * Checks the options menu: three items with ids counted from Menu.FIRST, titles and icons that
 * depend on the locale, and a gallery item that opens a chooser around an image pick.
 */
package jp.aldatra.likeness.maker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static void assertItems(String[] titles, int[] icons) {
        MainActivity activity = App.start();
        Menu menu = new RoboMenu(activity);
        // onCreatePanelMenu is called directly on a RoboMenu so that the items can be read without
        // a real panel.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(3, menu.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(Menu.FIRST + i, menu.getItem(i).getItemId());
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            // getCreatedFromResId gives the drawable resource that each icon was loaded from.
            assertEquals(icons[i], shadowOf(menu.getItem(i).getIcon()).getCreatedFromResId());
        }
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseMenu() {
        assertItems(new String[] {"保存", "ギャラリー", "つぶやく"}, new int[] {R.drawable.save, R.drawable.load, R.drawable.tweet});
    }

    @Test
    @Config(qualifiers = "ja")
    public void otherLocalesGetTheEnglishMenu() {
        assertItems(new String[] {"save", "gallery", "tweet"}, new int[] {R.drawable.save_en, R.drawable.load_en, R.drawable.tweet_en});
    }

    @Test
    public void galleryOpensAChooserAroundPick() {
        MainActivity activity = App.start();
        // Menu.FIRST + 1 is the second item, the gallery.
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("GALLERY", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the pick intent, whose data is the external images collection.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("content://media/external/images/media", pick.getDataString());
    }
}
