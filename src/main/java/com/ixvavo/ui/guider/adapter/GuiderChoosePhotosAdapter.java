/*
 * Backs a photo-picking grid with one cell per stored file path plus one trailing "add picture"
 * cell. getCount reports one more than the path count, and getView uses the position to choose
 * between the add icon and decoding the file at that path. Views are recycled through a ViewHolder
 * stored in the view tag. remove shifts every later path down one position, so the caller must
 * refresh the adapter afterwards.
 */
package com.ixvavo.ui.guider.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class GuiderChoosePhotosAdapter extends BaseAdapter{
	
	Context context;
	
	public GuiderChoosePhotosAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void remove(int pos){
		pathList.remove(pos);
	}
	
	ArrayList<String> pathList = new ArrayList<String>();
	
	LayoutInflater inflater;

	@Override
	public int getCount() {
		
		// The extra slot is the add cell. With 2 paths the count is 3: positions 0 and 1 show
		// files and position 2 shows the add icon.
		return pathList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guider_choose_photo_item, parent,false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.guider_choose_photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// the last cell is the "add picture" button
		if(position==pathList.size()){
			holder.iv.setImageDrawable(context.getResources().getDrawable(R.drawable.add_pic_hover));
		}else{
			// The file is decoded at full size on every bind. If opening or reading fails, only a
			// stack trace is printed and a recycled cell keeps showing its previous image.
			try {
				FileInputStream fis;
				fis = new FileInputStream(new File(pathList.get(position)));
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				holder.iv.setImageBitmap(bmp);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return convertView;

	}
	
	class ViewHolder{
		ImageView iv;
	}

}
