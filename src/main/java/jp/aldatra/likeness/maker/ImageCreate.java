/*
 * Builds a picture from stacked part views, one per category key such as face, eye or back, with
 * img_map naming the drawable each view shows. newInstance must run first, because it sets the
 * drawing size setwidth by setheight that the margins and drag limits use. onCreateView then fills
 * the maps and views, and only after that can changeImageView or reset_TouchListener be called. A
 * touch overlay, parts_view, drags the selected part and feeds a pinch detector that scales it;
 * listener_count and change_img name that part. SaveCreateImg snapshots the layout, crops a
 * centred square and saves it as a PNG, optionally uploading and sharing it.
 */
package jp.aldatra.likeness.maker;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class ImageCreate extends Fragment {
    /**
     * Static, so newInstance returns the same fragment across calls and keeps uuid and the display
     * size.
     */
    private static ImageCreate instance = null;
    private static Display display;
    // setheight is also the side that ImageUtil scales full-picture parts to.
    static int setwidth,setheight;
    private static final String ENABLE_CLOUD_STORAGE = "enableCloudStorage";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Created in onCreateView and fed every touch by DragViewListener. _scaleFactor holds the
     * detector's last factor. scale_flg is true during a pinch and stops drags from moving the
     * part meanwhile.
     */
    private ScaleGestureDetector gesDetect = null;
    private float _scaleFactor = 1.f;
    private boolean scale_flg = false;

    /**
     * Maps each category key to a drawable name, e.g. "eye" to "eye1". The digits in the name are
     * the part number that partsNo reads.
     */
    private HashMap<String, String> img_map;
    /**
     * arr_imgpartview and the two ratio arrays share one index per key, in img_map's key order,
     * and listener_map maps each key to that index.
     */
    private ImgPartsView[] arr_imgpartview;
    /**
     * Categories that never get the drag listener.
     */
    private String[] arr_not_listener;
    private HashMap<String, Integer> listener_map;
    private Bitmap bitmap_img,change_img;
    private View parts_view;
    /**
     * Index of the part that pinches scale; it is set to 0 whenever no part is draggable.
     * change_img is then that part's bitmap, or null.
     */
    private Integer listener_count;
    private FileUtils fileUtils;
    /**
     * scale_ratio is the committed ratio per part, starting at 1. set_scale_ratio is the ratio
     * from the latest pinch, and stays 0 until that part is first pinched.
     */
    private float[] scale_ratio;
    private float[] set_scale_ratio;
    private static String uuid;

    // 画像操作機能
    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The new ratio is the committed ratio times the detector's factor. A growing factor
            // is capped at 2.0 and a shrinking one floored at 0.5, so a committed 1.9 pinched by
            // 1.1 gives 2.09, clamped to 2.0. An unchanged factor redraws nothing.
            if (_scaleFactor < detector.getScaleFactor()) {
                set_scale_ratio[listener_count] = scale_ratio[listener_count] * detector.getScaleFactor();

                if (set_scale_ratio[listener_count] > 2.0f) {
                    set_scale_ratio[listener_count] = 2.0f;
                }
                arr_imgpartview[listener_count].ExpansionImg(change_img, set_scale_ratio[listener_count]);
            } else if (_scaleFactor > detector.getScaleFactor()) {

                set_scale_ratio[listener_count] = scale_ratio[listener_count] * detector.getScaleFactor();
                if (set_scale_ratio[listener_count] < 0.5f) {
                    set_scale_ratio[listener_count] = 0.5f;
                }
                arr_imgpartview[listener_count].ExpansionImg(change_img, set_scale_ratio[listener_count]);
            }


            _scaleFactor = detector.getScaleFactor();

            // The base class returns false, so the detector never treats an event as handled.
            // getScaleFactor therefore keeps accumulating from the start of the gesture, which is
            // why it multiplies the committed ratio.
            return super.onScale(detector);

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scale_flg = true;
            // The base result, true, lets the gesture go ahead.
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scale_flg = false;
            // Commits the pinched ratio so the next gesture starts from it. A set ratio of 0 means
            // the part was never pinched, so there is nothing to commit.
            if (set_scale_ratio[listener_count] > 0.0f) {
                scale_ratio[listener_count] = set_scale_ratio[listener_count];
            }
            super.onScaleEnd(detector);
        }
    };

    private HashMap<String,String> initImgMap(HashMap<String,String> init_img_map) {
        init_img_map.put("eye","eye1");
        init_img_map.put("brow","brow1");
        init_img_map.put("face","face1");
        init_img_map.put("hair","hair1");
        init_img_map.put("mouth","mouth1");
        init_img_map.put("nose","nose1");
        init_img_map.put("back","back0");
        init_img_map.put("mole","mole0");
        // At its only call site init_img_map is img_map itself, so the array gets one slot per
        // key, eight in all.
        arr_imgpartview = new ImgPartsView[img_map.size()];
        return init_img_map;
    }

    /**
     * Indexes follow the map's key iteration order, and listener_map records each key's index so
     * later calls find the same view. changeImageView only replaces values of existing keys, so
     * the order and indices stay the same.
     */
    private void setImageView(HashMap<String,String> set_img_map, String parts_cate, boolean init_flg) {
        Integer count = 0;
        for (String key : set_img_map.keySet()) {
            boolean listener_flg = false;
            int marginTop = 0;
            if (init_flg) {
                // Each part view is found by an id named after its key.
                arr_imgpartview[count] = (ImgPartsView) getActivity().findViewById( getResources().getIdentifier( key, "id", getActivity().getPackageName()));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Parts sit in a square of side setheight centred across the width. With setwidth
                // 1080 and setheight 840, the base left is 120, so the eye goes to left 288, top
                // 336. Face, hair and back keep the base left and a top of 0. The mole's fractions
                // are cast after adding, giving left 264, top 546.
                int marginLeft = Math.abs(setwidth - setheight) / 2;
                if (key.equals("brow")) {
                    marginLeft += setheight / 5;
                    marginTop += setheight * 3 / 10;
                } else if (key.equals("eye")) {
                    marginLeft += setheight / 5;
                    marginTop += setheight * 4 / 10;
                } else if (key.equals("nose")) {
                    marginLeft += setheight / 5;
                    marginTop += setheight * 9 / 20;
                } else if (key.equals("mouth")) {
                    marginLeft += setheight / 5;
                    marginTop += setheight * 6 / 10;
                } else if (key.equals("mole")) {
                    marginLeft = (int)(marginLeft + setheight / 5.8);
                    marginTop = (int)(marginTop + setheight * 6.5 / 10);
                }
                layoutParams.setMargins(marginLeft, marginTop, 0, 0);
                arr_imgpartview[count].setLayoutParams(layoutParams);
                // Runs for each key during init and leaves every committed ratio at 1 and every
                // pinched ratio at 0.
                scale_ratio = new float[img_map.size()];
                set_scale_ratio = new float[img_map.size()];
                Arrays.fill(scale_ratio,1.0f);
                Arrays.fill(set_scale_ratio,0.0f);
            }
            if (!Arrays.asList(arr_not_listener).contains( key ) ) {
                listener_flg = true;
            }

            // Every call decodes and sets all parts again, not just the changed one.
            bitmap_img = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(set_img_map.get(key), "drawable", getActivity().getPackageName()));
            arr_imgpartview[count].InitBitmap(getActivity(), bitmap_img, listener_flg);

            // After a change, a part that was pinched before is redrawn at its pinched ratio, so
            // the new drawable keeps that size.
            if (!init_flg) {
                if (set_scale_ratio[count] > 0.0f) {
                    arr_imgpartview[count].ExpansionImg(bitmap_img,set_scale_ratio[count]);
                }
            }
            listener_map.put(key, count);
            // Only the part for parts_cate gets the overlay's touch handling, and only if it is
            // draggable. At init parts_cate is "back", which is never draggable, so no drag
            // listener is set then.
            if (key.equals(parts_cate) && listener_flg) {
                // Number 0 detaches the drag listener.
                int parts_no = partsNo(set_img_map.get(key));
                if (parts_no > 0) {
                    parts_view.setOnTouchListener( new DragViewListener( arr_imgpartview[count] ) );
                    listener_count = count;
                    change_img = bitmap_img;
                } else {
                    parts_view.setOnTouchListener(null);
                    listener_count = 0;
                    change_img = null;
                }
            }
            ++count;
        }
    }

    /**
     * Joins all digits of the drawable name, so "eye12" gives 12. A name with no digits throws
     * NumberFormatException.
     */
    private static int partsNo(String drawable_name) {
        return Integer.parseInt(drawable_name.replaceAll("[^0-9]", ""));
    }

    /**
     * Only the first call stores uuid_. Every call stores display_, so a recreated activity, e.g.
     * after a rotation, lays out by its own display. The drawing area is the full display width
     * and 7/16 of its height, so a display 1920 high gives setheight 840.
     */
    public static ImageCreate newInstance(Display display_, String uuid_) {
        if(instance == null) {
            uuid = uuid_;
            instance = new ImageCreate();
        }
        display = display_;
        setwidth = display.getWidth();
        setheight = display.getHeight() * 7 / 16;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // v is returned as the fragment's view. A second inflation of the same layout is added to
        // container as parts_view, the overlay that receives drag and pinch touches.
        View v = inflater.inflate( R.layout.imagecreate, container, false );
        arr_not_listener = new String[3];
        arr_not_listener[0] = "face";
        arr_not_listener[1] = "hair";
        arr_not_listener[2] = "back";
        listener_map = new HashMap<String, Integer>();
        img_map = new HashMap<String,String>();
        img_map = initImgMap(img_map);

        parts_view = inflater.inflate(R.layout.imagecreate, null);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.addView(parts_view, rlp);
        String init_parts_cate = "back";

        setImageView(img_map,init_parts_cate,true);

        gesDetect = new ScaleGestureDetector(getActivity(), onScaleGestureListener);

        return v;
    }

    public void changeImageView(String change_name,String change_cate) {
        // Stores the new drawable for change_cate and rebuilds every part. If that category is
        // draggable, drag and pinch move to its part with the new bitmap.
        img_map.put(change_cate,change_name);
        setImageView(img_map,change_cate,false);
    }

    public void reset_TouchListener(String change_category) {
        // A draggable change_category must be a key set by setImageView. An unknown one makes
        // listener_map.get return null, and unboxing it throws. As in setImageView, a part
        // numbered 0 gets no drag listener.
        if (!Arrays.asList(arr_not_listener).contains(change_category) && partsNo(img_map.get(change_category)) > 0) {
            parts_view.setOnTouchListener( new DragViewListener( arr_imgpartview[ listener_map.get(change_category) ] ) );
            listener_count = listener_map.get(change_category);
            change_img = arr_imgpartview[ listener_map.get(change_category) ].GetBitmap();
        } else {
            parts_view.setOnTouchListener(null);
            listener_count = 0;
            change_img = null;
        }
    }

    public String getPartsName(String cate_name) {
        // Returns null for a category not in img_map.
        return img_map.get(cate_name);
    }

    private void saveBitmapToSd(Bitmap mBitmap, boolean tweet_flg) {
        String sSDCardPath =  Environment.getExternalStorageDirectory().getPath();
        String sSDSavePath = sSDCardPath + "/Ukiyo-eGallery";
        File file = new File(sSDSavePath );
        // A failed mkdir is only logged; the write below then fails and is caught.
        if(file.exists() == false){
            if(file.mkdir() == false){
                Log.e("Debug", "Make Dir Error");
            }
        }
        Calendar cal = Calendar.getInstance();
        // Names the file by local time to the second, so two saves within one second use the same
        // path and the later one overwrites the earlier.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fname = sf.format(cal.getTime()) + ".png";
        String imgPath = sSDSavePath + "/" + fname;
        File f = new File(imgPath);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 is ignored. The bytes are kept in data for
            // the upload as well.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] data = bytes.toByteArray();
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // Registering the path with the media store lets gallery apps find the file.
            registAndroidDB(imgPath);
            if (!tweet_flg) {
                Toast.makeText(getActivity(),""+ getString(R.string.save_img_msg), Toast.LENGTH_LONG).show();
            }
            // The cloud upload runs only when the remote config flag is true. Both Storage calls
            // start asynchronous tasks and return at once, so the upload does not wait for the
            // delete, and their outcomes never reach the catch below.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            if (mFirebaseRemoteConfig.getBoolean(ENABLE_CLOUD_STORAGE)) {
                // Create a Cloud Storage reference from the app
                StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
                delFireStorageFile(storageRef,uuid);
                uploadFireStorageFile(data, storageRef, uuid);
            }
        } catch (Exception e) {
            // Any failure in writing, registering or the config check lands here and is only
            // logged.
            Log.e("Debug", "Save Error", e);
        }
        // Runs only when the file exists, so a failed write shares nothing, while a failure in a
        // later step above still shares. The shared image is referenced by file URI.
        if (tweet_flg && f.exists()) {
            try {
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.setType("image/png");
                tweetIntent.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.share_msg) + "：" + "https://play.google.com/store/apps/details?id=jp.aldatra.likeness.maker");
                tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imgPath));
                startActivity(tweetIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "" + getString(R.string.not_shareapp_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void uploadFireStorageFile(byte[] data, StorageReference ref, String uuid) {
        StorageReference Ref = ref.child(uuid + ".jpg");
        StorageReference ImagesRef = ref.child("images/" + uuid + ".jpg");
        
        // While the file names are the same, the references point to different files
        Ref.getName().equals(ImagesRef.getName());    // true
        Ref.getPath().equals(ImagesRef.getPath());    // false

        // putBytes starts an asynchronous upload of data under uuid with a ".jpg" name.
        UploadTask uploadTask = Ref.putBytes(data);
        //for upload check V
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // taskSnapshot.getMetadata() contains file metadata such as size, content-type,
                // and download URL.
                taskSnapshot.getDownloadUrl();
            }
        });
        //for upload check ^
    }

    private void delFireStorageFile(StorageReference ref, String uuid) {
        // Create a reference to the file to delete
        StorageReference delref = ref.child("images/" + uuid + ".jpg");

        // Delete the file
        delref.delete().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // File deleted successfully
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Uh-oh, an error occurred!
            }
        });
    }

    private void registAndroidDB( String path ) {
        // Inserts a media store row with the PNG MIME type and the file path in the "_data"
        // column.
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getActivity().getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put("_data", path);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void SaveCreateImg(boolean tweet_flg) {
        RelativeLayout Layout = (RelativeLayout)getActivity().findViewById(R.id.createimg);
        // Turning the drawing cache off and on drops any old cache, so getDrawingCache renders the
        // parts as they are now. The copy keeps the pixels after the cache is rebuilt or freed.
        Layout.setDrawingCacheEnabled(false);
        Layout.setDrawingCacheEnabled(true);
        Bitmap mBitmap = Layout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);

        // Crops a centred square whose side is the snapshot height. A 1080x840 snapshot gives the
        // source (120,0)-(960,840), copied into an 840x840 bitmap.
        final Rect src = new Rect((mBitmap.getWidth() - mBitmap.getHeight())/2, 0, (mBitmap.getWidth() - mBitmap.getHeight())/2 + mBitmap.getHeight(), mBitmap.getHeight());
        final Rect dst = new Rect(0, 0, mBitmap.getHeight(), mBitmap.getHeight());
        Bitmap save_bitmap = Bitmap.createBitmap(mBitmap.getHeight(),mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(save_bitmap);
        canvas.drawBitmap(mBitmap, src, dst, null);

        saveBitmapToSd(save_bitmap, tweet_flg);

    }
    /**
     * Moves one part view by the finger's movement, clamped to the drawing area, and passes every
     * event on to the pinch detector.
     */
    public class DragViewListener implements View.OnTouchListener {

        private int oldx, oldy;
        private ImgPartsView dragipv;
        public DragViewListener(ImgPartsView ipv) {
            dragipv = ipv;
        }
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw screen coordinates are used so the deltas stay correct while the view itself
            // moves.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Nothing moves on down, but the position is still recorded below, so the
                    // first move measures from the touch point.
                    break;

                case MotionEvent.ACTION_MOVE:

                    // The new position is the view's current one plus the finger's movement since
                    // the last event. With setwidth 1080 and a part bitmap 200 wide, the clamp
                    // below keeps left between 0 and 880.
                    int left = dragipv.getLeft() + (x - oldx);
                    int top = dragipv.getTop() + (y - oldy);
                    // Keeps left within 0..setwidth minus the width of the dragged part's bitmap,
                    // and top within 0..setheight minus its height.
                    if (left < 0) {
                        left = 0;
                    } else if (left > setwidth - dragipv.GetBitmap().getWidth()){
                        left = setwidth - dragipv.GetBitmap().getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                    } else if (top > setheight - dragipv.GetBitmap().getHeight()) {
                        top = setheight - dragipv.GetBitmap().getHeight();
                    }
                    // While a pinch runs the part is not moved, but oldx and oldy still update, so
                    // no jump follows the pinch.
                    if (!scale_flg) {
                        dragipv.layout(left, top, (left + dragipv.getWidth()), (top + dragipv.getHeight()));
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    break;
            }
            oldx = x;
            oldy = y;
            // Every event goes to the pinch detector. Returning true keeps the rest of the gesture
            // coming to this listener.
            gesDetect.onTouchEvent( event );
            return true;
        }
    }

}
