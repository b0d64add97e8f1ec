/*
 * Checks start-up. One UUID is kept in uuid.txt across starts. The test also checks the three
 * fragments, the default margins of the eight part views, re-centring after rotation, that remote
 * config activates only a successful fetch, the interstitial count and the wakeup event. Margins
 * assume a 320 by 470 area, with side 205 and left (320-205)/2 = 57.
 */
package jp.aldatra.likeness.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.nend.android.NendAdInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startKeepsOneUuidAndShowsTheDefaultPicture() {
        MainActivity activity = App.start();
        String uuid = FileUtils.readFile(activity, "uuid.txt");
        // fromString throws if the text is not a UUID, so this line checks the format.
        UUID.fromString(uuid);
        // The second start reads the file that the first wrote instead of making a new UUID.
        App.start();
        assertEquals(uuid, FileUtils.readFile(activity, "uuid.txt"));

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.imagecreate) instanceof ImageCreate);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.category) instanceof Category);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.parts) instanceof Parts);
        int side = 470 * 7 / 16, left = (320 - side) / 2;
        // The mole uses double arithmetic before the int cast, e.g. left 57 + 205/5.8 = 92.3,
        // which becomes 92.
        int[][] margins = {{R.id.back, left, 0}, {R.id.face, left, 0}, {R.id.hair, left, 0}, {R.id.eye, left + side / 5, side * 4 / 10},
                {R.id.brow, left + side / 5, side * 3 / 10}, {R.id.nose, left + side / 5, side * 9 / 20},
                {R.id.mouth, left + side / 5, side * 6 / 10}, {R.id.mole, (int) (left + side / 5.8), (int) (side * 6.5 / 10)}};
        for (int[] margin : margins) {
            ImgPartsView part = (ImgPartsView) activity.findViewById(margin[0]);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) part.getLayoutParams();
            assertEquals(margin[1], params.leftMargin);
            assertEquals(margin[2], params.topMargin);
        }
        assertEquals(side, ((ImgPartsView) activity.findViewById(R.id.face)).GetBitmap().getWidth());
        assertEquals(80, ((ImgPartsView) activity.findViewById(R.id.eye)).GetBitmap().getWidth());
    }

    @Test
    public void rotationCentresThePictureAnewAndTheBarsGoOnWorking() {
        App.start();
        // +land makes the area 470 by 320, so the recreated picture's side is 320*7/16 = 140,
        // placed at (470-140)/2 = 165.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = App.controller.recreate().get();
        ShadowLooper.idleMainLooper();
        RelativeLayout.LayoutParams back = (RelativeLayout.LayoutParams) activity.findViewById(R.id.back).getLayoutParams();
        assertEquals((470 - 320 * 7 / 16) / 2, back.leftMargin);
        App.tap(activity, R.id.category, 3);
        assertEquals(2, ((ViewGroup) App.icon(activity, R.id.parts, 0).getParent()).getChildCount());
    }

    @Test
    public void remoteConfigActivatesASuccessfulFetchOnly() throws Exception {
        File server = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.properties");
        // A folder at the properties path makes the file read fail with an IOException, so the
        // fetch fails and nothing is activated.
        server.mkdirs();
        App.start();
        assertFalse(FirebaseRemoteConfig.getInstance().getBoolean("enableCloudStorage"));
        // Replacing the folder with a real file lets the next start's fetch succeed and activate
        // true.
        server.delete();
        try (FileOutputStream out = new FileOutputStream(server)) {
            out.write("enableCloudStorage=true\n".getBytes("UTF-8"));
        }
        App.start();
        assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("enableCloudStorage"));
    }

    @Test
    public void interstitialIsShownForAtMostThreeLoads() {
        MainActivity activity = App.start();
        // Three loads after the first raise adcount only to 3.
        assertEquals(1, activity.adcount);
        for (int i = 0; i < 3; i++) {
            NendAdInterstitial.loadAd(activity, "YOUR_NEND_API_KEY", 0);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.adcount);
    }

    @Test
    public void startLogsTheWakeupEvent() {
        App.start();
        // The log line is the event name followed by each parameter as key=value.
        assertEquals("debug wakeup=true", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }
}
