/*
 * Shows a three-page swipeable intro. Each page is inflated from one layout and filled from two
 * parallel string arrays, so the title and body for a page come from the same index. The start
 * button is shown only on the final page and is wired to the activity's onClick. That handler
 * records the app version under "isfirstopen" and moves on to MainActivity.
 */
package com.yj.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixvavo.R;
import com.yj.chat.GlobalData;
import com.yj.sharedpreferences.SharedPreferenesManager;

/**
 * 首次启动（或升级后）的引导页，最后一页点“开始使用”进入主界面
 */
public class GuideManagerActivity extends BaseActivity {
	/**
	 * PAGE_TITLES and PAGE_TEXTS must stay the same length, because getCount uses the titles'
	 * length and instantiateItem indexes both arrays with the same position.
	 */
	private static final String[] PAGE_TITLES = { "找导游", "约旅伴", "逛旅行" };
	private static final String[] PAGE_TEXTS = {
			"当地导游带你玩，\n接送、包车、住宿一站搞定",
			"找到志趣相投的旅伴，\n一起出发",
			"看攻略、问问题、淘好物，\n旅行的事都在这里" };

	private ViewPager guidePages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because requesting a window feature after content
		// has been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			start();
			break;
		default:
			break;
		}
	}

	/**
	 * 记下已看过本版本的引导，进入主界面
	 */
	private void start() {
		// The saved value is the app version string rather than a yes/no flag; a null version is
		// saved as the empty string.
		SharedPreferenesManager.saveVlaueByKey("isfirstopen",
				GlobalData.APP_VERSION == null ? "" : GlobalData.APP_VERSION);
		closeTo(new Intent(this, MainActivity.class));
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_TITLES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so plain identity
			// decides the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideManagerActivity.this).inflate(
					R.layout.guide_page, container, false);
			((TextView) page.findViewById(R.id.guide_page_title))
					.setText(PAGE_TITLES[position]);
			((TextView) page.findViewById(R.id.guide_page_text))
					.setText(PAGE_TEXTS[position]);
			((TextView) page.findViewById(R.id.guide_page_index))
					.setText((position + 1) + "/" + getCount());
			View start = page.findViewById(R.id.btn_start);
			// Only the last position (index 2 with three pages) gets a visible, clickable start
			// button. The other pages use INVISIBLE, so the button still takes up its layout space
			// and all pages line up.
			if (position == getCount() - 1) {
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(GuideManagerActivity.this);
			} else {
				start.setVisibility(View.INVISIBLE);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
