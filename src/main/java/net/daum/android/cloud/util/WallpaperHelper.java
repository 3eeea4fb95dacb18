/*
 * Sets a wallpaper from an image file in two calls on one instance. showCropPage asks the system
 * crop activity to crop the file in place at the wallpaper's desired minimum size.
 * onActivityResult later decodes the cropped file, installs it through WallpaperManager, deletes
 * it and shows a toast. The filename field carries the path between the two calls, so showCropPage
 * must come first, and the Context must be an Activity.
 */
package net.daum.android.cloud.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class WallpaperHelper {
	private Context context;
	private String filename;

	public WallpaperHelper(Context context) {
		this.context = context;
	}

	public void showCropPage(final String filename, int activityRequestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		this.filename = filename;
		// The same URI serves as both input and EXTRA_OUTPUT, so the cropped image overwrites the
		// source file.
		Uri uri = Uri.fromFile(new File(filename));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("outputX", context.getWallpaperDesiredMinimumWidth());
		intent.putExtra("outputY",
				context.getWallpaperDesiredMinimumHeight());
		// The aspect ratio equals the output size, so 960 by 800 requests a 6:5 crop.
		intent.putExtra("aspectX", context.getWallpaperDesiredMinimumWidth());
		intent.putExtra("aspectY",
				context.getWallpaperDesiredMinimumHeight());
		intent.putExtra("scale", true);
		intent.putExtra("crop", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		((Activity) context).startActivityForResult(intent, activityRequestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the remembered filename is checked; the callers pass on only a successful result of
		// the crop request.
		if (filename != null && new File(filename).exists()) {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(context);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeFile(filename,
						options);
				wallpaperManager.setBitmap(bitmap);
				new File(filename).delete();
				Toast.makeText(context, "배경 화면으로 설정하였습니다.",
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
