/*
 * Binds partner rows: avatar, name, an info line of age, constellation and city, and a question
 * button. The button opens PartnerRandomQuestionActivity for that user through the activity's
 * intentTo. The adapter holds the list the activity passed in, so it shows the activity's changes
 * once the activity notifies it. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.PartnerModel;
import com.yj.common.QiniuUtil;
import com.yj.util.DateUtils;
import com.yj.util.ImageLoadUtil;
import com.yj.util.StringUtil;
import com.yj.util.UnitCaseChangeUtil;

import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

/**
 * 我的约伴列表的适配器：头像、名字、年龄·星座 城市，以及"答题搭讪"按钮（进入随机答题页面）
 * 
 * 列表数据与 MyPartnerListActivity 共用同一个 List，由 Activity 调用 notifyDataSetChanged 刷新
 */
public class MyPartnerListAdapter extends BaseAdapter {
	private MyPartnerListActivity mContext;
	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<PartnerModel> partnerList;
	/** 所在的列表 **/
	private XListView listView;

	public MyPartnerListAdapter(MyPartnerListActivity context,
			List<PartnerModel> partnerList, XListView listView) {
		this.mContext = context;
		this.partnerList = partnerList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return partnerList == null ? 0 : partnerList.size();
	}

	@Override
	public Object getItem(int position) {
		return partnerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mypartner_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_avatar = (ImageView) convertView
					.findViewById(R.id.item_avatar);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.item_info = (TextView) convertView
					.findViewById(R.id.item_info);
			holder.item_question = (TextView) convertView
					.findViewById(R.id.item_question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PartnerModel partner = partnerList.get(position);
		holder.item_name.setText(partner.getU_name());
		holder.item_info.setText(getInfo(partner));

		// 头像：优先七牛地址，否则按原图路径取
		int size = UnitCaseChangeUtil.dip2px(mContext, 50);
		String avatarUrl;
		if (StringUtil.isNotEmpty(partner.getP_avatar_path_qn())) {
			avatarUrl = QiniuUtil.getImageUrl(partner.getP_avatar_path_qn(),
					size, size);
		} else if (StringUtil.isNotEmpty(partner.getP_avatar_path())) {
			avatarUrl = String.format(
					Locale.US, "http://api.partners.example/image/view/avatar/%s/%d",
					partner.getP_avatar_path(), size);
		} else {
			avatarUrl = null;
		}
		// With neither avatar field set, the default head is set directly and no load starts.
		if (avatarUrl == null) {
			holder.item_avatar.setImageResource(R.drawable.head_default);
		} else {
			ImageLoadUtil.loadCirImage(avatarUrl, holder.item_avatar,
					R.drawable.head_default, 0);
		}

		// 答题搭讪：对该用户回答一道随机问题，答完进入聊天
		holder.item_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PartnerRandomQuestionActivity.class);
				intent.putExtra("toUid", partner.getU_id());
				intent.putExtra("toUname", partner.getU_name());
				mContext.intentTo(intent);
			}
		});
		return convertView;
	}

	/**
	 * 年龄·星座 城市，缺项不显示
	 */
	private String getInfo(PartnerModel partner) {
		StringBuffer sb = new StringBuffer();
		// Example: age "25" and city "Chengdu" with no constellation give 25岁· followed by two
		// spaces and Chengdu; a missing age drops the 岁· part.
		if (StringUtil.isNotEmpty(partner.getP_age())) {
			sb.append(partner.getP_age()).append("岁·");
		}
		if (StringUtil.isNotEmpty(partner.getP_constellation())) {
			String star = DateUtils.getConstellation(partner
					.getP_constellation());
			// A constellation value that maps to an empty name is skipped.
			if (StringUtil.isNotEmpty(star)) {
				sb.append(star);
			}
		}
		if (StringUtil.isNotEmpty(partner.getU_city())) {
			// The city always gets two leading spaces, so with no age or constellation the line
			// starts with spaces.
			sb.append("  ").append(partner.getU_city());
		}
		return sb.toString();
	}

	static class ViewHolder {
		ImageView item_avatar;
		TextView item_name;
		TextView item_info;
		TextView item_question;
	}
}
