/*
 * Checks the save and tweet actions. Both write the picture square as a PNG into the
 * Ukiyo-eGallery folder of external storage. A save also records the PNG in the media store, and
 * it uploads a copy to the storage bucket when remote config turns enableCloudStorage on. The
 * bucket here is a folder in the app's files dir.
 */
package jp.aldatra.likeness.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * Category bar positions of the save and tweet icons: the ninth and tenth of its ten.
     */
    private static final int SAVE_ICON = 8, TWEET_ICON = 9;

    private static File saved() {
        // Because saved asserts exactly one file, each test must save only once.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Ukiyo-eGallery").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void saveWritesThePicturesSquareAsPng() throws Exception {
        MainActivity activity = App.start();
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        File png = saved();
        assertTrue(png.getName().matches("\\d{8}_\\d{6}\\.png"));
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Both sides of the PNG must equal the createimg view's height, and its corner pixel must
        // match the default back image's colour from BarsTest.
        int side = activity.findViewById(R.id.createimg).getHeight();
        assertEquals(side, picture.getWidth());
        assertEquals(side, picture.getHeight());
        assertEquals(0x9CCC65, picture.getPixel(10, 10) & 0xFFFFFF);
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The media store row points at the file through its _data column.
        assertEquals(png.getPath(), ((ContentValues) insert.getContentValues()).getAsString("_data"));
        assertEquals(activity.getString(R.string.save_img_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCopiesToTheBucketWhenRemoteConfigEnablesIt() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Writing remote_config.properties before start means the fetch during start reads
        // enableCloudStorage=true.
        try (FileOutputStream out = new FileOutputStream(new File(files, "remote_config.properties"))) {
            out.write("enableCloudStorage=true\n".getBytes("UTF-8"));
        }
        MainActivity activity = App.start();
        String uuid = FileUtils.readFile(activity, "uuid.txt");
        File bucket = new File(files, "YOUR_PROJECT_ID.appspot.com");
        // An object already at images/<uuid>.jpg must be gone after the save, and the upload must
        // land at <uuid>.jpg at the top of the bucket with the same bytes as the PNG.
        File old = new File(bucket, "images/" + uuid + ".jpg");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // Here the save is reached through its icon in the category bar rather than through the
        // menu.
        App.tap(activity, R.id.category, SAVE_ICON);
        assertFalse(old.exists());
        assertArrayEquals(Files.readAllBytes(saved().toPath()), Files.readAllBytes(new File(bucket, uuid + ".jpg").toPath()));
    }

    @Test
    public void saveLeavesTheBucketAloneByDefault() {
        MainActivity activity = App.start();
        App.tap(activity, R.id.category, SAVE_ICON);
        saved();
        // With no properties file, no bucket folder is made.
        assertFalse(new File(activity.getFilesDir(), "YOUR_PROJECT_ID.appspot.com").exists());
    }

    @Test
    public void tweetSavesAndSharesThePng() {
        MainActivity activity = App.start();
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The shared text is the share_msg string, then a full-width colon, then the store listing
        // address.
        assertEquals(activity.getString(R.string.share_msg) + "：https://play.google.com/store/apps/details?id=jp.aldatra.likeness.maker",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a file URI of the PNG that was just saved, and no toast appears.
        assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tweetWithNoAppToShareShowsAToast() {
        MainActivity activity = App.start();
        // checkActivities(true) makes starting an activity that nothing handles throw. The app
        // answers with the not_shareapp_msg toast, and the PNG is still saved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.tap(activity, R.id.category, TWEET_ICON);
        saved();
        assertEquals(activity.getString(R.string.not_shareapp_msg), ShadowToast.getTextOfLatestToast());
    }
}
