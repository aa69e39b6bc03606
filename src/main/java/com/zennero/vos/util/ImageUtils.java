package com.zennero.vos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image helpers shared by the photo and comment-image dialogs and the image loading screens.
 */
public class ImageUtils {

	/** The photo dialog's choices: item 0 opens the camera, item 1 the gallery. */
	public static final String[] ITEMS = { "Camera", "Gallery" };

	public static File createImageFile(Context context, String prefix) throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File storageDir = context.getExternalFilesDir(null);
		if (storageDir == null) {
			storageDir = context.getCacheDir();
		}
		return File.createTempFile(prefix + "_" + timeStamp + "_", ".jpg", storageDir);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static void storeImage(Bitmap image, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (IOException e) {
			Log.e(ImageUtils.class.getSimpleName(), e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(ImageUtils.class.getSimpleName(), e.toString());
				}
			}
		}
	}
}
