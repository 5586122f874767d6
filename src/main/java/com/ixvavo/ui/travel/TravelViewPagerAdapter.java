/*
 * Binds a list of travel posts to rows, each showing the poster's name with a gender icon, a
 * shortened route text, a time, an avatar and a collect marker. The host sets the list and the
 * current page, then asks the list to redraw. getView reuses a holder for each row and tags it
 * with a position scoped to the page. It builds the avatar URL from either the Qiniu path or the
 * plain path. Tapping the avatar opens CommonSingle with the poster's uid.
 */
package com.ixvavo.ui.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.TravelInfoModel;
import com.ixvavo.ui.common.CommonSingle;
import com.yj.common.QiniuUtil;
import com.yj.main.BaseActivity;
import com.yj.util.ImageLoadUtil;
import com.yj.util.PraiseAndCommonUtil;

import java.util.List;

public class TravelViewPagerAdapter extends BaseAdapter {

	/**
	 * Cast from the constructor's Context, so the adapter must be built with a BaseActivity;
	 * intentTo is called on it for navigation.
	 */
	BaseActivity mcontext;
	private List<TravelInfoModel> travelinfolist;// ListView显示的对象
	/**
	 * Used both to build holder positions and to decide the collect marker, which shows only when
	 * this equals 2.
	 */
	private int currentPage = 0;
	static Handler imgHandler = new Handler();

	public TravelViewPagerAdapter(Context c_context) {
		mcontext = (BaseActivity) c_context;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
	}

	public void setTravelinfolist(List<TravelInfoModel> travelinfolist) {
		this.travelinfolist = travelinfolist;
	}

	@Override
	public int getCount() {
		// Before setTravelinfolist is called the list is null, and this yields zero rows instead
		// of throwing.
		return travelinfolist == null ? 0 : travelinfolist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderG holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.travel_listview, parent, false);
			holder = new HolderG();
			holder.ItemImage = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			holder.Itemtitle = (TextView) convertView
					.findViewById(R.id.Itemtitle);
			holder.Itemcontent = (TextView) convertView
					.findViewById(R.id.Itemcontent);
			holder.Itemdate = (TextView) convertView.findViewById(R.id.Itemdate);
			holder.Itemcollect = (ImageView) convertView
					.findViewById(R.id.Itemcollect);
			convertView.setTag(holder);
		} else {
			holder = (HolderG) convertView.getTag();
		}
		// For example, page 2 and position 5 give (2+1)*1000+5 = 3005, which setImage compares
		// against.
		holder.currentPosition = getCurrentPosition(currentPage, position);
		holder.Itemtitle.setText(" "
				+ travelinfolist.get(position).getU_name());
		Drawable drawable=null;
		// Gender code "2" picks the girl icon; any other value, including null, picks the boy
		// icon.
		if ("2".equals(travelinfolist.get(position).getU_gender()))
			drawable = mcontext.getResources().getDrawable(R.drawable.icon_girl);
		else {
			drawable = mcontext.getResources().getDrawable(R.drawable.icon_boy);
		}
		// A compound drawable is not drawn without bounds, so they are set to the icon's minimum
		// size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		holder.Itemtitle.setCompoundDrawables(drawable, null, null,
				null);
		// Route text longer than 35 characters is cut to its first 35 plus "..."; a 40-character
		// line shows 35 characters and the ellipsis.
		if (travelinfolist.get(position).getMt_line().length() > 35) {
			holder.Itemcontent.setText(travelinfolist.get(position).getMt_line()
					.substring(0, 35) + "...");
		} else {
			holder.Itemcontent.setText(travelinfolist.get(position).getMt_line());
		}
		holder.Itemdate.setText(travelinfolist.get(position).getMt_time());
		// Pixel size used as both width and height of the requested avatar.
		int img_wh = (int) mcontext.getResources().getDimensionPixelSize(R.dimen.travel_user_ico);
		String image_url;
		// An empty Qiniu path falls back to the server image endpoint, built from the plain avatar
		// path and the size; otherwise QiniuUtil builds a square URL of that size.
		if ("".equals(travelinfolist.get(position).getU_avatar_path_qn())) {
			image_url = "http://api.travelapp.example/image/view/topic/"
					+ travelinfolist.get(position).getU_avatar_path() + "/"
					+ img_wh;
		} else {
			image_url = QiniuUtil.getImageUrl(travelinfolist.get(position)
					.getU_avatar_path_qn(), img_wh, img_wh);
		}
		setImage(holder, image_url,holder.currentPosition);

		// The listener captures this position, so a recycled row gets a new listener on every
		// bind.
		holder.ItemImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent commonsingle = new Intent();
				commonsingle.setClass(mcontext, CommonSingle.class);
				commonsingle.putExtra("uId", travelinfolist.get(position)
						.getU_id());
				mcontext.intentTo(commonsingle);
			}
		});

		// Visibility is set only when isRegister returns true; otherwise the row keeps its earlier
		// visibility.
		if (PraiseAndCommonUtil.isRegister()) {
			if ("1".equals(travelinfolist.get(position).getIscollect())
					&& currentPage == 2) {
				holder.Itemcollect.setVisibility(View.VISIBLE);
			} else {
				holder.Itemcollect.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private int getCurrentPosition(int page, int position) {
		// (page+1)*1000 + position stays distinct across pages only while position is below 1000.
		int currnetPosition = (page + 1) * 1000 + position;
		return currnetPosition;
	}

	/**
	 * Resets to the default avatar first, so a recycled row does not keep the previous image while
	 * loading; the load starts only when the passed position matches the holder's.
	 */
	private void setImage(final HolderG holder, String image_url,int currentPage) {
		holder.ItemImage.setImageResource(R.drawable.avatar_default);
		if (holder.currentPosition == currentPage) {
			ImageLoadUtil.loadImage(image_url, holder.ItemImage,
					R.drawable.avatar_default);
		}
	}

	/**
	 * Cached in each row's tag so findViewById runs once per inflated row.
	 */
	static class HolderG {
		ImageView ItemImage,Itemcollect;
		TextView Itemtitle, Itemcontent, Itemdate;
		int currentPosition;
	}
}
