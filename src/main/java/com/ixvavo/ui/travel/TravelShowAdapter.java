/*
 * Backs a detail list in which position 0 is a header for one TravelInfoModel and positions 1 to n
 * are comments, so the comment index is always position - 1. Two view types keep header rows and
 * comment rows in separate recycling pools. Each type inflates its own layout and caches its views
 * in TitleViewHolder or ListViewHolder. The constructor sets neither the travel model nor the
 * comment count; the header is filled only once setTravelInfo has supplied a model, and the count
 * text comes from setCommencount. Comment bodies pass through UtilFuncs.convertToHtml and
 * Html.fromHtml with the given ImageGetter, and their dates through getStrTime. Tapping a header
 * name, the header photo or a comment avatar opens CommonSingle with that user's id.
 */
package com.ixvavo.ui.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.TravelCommentModel;
import com.ixvavo.model.TravelInfoModel;
import com.ixvavo.ui.common.CommonSingle;
import com.yj.chat.UtilFuncs;
import com.yj.common.QiniuUtil;
import com.yj.main.BaseActivity;
import com.yj.util.ImageLoadUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;

public class TravelShowAdapter extends BaseAdapter {
	/**
	 * Must be a BaseActivity; the constructor casts to it, and the click handlers call its
	 * intentTo.
	 */
	BaseActivity mcontext;

	/**
	 * Resolves the images referenced in comment HTML when Html.fromHtml builds the displayed text.
	 */
	Html.ImageGetter mImageGetter;
	public List<String> pathList = new ArrayList<String>();
    ACache mCache;

	private List<TravelCommentModel> travelcommnetList;
	/**
	 * Read by the header bind and also by the header click handlers at click time, so a later
	 * setTravelInfo changes which user a click opens.
	 */
	private TravelInfoModel travelInfo;
	/**
	 * Inserted as-is between the fixed parts of the header's message count text.
	 */
	String commencount;
	
	
	/**
	 * Must equal the number of distinct values getItemViewType returns. Those values are 0 and 1,
	 * and they must stay within 0 to TYPE_COUNT - 1.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;

	private int currentType;
	
	public TravelShowAdapter(Context context, List<TravelCommentModel> list, ACache mCache, Html.ImageGetter mImageGetter) {
		mcontext = (BaseActivity) context;
		travelcommnetList = list;
		this.mImageGetter = mImageGetter;
		this.mCache = mCache;

	}

	public String  getCommencount() {
		return commencount;
	}

	public void setCommencount(String commencount) {
		this.commencount = commencount;
	}


	public TravelInfoModel getTravelInfo() {
		return travelInfo;
	}

	public void setTravelInfo(TravelInfoModel travelInfo) {
		this.travelInfo = travelInfo;
	}

	// 第一行为旅途信息，其余为留言
	@Override
	public int getCount() {
		// For example, 3 comments give 4 rows; position 0 is the header and position 2 shows
		// comment index 1.
		return travelcommnetList.size() + 1;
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
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header, so an empty comment list still yields one header row.
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		currentType = getItemViewType(position);
		// The view type decides which layout a recycled convertView has, so the cast of its tag to
		// the matching holder below is consistent.
		if (currentType == FIRST_TYPE) {
			TitleViewHolder titleHolder;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mcontext);
				view = inflater.inflate(R.layout.travel_show_top, null);
				titleHolder = new TitleViewHolder();
				titleHolder.u_name = (TextView) view.findViewById(R.id.u_name);
				titleHolder.u_photo = (ImageView) view
						.findViewById(R.id.u_photo);
				titleHolder.addtime = (TextView) view
						.findViewById(R.id.addtime);
				titleHolder.travelline = (TextView) view
						.findViewById(R.id.travelline);
				titleHolder.traveldate = (TextView) view
						.findViewById(R.id.traveldate);

				// 旅途更多信息显示
				titleHolder.travel_help = view.findViewById(R.id.travel_help);
				titleHolder.travel_zhusu = view.findViewById(R.id.travel_zhusu);
				titleHolder.travel_car = view.findViewById(R.id.travel_car);
				titleHolder.travel_shajia = view.findViewById(R.id.travel_shajia);
				titleHolder.travel_help_con = (TextView) view.findViewById(R.id.travel_help_con);
				titleHolder.travel_zhusu_con = (TextView) view.findViewById(R.id.travel_zhusu_con);
				titleHolder.travel_car_con = (TextView) view.findViewById(R.id.travel_car_con);
				titleHolder.travel_shajia_con = (TextView) view.findViewById(R.id.travel_shajia_con);
				// 旅途福利信息显示
				titleHolder.travel_fuli = view.findViewById(R.id.travel_fuli);
				titleHolder.travel_postcard = (ImageView) view.findViewById(R.id.travel_postcard);
				titleHolder.travel_shopping = (ImageView) view.findViewById(R.id.travel_shopping);
				titleHolder.travel_jinianpin = (ImageView) view.findViewById(R.id.travel_jinianpin);
				titleHolder.message_count = (TextView) view.findViewById(R.id.message_count);
				titleHolder.fuli_desc = view.findViewById(R.id.fuli_desc);

				view.setTag(titleHolder);
			} else {
				titleHolder = (TitleViewHolder) view.getTag();
			}

			// While the model is null, the header keeps whatever its views last showed, either the
			// inflated defaults or an earlier bind.
			if (getTravelInfo() != null ) {
				travelInfo = getTravelInfo();
				titleHolder.u_name.setText(" " + travelInfo.getU_name());

				int genderImg = R.drawable.icon_boy;
				if ("2".equals(travelInfo.getU_gender())) {
					genderImg = R.drawable.icon_girl;
				} else if ("1".equals(travelInfo.getU_gender())) {
					genderImg = R.drawable.icon_boy;
				} else {
					genderImg = R.drawable.icon_boy;
				}
				// Bounds are set first because setCompoundDrawables sizes the icon from them. Only
				// gender "2" gives the girl icon.
				Drawable drawable = mcontext.getResources().getDrawable(genderImg);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				titleHolder.u_name.setCompoundDrawables(drawable, null, null, null);
				
				// An empty city leaves only the time and the fixed suffix; otherwise the city
				// follows a longer suffix.
				if ("".equals(travelInfo.getU_city())) {
					titleHolder.addtime.setText(travelInfo.getAddtime() + " 发布");
				} else {
					titleHolder.addtime.setText(travelInfo.getAddtime() + " 发布于 " + travelInfo.getU_city());
				}
				
				titleHolder.travelline.setText(travelInfo.getMt_line());
				titleHolder.traveldate.setText(travelInfo.getMt_time());

				int img_wh = mcontext.getResources().getDimensionPixelSize(R.dimen.travel_user_ico);
				String image_url;
				// An empty qn path builds the URL from the plain avatar path plus the pixel size.
				// Any other value goes through QiniuUtil at img_wh by img_wh.
				if ("".equals(travelInfo.getU_avatar_path_qn())) {
					image_url = "http://api.travel-app.example/image/view/avatar/" + travelInfo.getU_avatar_path() + "/"
							+ img_wh;
				} else {
					image_url = QiniuUtil.getImageUrl(travelInfo.getU_avatar_path_qn(), img_wh, img_wh);
				}
				
				ImageLoadUtil.loadImage(image_url, titleHolder.u_photo, R.drawable.avatar_default);

				// The name and the photo both get click handlers that open the same user page.
				titleHolder.u_name.setClickable(true);
				titleHolder.u_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent commonsingle = new Intent();
						commonsingle.setClass(mcontext, CommonSingle.class);
						commonsingle.putExtra("uId", travelInfo.getU_id());
						mcontext.intentTo(commonsingle);
					}
				});

				titleHolder.u_photo.setClickable(true);
				titleHolder.u_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent commonsingle = new Intent();
						commonsingle.setClass(mcontext, CommonSingle.class);
						commonsingle.putExtra("uId", travelInfo.getU_id());
						mcontext.intentTo(commonsingle);
					}
				});
				
				// Each help block shows only when its text is non-empty; the reused header hides it otherwise.
				if (!"".equals(travelInfo.getMt_ask_for_help())) {
					titleHolder.travel_help.setVisibility(View.VISIBLE);
					titleHolder.travel_help_con.setText(travelInfo.getMt_ask_for_help());
				} else {
					titleHolder.travel_help.setVisibility(View.GONE);
				}
				if (!"".equals(travelInfo.getMt_hotel_for_help())) {
					titleHolder.travel_zhusu.setVisibility(View.VISIBLE);
					titleHolder.travel_zhusu_con.setText(travelInfo.getMt_hotel_for_help());
				} else {
					titleHolder.travel_zhusu.setVisibility(View.GONE);
				}
				if (!"".equals(travelInfo.getMt_car_for_help())) {
					titleHolder.travel_car.setVisibility(View.VISIBLE);
					titleHolder.travel_car_con.setText(travelInfo.getMt_car_for_help());
				} else {
					titleHolder.travel_car.setVisibility(View.GONE);
				}
				if (!"".equals(travelInfo.getMt_buy_for_help())) {
					titleHolder.travel_shajia.setVisibility(View.VISIBLE);
					titleHolder.travel_shajia_con.setText(travelInfo.getMt_buy_for_help());
				} else {
					titleHolder.travel_shajia.setVisibility(View.GONE);
				}
				// The welfare section hides only when postcard, shopping and souvenir are all
				// empty. Otherwise each non-empty one shows its icon and each empty one hides it.
				if ("".equals(travelInfo.getMt_postcard()) && "".equals(travelInfo.getMt_shopping()) && "".equals(travelInfo.getMt_souvenir())) {
					titleHolder.fuli_desc.setVisibility(View.GONE);
					titleHolder.travel_fuli.setVisibility(View.GONE);
				} else {
					titleHolder.fuli_desc.setVisibility(View.VISIBLE);
					titleHolder.travel_fuli.setVisibility(View.VISIBLE);
					if (!"".equals(travelInfo.getMt_postcard())) {
						titleHolder.travel_postcard.setVisibility(View.VISIBLE);
					} else {
						titleHolder.travel_postcard.setVisibility(View.GONE);
					}
					if (!"".equals(travelInfo.getMt_shopping())) {
						titleHolder.travel_shopping.setVisibility(View.VISIBLE);
					} else {
						titleHolder.travel_shopping.setVisibility(View.GONE);
					}
					if (!"".equals(travelInfo.getMt_souvenir())) {
						titleHolder.travel_jinianpin.setVisibility(View.VISIBLE);
					} else {
						titleHolder.travel_jinianpin.setVisibility(View.GONE);
					}
				}
				
				// The count is read on each header bind, so setCommencount takes effect the next
				// time row 0 is bound.
				titleHolder.message_count.setText("留言共(" + getCommencount() + ")条");
			}
			
		} else {
			ListViewHolder listHolder;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mcontext);
				view = inflater.inflate(R.layout.travel_comment_list, null);
				listHolder = new ListViewHolder();
				listHolder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
				listHolder.Itemtitle = (TextView) view.findViewById(R.id.Itemtitle);
				listHolder.Itemcontent = (TextView) view.findViewById(R.id.Itemcontent);
				listHolder.Itemdate = (TextView) view.findViewById(R.id.Itemdate);

				view.setTag(listHolder);
			} else {
				listHolder = (ListViewHolder) view.getTag();
			}
			// Comments are offset by one because row 0 is the header.
			listHolder.Itemtitle.setText(travelcommnetList.get(position - 1).getUser().getU_name());
			
			// A reply id of "0" marks a top-level comment. For a reply, any stored "回复 name:"
			// prefix with an ASCII colon is removed and rebuilt with a full-width colon, so the
			// prefix appears once. For example, a reply to user X stored as "回复 X:hi" becomes "回复
			// X：hi".
			if (!"0".equals(travelcommnetList.get(position - 1).getMtc_replymtcid())) {
				String str = travelcommnetList.get(position - 1).getMtc_message().replace("回复 " + travelcommnetList.get(position - 1).getMtc_replyuid().getU_name() + ":", "");
				String message = UtilFuncs.convertToHtml("回复 " + travelcommnetList.get(position - 1).getMtc_replyuid().getU_name() + "：" + str);
				listHolder.Itemcontent.setText(Html.fromHtml(message, mImageGetter , null));
			} else {
				String message = UtilFuncs.convertToHtml(travelcommnetList.get(position - 1).getMtc_message());
				listHolder.Itemcontent.setText(Html.fromHtml(message, mImageGetter , null));
			}
			
			// Converts the stored creation time through getStrTime.
			listHolder.Itemdate.setText(getStrTime(travelcommnetList.get(position - 1).getMtc_created()));
			
			int img_wh = mcontext.getResources().getDimensionPixelSize(R.dimen.travel_user_ico);
			// Unlike the header, the comment avatar always goes through QiniuUtil, with no
			// fallback to the plain avatar path.
			String image_url = QiniuUtil.getImageUrl(travelcommnetList.get(
					position - 1).getUser().getU_avatar_path_qn(), img_wh, img_wh);
			ImageLoadUtil.loadImage(image_url, listHolder.ItemImage, R.drawable.avatar_default);

			// The listener is set again on each bind so that the position it captures matches the
			// row now shown.
			listHolder.ItemImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent commonsingle = new Intent();
					commonsingle.setClass(mcontext, CommonSingle.class);
					commonsingle.putExtra("uId",
							travelcommnetList.get(position - 1).getUser().getU_id());
					mcontext.intentTo(commonsingle);
				}
			});
		}

		return view;
	}

	// 内部类用于缓存
	private class TitleViewHolder {
		TextView u_name;
		ImageView u_photo;
		TextView addtime;
		TextView travelline;
		TextView traveldate;
		View travel_help;
		View travel_zhusu;
		View travel_car;
		View travel_shajia;
		TextView travel_help_con;
		TextView travel_zhusu_con;
		TextView travel_car_con;
		TextView travel_shajia_con;
		View travel_fuli;
		ImageView travel_postcard;
		ImageView travel_shopping;
		ImageView travel_jinianpin;
		TextView message_count;
		View fuli_desc;
	}

	// 内部类用于缓存
	private class ListViewHolder {
		ImageView ItemImage;
		TextView Itemtitle;
		TextView Itemcontent;
		TextView Itemdate;
	}

	/**
	 * Treats the input as seconds since the epoch and multiplies it by 1000 for Date. The result
	 * uses the month-day pattern in the default time zone. An empty string returns an empty
	 * string, and text that is not a number throws NumberFormatException. For example, "86400"
	 * formats as "01月02号" when the zone is UTC.
	 */
	public String getStrTime(String time) {
		String re_StrTime = "";
		if (time.equals("")) {
			re_StrTime = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
			long loc_time = Long.valueOf(time);
			re_StrTime = sdf.format(new Date(loc_time * 1000));
		}
		return re_StrTime;
	}

}
