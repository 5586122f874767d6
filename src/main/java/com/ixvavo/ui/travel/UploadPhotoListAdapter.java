/*
 * Shows photos from a list of Qiniu paths, one image per row. Each image is requested at width 480
 * through ImageLoadUtil, with the default avatar as a placeholder. Recycled views reuse the holder
 * kept in their tag.
 */
package com.ixvavo.ui.travel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavo.R;
import com.yj.common.QiniuUtil;
import com.yj.util.ImageLoadUtil;

import java.util.List;

public class UploadPhotoListAdapter extends BaseAdapter {

	Context mcontext;
	private List<String> topicList;// ListView显示的对象

	public UploadPhotoListAdapter(Context c_context, List<String> topicList) {
		mcontext = c_context;
		this.topicList = topicList;
	}

	@Override
	public int getCount() {
		// The constructor's list must be non-null, since it is read directly here.
		return topicList.size();
	}

	@Override
	public String getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		HolderG holder;
		if (v == null) {
			// Inflated without a parent, so layout params on the XML root are not applied.
			v = LayoutInflater.from(mcontext).inflate(R.layout.uploadephotos,
					null);
			holder = new HolderG();
			holder.ItemImage = (ImageView) v.findViewById(R.id.ItemImage2);
			v.setTag(holder);
		} else {
			holder = (HolderG) v.getTag();
		}

		// Any exception while building the URL or starting the load leaves the image as it was,
		// and the row is still returned.
		try {
			String path = topicList.get(position);
			String urlpath = QiniuUtil.getImageUrl(path, 480);
			ImageLoadUtil.loadImage(urlpath, holder.ItemImage,
					R.drawable.avatar_default);
		} catch (Exception e) {

		}
		return v;
	}

	static class HolderG {
		ImageView ItemImage;
	}
}
