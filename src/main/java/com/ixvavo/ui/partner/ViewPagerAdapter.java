/*
 * Pages through a questionnaire. Each page is a prebuilt view from ViewList, paired by index with
 * questionList, and is filled with the question text, a 1-based number, a fixed picture for the
 * first five pages and one button per non-empty option A–F. Tapping an option records its letter
 * in the answer string and moves to the next page. On the last page, the whole string goes to
 * toSanguan. Each page's choice is stored as a letter plus "|", so page i's choice starts at
 * offset i*2.
 */
package com.ixvavo.ui.partner;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.QuestionModel;
import com.ixvavo.ui.partner.interfaces.ToSanguan;
import com.yj.image.browse.util.ImageFetcher;
import com.yj.image.browse.util.Utils;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.StringUtil;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	List<View> ViewList;
	LayoutInflater inflater;
	PartnerQuestionesActivity mContext;
	List<QuestionModel> questionList;
	TextView tv;
	private ImageFetcher mImageFetcher;
	/**
	 * Built up across pages; for three pages answered A, C and B, the final value is "A|C|B", with
	 * no trailing separator.
	 */
	private String answer = "";
	ToSanguan toSanguan;

	public ViewPagerAdapter(PartnerQuestionesActivity c,
			List<View> ViewList, List<QuestionModel> questionList,
			ToSanguan toSanguan) {
		mContext = c;
		this.ViewList = ViewList;
		inflater = LayoutInflater.from(c);
		this.questionList = questionList;
		mImageFetcher = Utils.getImageFetcher(c);
		this.toSanguan = toSanguan;
	}

	/**
	 * Only detaches the view from the pager; it stays in ViewList and is refilled when
	 * instantiateItem runs again.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(ViewList.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return ViewList.size();
	}

	@Override
	public Object instantiateItem(final View container, final int position) {
		// questionList must have at least as many entries as ViewList, since the same position
		// indexes both.
		View guideView = ViewList.get(position);
		TextView tv_pq_content = (TextView) guideView
				.findViewById(R.id.tv_pq_content);
		TextView img_index = (TextView) guideView.findViewById(R.id.img_index);
		img_index.setText(""+(position+1));
		LinearLayout section_questiones = (LinearLayout) guideView
				.findViewById(R.id.section_question);
		ImageView img_avatar_path = (ImageView) guideView
				.findViewById(R.id.img_avatar_path);
		// Only positions 0 to 4 get a picture, and pages 0 and 3 pick theirs by whether the user's
		// gender is "1".
		if (position == 0) {
			if ("1".equals(SharedPreferenesManager.getCurrentLogin()
					.getU_gender())) {
				img_avatar_path.setImageResource(R.drawable.test_girl_1);
			} else {
				mImageFetcher.loadImage("", img_avatar_path,
						R.drawable.test_boy_1);
				img_avatar_path.setImageResource(R.drawable.test_boy_1);
			}
		}
		if (position == 1) {
			img_avatar_path.setImageResource(R.drawable.test_2);
		}

		if (position == 2) {
			img_avatar_path.setImageResource(R.drawable.test_3);
		}
		if (position == 3) {
			if ("1".equals(SharedPreferenesManager.getCurrentLogin()
					.getU_gender())) {
				img_avatar_path.setImageResource(R.drawable.test_girl_4);
			} else {
				img_avatar_path.setImageResource(R.drawable.test_boy_4);
			}
		}
		if (position == 4) {
			img_avatar_path.setImageResource(R.drawable.test_5);
		}
		// Pages are reused views, so the old option buttons must be cleared first; otherwise each
		// re-instantiation would add a duplicate set.
		section_questiones.removeAllViews();
		QuestionModel questionModel = questionList.get(position);
		tv_pq_content.setText(questionModel.getPq_content());
		// Each button label starts with its letter and two spaces, and the click handler takes
		// that first character as the answer.
		if (!StringUtil.isEmpty(questionModel.getPq_optionA())) {
			section_questiones.addView(setOptiones((ViewPager) container,
					"A" +"  "+ questionModel.getPq_optionA(), position));
		}
		if (!StringUtil.isEmpty(questionModel.getPq_optionB())) {
			section_questiones.addView(setOptiones((ViewPager) container,
					"B" +"  "+ questionModel.getPq_optionB(), position));
		}
		if (!StringUtil.isEmpty(questionModel.getPq_optionC())) {
			section_questiones.addView(setOptiones((ViewPager) container,
					"C"+"  "+ questionModel.getPq_optionC(), position));
		}
		if (!StringUtil.isEmpty(questionModel.getPq_optionD())) {
			section_questiones.addView(setOptiones((ViewPager) container,
					"D"+"  "+ questionModel.getPq_optionD(), position));
		}
		if (!StringUtil.isEmpty(questionModel.getPq_optionE())) {
			section_questiones.addView(setOptiones((ViewPager) container,
					"E"+"  "+ questionModel.getPq_optionE(), position));
		}
		if (!StringUtil.isEmpty(questionModel.getPq_optionF())) {
			section_questiones.addView(setOptiones((ViewPager) container,
					"F"+"  "+ questionModel.getPq_optionF(), position));
		}
		((ViewPager) container).addView(ViewList.get(position));
		return ViewList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are returned as their own key objects, so identity comparison matches a view to
		// its page.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no page state is saved, and restoreState ignores anything it is
		// given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	private View setOptiones(final ViewPager viewPager, final String option,
			final int index) {
		View option_view = LayoutInflater.from(mContext).inflate(
				R.layout.partner_question_option, null);
		Button tv = (Button) option_view.findViewById(R.id.tv_option);
		tv.setText(option);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cuts the answer back to what came before this page. For example, with "A|B|C|"
				// and a tap on page 1, min(6, 2) = 2 keeps "A|", so answers on later pages are
				// dropped; a tap on page 0 empties the string.
				answer = answer.substring(0, Math.min(answer.length(), index * 2));
				// Every page except the last appends a separator and advances the pager.
				if (index < ViewList.size() - 1) {
					answer += option.substring(0, 1);
					answer += "|";
					viewPager.setCurrentItem(index + 1);
				} else {
					// On the last page the letter is appended without "|" and the complete string
					// is handed to toSanguan.
					answer += option.substring(0, 1);
					toSanguan.ToSanguanActivity(answer);
				}
			}
		});
		return option_view;
	}
}
