/*
 * Binds a list of TravelInfoModel entries to rows of R.layout.travel_listview for a list widget.
 * getView inflates a row only when no recycled view is passed in, caches its child views in a
 * HolderG stored as the view's tag, and then fills in the row: the name with a gender icon, the
 * route cut to 35 characters, the time, and an avatar loaded through ImageLoadUtil. The KeyType
 * given to the constructor is compared against TravelListActivity's type constants to pick the
 * single help text, if any, shown in the travel_type strip. Tapping the avatar opens CommonSingle
 * with the row's user id under "uId".
 */
package com.ixvavo.ui.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.TravelInfoModel;
import com.ixvavo.ui.common.CommonSingle;
import com.yj.common.QiniuUtil;
import com.yj.main.BaseActivity;
import com.yj.util.ImageLoadUtil;

import java.util.List;

public class TravelListAdapter extends BaseAdapter {
	/**
	 * Kept as a BaseActivity because the avatar click handler needs its intentTo method.
	 */
	BaseActivity mcontext;
	String KeyType;

	/**
	 * Held by reference, so getCount reads the caller's current list size each time the widget
	 * asks.
	 */
	private List<TravelInfoModel> travelinfolist;

	public TravelListAdapter(Context context, List<TravelInfoModel> list,
			String Keytype) {
		// The cast throws ClassCastException unless the adapter is built from a BaseActivity.
		mcontext = (BaseActivity) context;
		travelinfolist = list;
		KeyType = Keytype;
	}

	@Override
	public int getCount() {
		return travelinfolist.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		HolderG holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is built once. Later binds reuse the holder from the tag and skip the
		// findViewById lookups.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mcontext);
			view = inflater.inflate(R.layout.travel_listview, null);
			holder = new HolderG();
			holder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
			holder.Itemtitle = (TextView) view.findViewById(R.id.Itemtitle);
			holder.Itemcontent = (TextView) view.findViewById(R.id.Itemcontent);
			holder.Itemdate = (TextView) view.findViewById(R.id.Itemdate);
			holder.Itemcollect = (ImageView) view
					.findViewById(R.id.Itemcollect);
			holder.travel_type = (LinearLayout) view
					.findViewById(R.id.travel_type);
			holder.travel_type_img = (ImageView) view
					.findViewById(R.id.travel_type_img);
			holder.travel_type_con = (TextView) view
					.findViewById(R.id.travel_type_con);

			view.setTag(holder);
		} else {
			holder = (HolderG) view.getTag();
		}

		try {
			// The leading space separates the name from the gender icon drawn to its left.
			holder.Itemtitle.setText(" "
					+ travelinfolist.get(position).getU_name());

			// Only "2" selects the girl icon. "1", any other value and null all fall back to the
			// boy icon.
			int genderImg = R.drawable.icon_boy;
			if ("2".equals(travelinfolist.get(position).getU_gender())) {
				genderImg = R.drawable.icon_girl;
			} else if ("1".equals(travelinfolist.get(position).getU_gender())) {
				genderImg = R.drawable.icon_boy;
			} else {
				genderImg = R.drawable.icon_boy;
			}
			Drawable drawable = mcontext.getResources().getDrawable(genderImg);
			// setCompoundDrawables draws using the drawable's bounds, so they are set to its
			// minimum size first. Without this the icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.Itemtitle.setCompoundDrawables(drawable, null, null, null);

			// Routes longer than 35 characters are cut. For example, a 40-character route shows
			// its first 35 characters plus "...", while a 35-character route is shown whole.
			if (travelinfolist.get(position).getMt_line().length() > 35) {
				holder.Itemcontent.setText(travelinfolist.get(position)
						.getMt_line().substring(0, 35) + "...");
			} else {
				holder.Itemcontent.setText(travelinfolist.get(position)
						.getMt_line());
			}
			holder.Itemdate.setText(travelinfolist.get(position).getMt_time());

			// 新加载图片用的类和方式
			int img_wh = mcontext.getResources().getDimensionPixelSize(
					R.dimen.travel_user_ico);
			String image_url;
			// An empty qn path builds the URL from the plain avatar path plus the pixel size; for
			// example, path p with img_wh 120 ends in "/p/120". Any other value, including null,
			// goes to QiniuUtil with a square img_wh size.
			if ("".equals(travelinfolist.get(position).getU_avatar_path_qn())) {
				image_url = "http://api.travel-app.example/image/view/avatar/"
						+ travelinfolist.get(position).getU_avatar_path() + "/"
						+ img_wh;
			} else {
				image_url = QiniuUtil.getImageUrl(travelinfolist.get(position)
						.getU_avatar_path_qn(), img_wh, img_wh);
			}

			ImageLoadUtil.loadImage(image_url, holder.ItemImage,
					R.drawable.avatar_default);

			// The listener is replaced on every bind, so a recycled row opens the user at its
			// current position rather than the position it was first built for.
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

			// 旅途标签显示
			holder.travel_type.setVisibility(View.GONE);
			// The strip is hidden before the checks, so a recycled row does not keep the previous
			// row's tag. Only the branch matching KeyType can show it again, and only when that
			// help text is non-empty. Long texts use the same 35-character cut as the route.
			if (TravelListActivity.TRAVEL_TYPE_ZHIZHAO.equals(KeyType)) {
				if (!"".equals(travelinfolist.get(position).getMt_ask_for_help())) {
					holder.travel_type.setVisibility(View.VISIBLE);
					holder.travel_type_img.setImageResource(R.drawable.travel_help_idea_small);
					if (travelinfolist.get(position).getMt_ask_for_help().length() > 35) {
						holder.travel_type_con.setText(travelinfolist.get(
								position).getMt_ask_for_help().substring(0, 35)
								+ "...");
					} else {
						holder.travel_type_con.setText(travelinfolist.get(position).getMt_ask_for_help());
					}
				}
			} else if (TravelListActivity.TRAVEL_TYPE_CAR.equals(KeyType)) {
				if (!"".equals(travelinfolist.get(position).getMt_car_for_help())) {
					holder.travel_type.setVisibility(View.VISIBLE);
					holder.travel_type_img.setImageResource(R.drawable.travel_help_car_small);
					if (travelinfolist.get(position).getMt_car_for_help().length() > 35) {
						holder.travel_type_con.setText(travelinfolist.get(position).getMt_car_for_help().substring(0, 35) + "...");
					} else {
						holder.travel_type_con.setText(travelinfolist.get(position).getMt_car_for_help());
					}
				}
			} else if (TravelListActivity.TRAVEL_TYPE_HOTEL.equals(KeyType)) {
				if (!"".equals(travelinfolist.get(position).getMt_hotel_for_help())) {
					holder.travel_type.setVisibility(View.VISIBLE);
					holder.travel_type_img.setImageResource(R.drawable.travel_help_stay_small);
					if (travelinfolist.get(position).getMt_hotel_for_help().length() > 35) {
						holder.travel_type_con.setText(travelinfolist.get(
								position).getMt_hotel_for_help().substring(0, 35)
								+ "...");
					} else {
						holder.travel_type_con
								.setText(travelinfolist.get(position)
										.getMt_hotel_for_help());
					}
				}
			} else if (TravelListActivity.TRAVEL_TYPE_BUY.equals(KeyType)) {
				if (!"".equals(travelinfolist.get(position).getMt_buy_for_help())) {
					holder.travel_type.setVisibility(View.VISIBLE);
					holder.travel_type_img.setImageResource(R.drawable.travel_help_shajia_small);
					if (travelinfolist.get(position).getMt_buy_for_help().length() > 35) {
						holder.travel_type_con.setText(travelinfolist.get(
								position).getMt_buy_for_help().substring(0, 35)
								+ "...");
					} else {
						holder.travel_type_con.setText(travelinfolist.get(position).getMt_buy_for_help());
					}
				}
			}

		} catch (Exception e) {

		}
		return view;
	}

	// 内部类用于缓存
	static class HolderG {
		ImageView ItemImage;
		TextView Itemtitle;
		TextView Itemcontent;
		TextView Itemdate;
		ImageView Itemcollect;
		LinearLayout travel_type;
		TextView travel_type_con;
		ImageView travel_type_img;
	}
}
