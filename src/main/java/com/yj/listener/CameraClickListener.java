/*
 * Click handler that offers camera, gallery or cancel in a dialog and starts the matching system
 * intent for a result on the host activity. One output file under the SD path's wqtx/images folder
 * is chosen at construction and exposed as imageUri. The camera writes there only in crop mode,
 * while cropImageUri always does. The host must handle the three request codes and must call
 * cropImageUri itself after a camera result when it wants cropping.
 */
package com.yj.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.yj.common.FLFile;
import com.yj.util.FileUtils;

import java.io.File;

/**
 * 点击后让用户选择拍照或从相册选图。结果由 Activity 的 onActivityResult 接收：
 * 1011 拍照完成（crop 为 true 时照片写在 imageUri，随后调用 cropImageUri 裁剪），
 * 1010 相册选图（crop 为 true 时已裁成 200x200，图片在 "data" 里），
 * 1013 裁剪完成（结果写在 imageUri）。
 */
public class CameraClickListener implements View.OnClickListener {

	/**
	 * These codes must match what the host activity checks in onActivityResult.
	 */
	private static final int REQUEST_GALLERY = 1010;
	private static final int REQUEST_CAMERA = 1011;
	private static final int REQUEST_CROP = 1013;

	/** 拍照和裁剪结果的文件 */
	public Uri imageUri;

	private final Activity activity;
	private final boolean crop;

	public CameraClickListener(Activity activity, boolean crop) {
		this.activity = activity;
		this.crop = crop;
		File dir = new File(FLFile.getSDPath() + "/wqtx/images/");
		dir.mkdirs();
		// The name uses the construction time, for example wqtx_camera_<millis>.jpg. One file per
		// listener is shared by the camera and crop steps.
		imageUri = Uri.fromFile(new File(dir, "wqtx_camera_" + System.currentTimeMillis() + ".jpg"));
	}

	@Override
	public void onClick(View v) {
		// Item 0 opens the camera and 1 the gallery. Cancel at 2 only closes the dialog.
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择", "取消" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							jumpToTakePicture(activity);
						} else if (which == 1) {
							pickFromGallery();
						}
					}
				}).show();
	}

	/** 打开相机（请求码 1011） */
	public void jumpToTakePicture(Activity activity) {
		// Starts from the activity passed in, not from the field.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without EXTRA_OUTPUT the camera returns its result in the intent instead of writing
		// imageUri.
		if (crop) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (crop) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			// return-data asks the picker to return the cropped bitmap in the result intent.
			intent.putExtra("return-data", true);
		}
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/** 把 uri 的图片裁成 outputX x outputY，结果写到 imageUri（请求码 1013） */
	public void cropImageUri(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// return-data false with EXTRA_OUTPUT means the cropped image is written to imageUri
		// instead of being returned in the intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** 把图片存为文件，返回路径；失败时返回 "" */
	public String saveImage(Bitmap bitmap) {
		return FileUtils.bitmap2FilePath(bitmap);
	}
}
