/*
 * Helpers for part images. A reflective scan of the generated R.drawable class collects the
 * resource ids of one image family, and two Bitmap helpers scale an image either by a ratio or to
 * the square side held in ImageCreate.setheight.
 */
package jp.aldatra.likeness.maker;

import android.app.Activity;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class ImageUtil {

	/**
	 * Ids in R.drawable whose names start with prefix, in id order. With all_flg false only the
	 * prefix followed by a number counts, so "eye" gives eye1, eye2 and not e.g. eyebrow1.
	 */
	public ArrayList<Integer> getdrawableId(String prefix, boolean all_flg) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Field field : R.drawable.class.getFields()) {
			String name = field.getName();
			// Pattern.quote makes any regex characters in prefix match literally. matches must fit
			// the whole name, so eye12 passes and eye1a does not.
			if (all_flg ? name.startsWith(prefix) : name.matches(Pattern.quote(prefix) + "[0-9]+")) {
				try {
					ids.add(field.getInt(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Class.getFields gives fields in no fixed order, so this sort is what makes the order
		// stable.
		Collections.sort(ids);
		return ids;
	}

	/** A copy scaled by ratio, e.g. 80x32 at 1.5 gives 120x48. */
	public Bitmap resizeBitmapImg(Bitmap src, float ratio) {
		return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * ratio), Math.round(src.getHeight() * ratio), true);
	}

	/**
	 * With not_disSize_flg false the bitmap is scaled to the picture's square, whose side is
	 * ImageCreate's setheight; with true it keeps its own size.
	 */
	public Bitmap resizeBitmapToDisplaySize(Activity activity, Bitmap src, boolean not_disSize_flg) {
		if (not_disSize_flg) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, ImageCreate.setheight, ImageCreate.setheight, true);
	}
}
