/*
 * Shows a horizontally scrolling strip of category icons and handles taps on them. The icon for
 * the current category is drawn on a blue background, and the others are drawn on white with a
 * black rounded border. Each icon's click listener, keyed by its index in imgview, either asks the
 * ImageCreate fragment to save or share the picture, or switches the category. A switch recolors
 * the old and new icons, tells MainActivity to reset its parts, moves ImageCreate's drag target,
 * and then updates now_cate_name. newInstance must run before the view is created, because the
 * listeners use the static imagecreate and mainac.
 */
package jp.aldatra.likeness.maker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class Category extends Fragment {
    /**
     * Held statically along with now_cate_name, mainac and imagecreate. Every newInstance call
     * after the first hands back the same fragment, and the selected category outlives its views.
     */
    private static Category instance = null;

    private View rootView = null;
    private LinearLayout layout;
    private ImageUtil iutil = new ImageUtil();
    private ArrayList< Integer > drawablelist;
    private static String now_cate_name;
    /**
     * Entry name and index of the icon drawn as selected. changeImgBack redraws it unselected when
     * another category is picked. An empty name means no icon is selected.
     */
    private String before_cate_name = "";
    private int before_no = 0;
    private ImageView[] imgview;

    private static MainActivity mainac = null;
    private static ImageCreate imagecreate = null;

    /**
     * Only the first call stores imagecreate_ and sets the starting category to "back". Every call
     * stores mainac_, so a recreated activity, not the destroyed one, gets the category changes.
     * Later calls return the existing fragment.
     */
    public static Category newInstance(MainActivity mainac_, ImageCreate imagecreate_) {
        if(instance == null) {
            instance = new Category();
            imagecreate = imagecreate_;
            now_cate_name = "back";
        }
        mainac = mainac_;
        return instance;
    }
    private Category getInstance() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The strip is built in code: a horizontal scroll view holding one LinearLayout, which
        // setImageView fills with icons from left to right.
        HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
        layout = new LinearLayout(getActivity());
        scrollView.addView(layout);
        drawablelist = iutil.getdrawableId("headmenu_icon_", true);
        setImageView(drawablelist, layout);

        rootView = inflater.inflate( R.layout.imagecreate, container, false );
        return scrollView;
    }

    /**
     * Builds one icon view per drawable, in list order, so index i in imgview is the same i given
     * to that icon's click listener. The icon whose entry name, stripped of "headmenu_icon_NN_", is
     * now_cate_name is drawn selected, and its entry name is remembered as the one to unselect on
     * the next change. If no icon matches, before_cate_name stays empty.
     */
    private void setImageView(ArrayList< Integer > drawablelist, LinearLayout layout) {
        imgview = new ImageView[drawablelist.size()];
        for(int i = 0; i < drawablelist.size(); i++) {
            Bitmap setimg = BitmapFactory.decodeResource(getResources(), drawablelist.get(i));
            String entry_name = getResources().getResourceEntryName(drawablelist.get(i));
            if (entry_name.replaceAll("headmenu_icon_[0-9]{2}_","").equals(now_cate_name)) {
                setimg = setImgBack(setimg,true);
                before_cate_name = entry_name;
                before_no = i;
            } else {
                setimg = setImgBack(setimg, false);
            }
            imgview[i] = new ImageView(getActivity());
            imgview[i].setImageBitmap(setimg);
            imgview[i].setOnClickListener(new ChangeImgClickListener(drawablelist.get(i), i, getInstance()));
            layout.addView(imgview[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 0, 0);
            imgview[i].setLayoutParams( layoutParams );
        }
    }

    /**
     * Looks each icon up again by its drawable entry name. It draws icon no as selected and,
     * unless before_parts_name is empty, redraws icon before_no as unselected. The click listener
     * calls it only when the tapped category differs from now_cate_name.
     */
    private void changeImgBack(String get_parts_name, int no, String before_parts_name, int before_no) {
        Bitmap changeimg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(get_parts_name , "drawable", getActivity().getPackageName()));
        changeimg = setImgBack(changeimg,true);
        imgview[no].setImageBitmap(changeimg);
        if (!before_parts_name.equals("")) {
            changeimg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(before_parts_name , "drawable", getActivity().getPackageName()));
            changeimg = setImgBack(changeimg,false);
            imgview[before_no].setImageBitmap(changeimg);
        }
    }

    /**
     * Returns a new bitmap 10 pixels wider and taller than setimg, with setimg drawn 5 pixels in
     * from each edge. An 80x80 icon becomes 90x90, with the icon at (5,5)-(85,85). Selected icons
     * get a solid blue fill. Others get white and a rounded black border of stroke 10 on the outer
     * edge, of which only the inner half shows. A null setimg gives null.
     */
    private Bitmap setImgBack(Bitmap setimg, boolean select_flg) {
        Bitmap change_bitmap = null;
        Paint paint = new Paint();
        paint.setColor( Color.BLACK) ;
        paint.setStyle( Paint.Style.STROKE) ;
        paint.setStrokeWidth(10);
        paint.setDither(true);                    // set the dither to true
        paint.setAntiAlias(true);                 // set anti alias
        if (setimg != null) {
            final Rect bdst = new Rect(0, 0, setimg.getWidth(), setimg.getHeight());
            final RectF brect = new RectF(5, 5, setimg.getWidth() + 5, setimg.getHeight() + 5);
            final RectF drect = new RectF(0, 0, setimg.getWidth() + 10, setimg.getHeight() + 10);
            change_bitmap = Bitmap.createBitmap(setimg.getWidth(), setimg.getHeight(), Bitmap.Config.ARGB_8888);
            // The scaled copy is still blank; it only supplies the enlarged canvas.
            change_bitmap = Bitmap.createScaledBitmap(change_bitmap, setimg.getWidth() + 10, setimg.getHeight() + 10, false);
            Canvas offScreen = new Canvas(change_bitmap);
            if (select_flg) {
                offScreen.drawColor(Color.rgb(0, 173, 237));
            } else {
                offScreen.drawColor(Color.WHITE);
                offScreen.drawRoundRect(drect, 10, 10, paint);
            }
            offScreen.drawBitmap(setimg, bdst, brect, null);
        }
        return change_bitmap;
    }

    /**
     * Each icon gets its own listener holding its resource id, its index in imgview and the
     * fragment. The category is the entry name without the "headmenu_icon_NN_" prefix and is
     * worked out once here, so an entry "headmenu_icon_03_eye" gives "eye".
     */
    class ChangeImgClickListener implements ImageView.OnClickListener {
        private String parts_name;
        private Integer get_id;
        private int no = 0;
        private String get_cate_name = "";
        private String change_cate_name = "";
        private Category get_Cate;
        public ChangeImgClickListener(Integer get_id_, int no_, Category Cate_) {
            get_id = get_id_;
            no = no_;
            get_Cate = Cate_;

            get_cate_name = getResources().getResourceEntryName(get_id_);
            change_cate_name = get_cate_name.replaceAll("headmenu_icon_[0-9]{2}_","");
        }

        public void onClick(View v) {
            // クリック時の処理
            if (change_cate_name.equals("save")) {
                imagecreate.SaveCreateImg(false);
            } else if (change_cate_name.equals("tweet")) {
                imagecreate.SaveCreateImg(true);
            } else {
                Log.v("now_cate_name",now_cate_name);
                Log.v("change_cate_name",change_cate_name);
                // Tapping the category that is already selected does nothing.
                if (!change_cate_name.equals(now_cate_name)) {
                    System.runFinalization();
                    System.gc();
                    // before_cate_name and before_no are passed to changeImgBack before they are
                    // overwritten with this icon. now_cate_name changes last, after the image
                    // fragment has moved its drag target.
                    parts_name = imagecreate.getPartsName(change_cate_name);
                    get_Cate.changeImgBack(get_cate_name, no, before_cate_name, before_no);
                    get_Cate.before_cate_name = get_cate_name;
                    get_Cate.before_no = no;

                    // The activity receives the new category and the part name that category
                    // currently shows. The image fragment then points its drag and pinch handling
                    // at that category's part.
                    mainac.partsResetting(change_cate_name, parts_name);
                    imagecreate.reset_TouchListener(change_cate_name);

                    now_cate_name = change_cate_name;
                }
            }
        }
    }
}
