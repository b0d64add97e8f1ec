/*
 * A fragment that shows one category's thumbnails in a horizontal scrolling strip. Each thumbnail
 * gets a frame: red for the selected one, black for the rest. Tapping a different thumbnail swaps
 * the two frames, remembers the new selection and tells ImageCreate to change the part, using the
 * name with "thum_" removed. The category, initial part, display and ImageCreate are static and
 * set by newInstance, so newInstance must run before the view is created.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class Parts extends Fragment {
	private HorizontalScrollView scrollView = null;

	private ImageView[] imgview = null;
	private ImageUtil iutil = new ImageUtil();
	private LinearLayout layout = null;

	private ArrayList<Integer> drawablelist = null;
	
	/**
	 * These hold the selected thumbnail's resource entry name and its strip index. An empty name
	 * means nothing is selected, and changeImgBack then leaves every old frame alone.
	 */
	private String before_parts_name = "";
	private int before_no = 0;
	/**
	 * These statics are shared by every Parts object and are overwritten on each newInstance call.
	 */
	private static String category_name = null;
	private static String init_parts_name = null;
	private static Display display = null;
	private static ImageCreate imagecreate = null;
	private static Parts instance = null;
	
	public static Parts newInstance(ImageCreate icreate, Display d, String cn, String pn, Parts parts) {
		if(parts == null) instance = new Parts();
		else instance = parts;
		
		imagecreate = icreate;
		display = d;
		// An empty category falls back to "back". A non-empty part name goes through addPartsName,
		// for example "back1" becomes "thum_back1".
		if(cn.length() < 1) setCategory_name("back");
		else setCategory_name(cn);
		if(pn.length() > 0) init_parts_name = instance.addPartsName(pn);
		else init_parts_name = "";
		return instance;
	}
	
	private String addPartsName(String parts_name){
		// Names containing face, hair or back get the "thum_" prefix, for example "hair2" becomes
		// "thum_hair2". Other names, such as "eye2", are returned unchanged.
		if(parts_name.matches(".*face.*")||parts_name.matches(".*hair.*")||parts_name.matches(".*back.*")){
			parts_name = "thum_" + parts_name;
		}
		return parts_name;
	}
	
	private Parts getInstance(){
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		scrollView = new HorizontalScrollView(getActivity());
		
		layout = new LinearLayout(getActivity());
		scrollView.addView(layout);
		// The category name is also prefixed before the drawable lookup, so "back" is queried as
		// "thum_back".
		String get_part_name = addPartsName(getCategory_name());
		drawablelist = iutil.getdrawableId(get_part_name, false);
		setImageView(drawablelist, layout);
		return scrollView;
	}
	/*
	 * このコードを使うと配置パーツごとの切り替えを動的に実現できるようになる
	 */
	public void onCreateAgain(String get_id_name) {
		super.onResume();
		
		// This needs the scrollView created by onCreateView. Unlike onCreateView, it uses
		// get_id_name exactly as given, with no prefix.
		layout = new LinearLayout(getActivity());
		scrollView.removeAllViews();
		scrollView.addView(layout);
		drawablelist = iutil.getdrawableId(get_id_name, false);
		setImageView(drawablelist, layout);
	}

	private void setImageView(ArrayList<Integer> drawablelist, LinearLayout layout) {

		// The array is sized to the list, so index i matches the index captured by the click
		// listener for that thumbnail.
		imgview = new ImageView[drawablelist.size()];

		for(int i = 0; i < drawablelist.size(); i++) {
			Bitmap setimg = BitmapFactory.decodeResource(getResources(), drawablelist.get(i));
			// The match is on the resource entry name. When no entry matches, before_parts_name
			// and before_no keep their earlier values.
			if(getResources().getResourceEntryName(drawablelist.get(i)).equals(init_parts_name)){  //初期配置ならパーツに赤枠を付ける
				setimg = setImgBack(setimg, true);
				before_parts_name = init_parts_name;
				before_no = i;
			}else{
				setimg = setImgBack(setimg, false);
			}
			
			imgview[i] = new ImageView(getActivity());
			imgview[i].setImageBitmap(setimg);
	
			imgview[i].setOnClickListener(new ChangeImgClickListener(drawablelist.get(i), i, getInstance()));
			
			// /res/drawable/ からアイテムに応じた画像を取り出し、新規に作ったLinearLayoutに追加する
			layout.addView(imgview[i]);
			
			// LayoutParamsを生成し、imgViewに設定する
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 0, 0); // imgViewの左方向と上方向に10ピクセル分のマージンを設ける
			imgview[i].setLayoutParams(layoutParams);
		}
	}
	
	class ChangeImgClickListener implements View.OnClickListener {
		private Integer get_id = null;
		private int no = 0;
		private String get_parts_name = "";
		private String change_parts_name = "";
		private Parts get_Parts = null;
		
		public ChangeImgClickListener(Integer get_id_, int no_, Parts parts_) {
			get_id = get_id_;
			no = no_;
			get_Parts = parts_;
			// replaceAll removes every "thum_", which gives the name sent to ImageCreate, for
			// example "thum_hair3" becomes "hair3".
			get_parts_name = getResources().getResourceEntryName(get_id_);
			change_parts_name = get_parts_name.replaceAll("thum_", "");
		}

		@Override
		public void onClick(View v) {
			// A tap on the thumbnail that is already selected does nothing.
			if(!get_parts_name.equals(get_Parts.before_parts_name)) {
				System.runFinalization();
				System.gc();
				get_Parts.changeImgBack(get_parts_name, no, before_parts_name, before_no);
				get_Parts.before_parts_name = get_parts_name;
				get_Parts.before_no = no;
				// ImageCreate gets the stripped part name and the current static category.
				imagecreate.changeImageView(change_parts_name, getCategory_name());
			}
		}
	}
	
	/**
	 * The result is 10 pixels larger in each direction than the source. A 100x80 thumbnail gives a
	 * 110x90 bitmap: the frame is stroked around the whole area, and the image is drawn into the
	 * region from (10,10) to (100,80), scaled to 90x70.
	 */
	private Bitmap setImgBack(Bitmap setimg, boolean select_flg){
        Paint paint = new Paint();
        if(select_flg) paint.setColor(Color.RED);
        else paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rectangle's edge, so about half of the 10-pixel width falls
        // inside the bitmap.
        paint.setStrokeWidth(10);//線の太さ
        paint.setDither(true);                    // 画質優先
        paint.setAntiAlias(true);                 // アンチエイリアスの有効化

        Rect bdst = new Rect(0,0,setimg.getWidth(), setimg.getHeight());
        RectF   brect = new RectF(10,10,setimg.getWidth(), setimg.getHeight());
        RectF   drect = new RectF(0,0,setimg.getWidth()+10,setimg.getHeight()+10);
        
        Bitmap change_bitmap = scaleBitmap(setimg);
        change_bitmap = Bitmap.createScaledBitmap(change_bitmap,setimg.getWidth() + 10 , setimg.getHeight() + 10, false);
        Canvas offScreen = new Canvas(change_bitmap);

        offScreen.drawRoundRect(drect, 10, 10, paint);
        offScreen.drawBitmap(setimg , bdst ,brect, null );
        return change_bitmap;
	}
	
	private void changeImgBack(String get_parts_name, int no, String before_parts_name, int before_no){
		// The drawable id is looked up by entry name in this app's package.
		Bitmap changeimg = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier(get_parts_name, "drawable", getActivity().getPackageName()));
		changeimg = setImgBack(changeimg, true); 
		imgview[no].setImageBitmap(changeimg);
		
		if(!before_parts_name.equals("")){
			changeimg = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier(before_parts_name, "drawable", getActivity().getPackageName()));
			changeimg = setImgBack(changeimg, false);
			imgview[before_no].setImageBitmap(changeimg);
		}
	}
	
	private Bitmap scaleBitmap(Bitmap img){
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.bg, options);
		
		int scaleW = options.outWidth / img.getWidth() + 1;
		int scaleH = options.outHeight / img.getHeight() + 1;
		options.inSampleSize = Math.max(scaleW, scaleH);
		options.inJustDecodeBounds = false;
		Bitmap scaleimg = BitmapFactory.decodeResource(getResources(), R.drawable.bg, options);
		return scaleimg;
	}

	public static String getCategory_name() {
		return category_name;
	}

	/**
	 * Because the field is static, a new category applies to every Parts object, including its
	 * click listeners.
	 */
	public static void setCategory_name(String category_name) {
		Parts.category_name = category_name;
	}
}
