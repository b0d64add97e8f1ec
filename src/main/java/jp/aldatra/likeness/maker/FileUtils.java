/*
 * Saves and loads whole UTF-8 text files by name in the app's private files folder. Failures are
 * logged under the tag FileUtils and never thrown, so writeFile gives no sign of failure and
 * readFile shows one only by returning null.
 */
package jp.aldatra.likeness.maker;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes text files in the app's files folder.
 */
public class FileUtils {

	public static void writeFile(Context context, String text, String name) {
		try {
			// MODE_PRIVATE overwrites an earlier file of the same name rather than appending to
			// it.
			FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(text.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			Log.e("FileUtils", "write " + name, e);
		}
	}

	/** Returns the file's text, or null when it cannot be read. */
	public static String readFile(Context context, String name) {
		try {
			FileInputStream fis = context.openFileInput(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = fis.read(buf)) > 0) {
				bytes.write(buf, 0, len);
			}
			fis.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			Log.e("FileUtils", "read " + name, e);
			return null;
		}
	}
}
