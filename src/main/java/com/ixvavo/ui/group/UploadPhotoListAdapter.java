/*
 * Binds a list of bitmaps to an adapter view, one image per row. Each row is inflated once, and
 * its ImageView is cached in a holder kept as the view's tag. Recycled rows only swap in the
 * bitmap for their position.
 */
package com.ixvavo.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavo.R;

import java.util.List;

public class UploadPhotoListAdapter extends BaseAdapter {

	private List<Bitmap> topicList;
	Context mcontext;

	
	public UploadPhotoListAdapter(Context mcontext, List<Bitmap> topicList) {	
		this.mcontext=mcontext;		
		this.topicList=topicList;	
	}	
	@Override
	public int getCount() {
		return topicList.size();
	}
	
	@Override
	public Bitmap getItem(int position) {
		return topicList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list order changes.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderG holder;
		if (convertView == null) {		
			convertView =LayoutInflater.from(mcontext).inflate(R.layout.uploadephotos, null); 
			holder = new HolderG();
			holder.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage2);		
			convertView.setTag(holder);
		} else {
			holder = (HolderG) convertView.getTag();
		}

		try{
			holder.ItemImage.setImageBitmap(topicList.get(position));
		}catch(Exception ex)
		{
		}
		
			
		return convertView;
	}

	
	/**
	 * Holds the row's ImageView so recycled rows skip findViewById.
	 */
	static class HolderG {

		ImageView ItemImage;
	}



}
