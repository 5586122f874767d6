/*
 * Binds each map from PartnerTypeActivity's list to a card image sized to a third of the usable
 * screen width, with a marker icon shown when isSelected is "1". Tapping a card plays a scale
 * animation. When it ends, the card switches between its own image and a shared back image, flips
 * the map's isFront flag, and asks the activity to save the card's kinds. A successful save then
 * closes the activity.
 */
package com.ixvavo.ui.partner;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.yj.chat.GlobalData;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ConvertUtil;
import com.yj.util.StringUtil;

import java.util.List;
import java.util.Map;

public class PartnerTypeGridAdapter extends BaseAdapter {

	PartnerTypeActivity mcontext;
	/**
	 * The same list instance the activity fills; this adapter reads it and flips isFront in its
	 * maps.
	 */
	List<Map<String, Object>> list;

	public PartnerTypeGridAdapter(PartnerTypeActivity context,
			List<Map<String, Object>> list) {
		this.mcontext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		// Recycled views reuse the Holder found through their tag, so the findViewById lookups
		// happen only once per inflated view.
		if (v == null) {
			v = LayoutInflater.from(mcontext).inflate(
					R.layout.partner_type_grid_item, null);

			holder = new Holder();

			holder.itemImage = (ImageView) v.findViewById(R.id.itemImage);
			holder.img_huangguan = (ImageView) v
					.findViewById(R.id.img_huanguan);
			holder.itemTitle = (TextView) v.findViewById(R.id.itemTitle);

			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		final Map<String, Object> map = list.get(position);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// For example, with SCREEN_WIDTH 1080 and 96dp equal to 288px, the width is (1080 - 288) /
		// 3 = 264, and the height 264 * 248 / 176 = 372 keeps the 176:248 card ratio; integer
		// division drops any remainder.
		params.width = (GlobalData.SCREEN_WIDTH - ConvertUtil.dip2px(mcontext,
				96)) / 3;
		params.height = params.width * 248 / 176;
		// The negative top margin pulls the image 15dp up toward the marker icon above it.
		params.setMargins(0, -ConvertUtil.dip2px(mcontext, 15), 0, 0);
		holder.itemImage.setLayoutParams(params);
		holder.itemImage.setImageResource(Integer.valueOf(map.get("resID")
				.toString()));
		// The listener is reattached on every bind so that a recycled view captures the map of its
		// current position.
		holder.itemImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnimation((ImageView) v, map);
			}
		});

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.width = ConvertUtil.dip2px(mcontext, 32);
		params.height = ConvertUtil.dip2px(mcontext, 20);
		holder.img_huangguan.setLayoutParams(params);
		if ("1".equals(map.get("isSelected").toString())) {
			holder.img_huangguan.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so selected and unselected cards
			// stay aligned.
			holder.img_huangguan.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	static class Holder {
		ImageView itemImage;
		ImageView img_huangguan;
		TextView itemTitle;
	}

	private void setAnimation(final ImageView imgView,
			final Map<String, Object> map) {

		// Read before the animation starts, so the end callback flips based on the face shown at
		// tap time.
		final Boolean isFront = ("0").equals(map.get("isFront").toString());

		Animation animation = AnimationUtils.loadAnimation(mcontext,
				R.anim.paizi_back_scale);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A front-facing card turns to the shared back image; a back-facing one restores
				// its own resID.
				if (isFront) {
					imgView.setImageResource(R.drawable.paizi_back);
					map.put("isFront", "1");
				} else {
					imgView.setImageResource(Integer.valueOf(map.get("resID")
							.toString()));
					map.put("isFront", "0");
				}

				if (StringUtil.isEmpty(SharedPreferenesManager
						.getVlaueByKey("hasselectpaizi"))) {
					// The tapped card's kinds string is sent as pcKinds, which makes the activity
					// save it.
					mcontext.getOrSaveConditions(map.get("kinds").toString());
				} else {
					mcontext.getOrSaveConditions(map.get("kinds").toString());
				}
			}
		});
		imgView.startAnimation(animation);
	}
}
