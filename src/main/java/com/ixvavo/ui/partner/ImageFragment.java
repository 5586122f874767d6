/*
 * Shows a grid of picked photos that always ends in an "add" tile, and adds new photos to it.
 * Tapping the add tile opens a dialog to take a photo or open a folder browser. A camera result
 * goes through the updateAttachedImage overloads, which work out a file path and rotation. The
 * last overload rotates the file, inserts it before the add tile, refreshes the adapter and
 * uploads the file. Tapping a photo opens a full-size viewer. pathList and adapter are created in
 * onCreateView, so addPhoto and noticeDataSourceChanged need that to have run first.
 */
package com.ixvavo.ui.partner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.yj.chat.GlobalData;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.common.YJConstant;
import com.yj.handler.FirstCacheHandler;
import com.yj.image.browse.provider.ImagesBrowse;
import com.yj.image.browse.ui.SDCardMediaFolderCountActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ConvertUtil;
import com.yj.util.DateTimeUtil;
import com.yj.util.ExifUtil;
import com.yj.util.FileModifiedTimeComparator;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.ImageUtil;
import com.yj.util.LogUtils;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFragment extends Fragment{
	/**
	 * Grid data source whose last entry is the YJConstant.IMG_ADD sentinel; every insert in this
	 * class goes at size() - 1 so the sentinel stays last.
	 */
	public List<String> pathList;
	public ImageFragmentAdapter adapter;
	private GridView gridView;
	
	/**
	 * Holds the camera output path set just before the camera starts; it becomes null whenever an
	 * empty path reaches updateAttachedImage.
	 */
	private String imagePath = "";
	int type = 1;
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ImageFragment() {
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= LayoutInflater.from(getActivity()).inflate(R.layout.image_fragment, null);
		
		pathList = new ArrayList<String>();
		// Seeding the list with only the sentinel makes an empty grid show just the add tile.
		pathList.add(YJConstant.IMG_ADD);
		
		
		
		gridView = (GridView) view.findViewById(R.id.gridview);
		adapter = new ImageFragmentAdapter(getActivity());
		gridView.setAdapter(adapter);
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private Bitmap thumbnail;
	/**
	 * Rotation last applied to the attached file; reset to 0 along with imagePath when the path is
	 * empty.
	 */
	private int rotateDegrees;
	
	/**
	 * 弹出提示，选择拍照或者相册
	 */
	private void addPhoto() {
		// The order of these labels sets the which values 0, 1 and 2 checked in onClick.
		final String[] item = {
				getActivity().getString(R.string.label_edit_status_take_photo),
				getActivity().getString(R.string.label_edit_status_select_photo),
				getActivity().getString(R.string.label_edit_status_cancle) };
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_dialog_photo)
				.setItems(item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The file name is "wqtx_" plus a yyyy-MM-dd-HHmmss timestamp, so two
							// shots taken in the same second get the same name.
							String newPhotoPath = FLFile.getSDPath()
									+ "/wqtx/images/" + "wqtx_"
									+ DateTimeUtil.getFormatString(new Date(), "yyyy-MM-dd-HHmmss") + ".jpeg";
							File img = new File(newPhotoPath);
							Uri imgUri = Uri.fromFile(img);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
							// The path is stored before launch because onActivityResult for 1011
							// reads imagePath to find the photo when the result intent has no
							// bitmap.
							setImagePath(img.getAbsolutePath());
							startActivityForResult(intent, 1011);
						} else if (which == 1) {
							Intent intent = new Intent(getActivity(), 
									SDCardMediaFolderCountActivity.class);
							// Started with startActivity rather than for a result, so this choice
							// never reports back through onActivityResult.
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_from_left);
						} else if (which == 2) {
							dialog.dismiss();
						}
					}
				}).create().show();
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 添加图片
		case 1010:
			if (resultCode == getActivity().RESULT_OK) {
				Uri uri = data.getData();
				updateAttachedImage(uri);
			}
			break;
		// 1011 is the request code sent by addPhoto for the camera. If data is null, carries no
		// extras, or the file exists, the camera wrote to EXTRA_OUTPUT, whose path was stored in
		// imagePath before launch.
		case 1011:
			if (resultCode == getActivity().RESULT_OK) {
				Uri uri = null;
				// The inline bitmap in the "data" extra is used only when the expected output file
				// is absent.
				if (data != null && data.getExtras() != null && !new File(imagePath).exists()) {
					Bitmap bmp = (Bitmap) data.getExtras().get("data");
					// The bitmap is saved to the media store only when the DCIM scan finds
					// nothing; otherwise uri stays null, and updateAttachedImage(null) clears
					// imagePath instead of adding a photo.
					if (getImageFilePath_CameraBug().equals("")) {
						uri = saveCameraImage(bmp);
					}
					updateAttachedImage(uri);
				} else {
					updateAttachedImage(imagePath);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null uri clears the attachment. Otherwise the media store gives the DATA path and
	 * orientation; when the query returns no cursor, the raw uri path is used and the rotation is
	 * read from EXIF.
	 */
	private void updateAttachedImage(Uri uri) {
		if (uri == null) {
			updateAttachedImage(null, 0);
		} else {
			String path = null;
			int rotateDegrees = 0;
			// 第一种方式：try to retrieve the image from the media store
			Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);
			if (c != null) {
				int pathColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int orientationColumn = c.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
				if (c.moveToFirst()) {
					path = c.getString(pathColumn);
					// An orientation column at index 0, or a missing one (-1), leaves the rotation
					// at 0.
					if (orientationColumn > 0) {
						rotateDegrees = c.getInt(orientationColumn);
					}
				}
				c.deactivate();
				c.close();
				updateAttachedImage(path, rotateDegrees);
			} else {
				// if somehow the source isn't a media store image then manually
				// extract the path (works in many cases)
				path = getFilePath(uri);
				updateAttachedImage(path);
			}
		}
	}
	/**
	 * The EXIF rotation is read only when SDK_INT is above 4; otherwise the image is treated as
	 * unrotated.
	 */
	private void updateAttachedImage(String path) {
		if (StringUtil.isEmpty(path)) {
			updateAttachedImage(null, 0);
		} else {
			int rotateDegrees = 0;
			if (Build.VERSION.SDK_INT > 4) {
				rotateDegrees = ExifUtil.getExifRotation(path);
			}
			updateAttachedImage(path, rotateDegrees);
		}
	}
	
	/**
	 * An empty path resets imagePath, rotateDegrees and the cached thumbnail; a real path is
	 * recorded, rotated, added to the grid and uploaded.
	 */
	private void updateAttachedImage(String filePath, int rotateDegrees) {
		if (StringUtil.isEmpty(filePath)) {
			imagePath = null;
			this.rotateDegrees = 0;

			if (thumbnail != null) {
				thumbnail.recycle();
				thumbnail = null;
			}
		} else {
			File f = new File(filePath);
			imagePath = filePath;
			this.rotateDegrees = rotateDegrees;
			Bitmap b = ImageUtil.scaleImageFile(f, 200);
			// Source and destination are the same file, so the rotation is written in place, and
			// the thumbnail and upload both see the rotated image.
			ImageUtil.rotateImageFile(f, f, this.rotateDegrees);
			/** 更新GridView采用 **/
				pathList.add((pathList.size() - 1), filePath);
				adapter.notifyDataSetChanged();
			
			partnerploadPhoto(filePath);
			if (b != null) {
				b.recycle();
			}
		}

	}

	/**
	 * Returns only the path part of the uri, which points to a real file only for file-style uris.
	 */
	private String getFilePath(Uri uri) {
		if (uri == null) {
			return null;
		} else {
			return uri.getPath();
		}
	}

	
	/**
	 * 关于拍照后，返回的intent中没有数据的解决方案 
	 * 有些相机拍照后，其数据不在SDCard而在面DCIM文件夹下，
	 * 这个返回的intent为空，因此需要手动读取
	 */
	private String getImageFilePath_CameraBug() {
		// An empty string means nothing was found, and the camera result handler tests for exactly
		// that.
		String path = "";
		File avatorFolder = new File("/sdcard/DCIM");
		if (avatorFolder.exists()) {
			File[] files = avatorFolder.listFiles();
			if (files != null && files.length >= 1) {
				FileModifiedTimeComparator comparator = new FileModifiedTimeComparator();
				// Takes the first entry after sorting with FileModifiedTimeComparator, first among
				// DCIM's children and then among the files in that child; if the first child is
				// not a directory, the result stays empty.
				Arrays.sort(files, comparator);
				File camera = files[0];
				if (camera.isDirectory()) {
					File[] photos = camera.listFiles();
					if (photos != null && photos.length >= 1) {
						Arrays.sort(photos, comparator);
						File photo = photos[0];
						path = photo.getAbsolutePath();
					}
				}
			}
		}
		return path;
	}
	
	/**
	 * 将相机返回的图片存入媒体库，并返回其Uri
	 */
	private Uri saveCameraImage(Bitmap bm) {
		// insertImage returns the new item's URL string, or null if the insert fails; null is
		// passed on as a null Uri, which clears the attachment.
		String title = "wqtx_" + DateTimeUtil.getShortFormat(new Date()) + ".jpg";
		String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bm, title, null);
		Uri uri = url == null ? null : Uri.parse(url);
		return uri;
	}
	
	/**
	 * Reads pathList directly instead of a copy, so list changes appear only after
	 * notifyDataSetChanged.
	 */
	class ImageFragmentAdapter extends BaseAdapter {
		
		Context mcontext;
		
		public ImageFragmentAdapter(Context context) {
			mcontext = context;
		}

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public Object getItem(int position) {
			return pathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View BookView = convertView;
			HolderG holder = null;
			if (BookView == null) {
				BookView = LayoutInflater.from(mcontext).inflate(R.layout.image_fragment_item, null);
				holder = new HolderG();
				
				int picHeight;
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Makes square tiles sized to fit four across after 76dp of spacing, e.g. a 1080px
				// screen at density 3 gives (1080 - 228) / 4 = 213px.
				picHeight = (int)(GlobalData.SCREEN_WIDTH - ConvertUtil.dip2px(getActivity(), 76)) / 4;
				layoutParam.height = picHeight;
				layoutParam.width = picHeight;
				holder.itemImage = (ImageView) BookView.findViewById(R.id.thread_img);
				holder.itemImage.setLayoutParams(layoutParam);

				BookView.setTag(holder);

			} else {
				holder = (HolderG) BookView.getTag();
			}

            // The sentinel shows the add drawable, entries starting with "http" are loaded
            // remotely, and any other entry is taken as a local file and shown as a thumbnail.
            if (YJConstant.IMG_ADD.equals(pathList.get(position))){
            	holder.itemImage.setImageResource(R.drawable.btn_photo_add);
            }else if (pathList.get(position).startsWith("http")){
            	ImageLoadUtil.loadImage(pathList.get(position), holder.itemImage);
            } else {
    			holder.itemImage.setImageBitmap(ImageUtil.getThumbnailBitmap(mcontext, pathList.get(position)));
            }
			
			
			holder.itemImage.setClickable(true);
			// Tag and listener are reset on every bind because recycled views may have shown
			// another entry.
			holder.itemImage.setTag(pathList.get(position));
			holder.itemImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // pathList is read again at click time, so the tile's behaviour follows the
					 // list as it is then.
					 if (YJConstant.IMG_ADD.equals(pathList.get(position))){
						 addPhoto();
					 }else{
						 // the viewer pages over the photos only, without the add tile
						 List<String> photos = new ArrayList<String>(pathList);
						 photos.remove(YJConstant.IMG_ADD);
						 // The sentinel-free list is passed to ImagesBrowse first; the viewer is
						 // then started with the tapped path as "filePath".
						 ImagesBrowse.getAddedThreadImages(photos);
						 Intent intent = new Intent();
						 intent.setClass(mcontext,ImageLargeActivity.class);
						 intent.putExtra("filePath", v.getTag() + "");
						 mcontext.startActivity(intent);
						 ((Activity) mcontext).overridePendingTransition
						 		(R.anim.slide_in_from_right,R.anim.slide_out_from_left);
					 }
				}
			});

			return BookView;
		}

		class HolderG {
			ImageView itemImage;
			TextView itemID;
		}
	}

	/**
	 * 选择几张图片返回后，数据源更改，notifyDataSourceChanged()
	 */
	public void noticeDataSourceChanged(String[] imgs) {
		// Each image goes in just before the sentinel, keeping the array order: [IMG_ADD] plus {x,
		// y} becomes [x, y, IMG_ADD].
		for (int i = 0; i < imgs.length; i++) {
			pathList.add((pathList.size() - 1), imgs[i]);
		}
		adapter.notifyDataSetChanged();
	}
	 private  void partnerploadPhoto(String  imags){
     	RequestParams params= BaseRequestParams.getRequestParams();
		// The upload is tied to the user id of the current login.
		params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		try {
			// If the file is missing, the exception is printed and the request is still sent, just
			// without the image part.
			params.put("image[]", new File(imags));
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
		}
		String urlKey="https://api.partner-app.example/api/partner/uploadPhoto";
		// On success, a toast appears only when the response code is 0; other codes are ignored,
		// and a reply without "code" just prints a JSONException.
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
				LogUtils.ii("partner/uploadPhoto result ", jsonObject.toString());
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						@SuppressWarnings("unused")
						List<String>  partnerlist= new ArrayList<String>();
						ToastUtils.show(getActivity(), "照片上传成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
     }
}
