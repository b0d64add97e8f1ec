/*
 * Shows a single mutable bitmap, drawn at the view's top-left corner. InitBitmap must run first:
 * it sets both mWallBitmap and the mWallCanvas that ExpansionImg draws on, and onDraw needs
 * mWallBitmap to be non-null.
 */
package jp.aldatra.likeness.maker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ImgPartsView extends View {
	
	private Bitmap mWallBitmap;  //表示するBitmap
	private Canvas mWallCanvas;  //mWallBitmapの描画領域
	private ImageUtil iutil = new ImageUtil();
	
	public ImgPartsView(Context context) {
		super(context);
	}

	public ImgPartsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImgPartsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/** 受け取った画像を指定倍率でリサイズし、canvasに描画する。*/
	public void ExpansionImg(Bitmap src, float scale_ratio) {
		mWallBitmap = iutil.resizeBitmapImg(src, scale_ratio);
		mWallCanvas.drawBitmap(mWallBitmap, 100, 0.0f, null);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		canvas.drawBitmap(mWallBitmap, 0, 0, null);
		super.onDraw(canvas);
	}
	
	public void InitBitmap(Activity activity, Bitmap get_bitmap, boolean not_disSize_flg){
		// The old bitmap's pixel memory is freed here, so a bitmap handed out earlier by GetBitmap
		// must not be used after this call.
		if(mWallBitmap != null) mWallBitmap.recycle();
		mWallBitmap = null;
		// The copy is a mutable ARGB_8888 bitmap because new Canvas(Bitmap) rejects an immutable
		// bitmap.
		mWallBitmap = get_bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mWallBitmap = iutil.resizeBitmapToDisplaySize(activity, mWallBitmap, not_disSize_flg);
		mWallCanvas = null;
		mWallCanvas = new Canvas(mWallBitmap);
		invalidate();
	}
	
	public Bitmap GetBitmap(){
		return mWallBitmap;
	}
	
}
