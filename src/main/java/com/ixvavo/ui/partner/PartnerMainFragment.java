/*
 * Collects the avatar, sex and birth date for partner registration and submits them when the host
 * PartnerMainBody reports a long upward swipe through tryToRegister. Avatar and date come back
 * from separate screens through onActivityResult, sex toggles in place, and all values survive
 * recreation through the saved state. Submission first checks login and each field. It then either
 * uploads a newly picked local avatar and registers with the returned key, or registers at once
 * with the existing key. The registering flag blocks a second submission while this runs.
 */
package com.ixvavo.ui.partner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvavo.R;
import com.yj.common.QiniuFileUpload;
import com.yj.common.QiniuUtil;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ImageLoadUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;

import java.io.File;
import java.util.Locale;

/**
 * 约伴资料登记页面（PartnerMainBody 中未登记约伴资料时显示）
 * 
 * 头像（PartnerUploadPhotoActivity）、性别、出生日期（PartnerAgeSelectActivity）填好后，
 * 在页面上向上滑动即提交：新头像先上传七牛，再由 PartnerMainBody.toRegister 登记
 */
public class PartnerMainFragment extends Fragment implements OnClickListener {
	/** 选择头像 **/
	private static final int REQUEST_AVATAR = 0x11;
	/** 选择出生日期 **/
	private static final int REQUEST_AGE = 0x12;
	/** 男 **/
	private static final String SEX_MALE = "1";
	/** 女 **/
	private static final String SEX_FEMALE = "2";

	View rootView;
	LinearLayout parter_main_root;
	ImageView img_avatar;
	TextView btn_sex;
	TextView btn_age;
	ScrollView scrollview;
	LinearLayout lin_scroll_up;

	/** 本地新选的头像路径，为空则用登录用户的七牛头像 **/
	String avatarPath = "";
	/** 已在七牛上的头像 key **/
	String avatarKey;
	/** 性别 "1" 男 "2" 女，未选为 null **/
	String sex;
	/** 出生日期，0 表示还未选择 **/
	int year, month, day;
	/**
	 * Age and constellation are only shown on the date button; register sends the formatted date
	 * instead.
	 */
	String age;
	String constellation;
	/** 正在上传头像 / 提交登记 **/
	boolean registering = false;

	/**
	 * Upload callbacks are posted here so fields and views change on the main thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	public PartnerMainFragment() {
	}

	public static PartnerMainFragment getInstance() {
		return new PartnerMainFragment();
	}

	/**
	 * 获取所属的PartnerMainBody
	 */
	private PartnerMainBody getMyActivity() {
		// Returns null when detached or hosted by another activity, so every caller checks for
		// null first.
		if (getActivity() instanceof PartnerMainBody) {
			return (PartnerMainBody) getActivity();
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored values take precedence; only a fresh start takes the avatar key and gender from
		// the stored login.
		if (savedInstanceState != null) {
			avatarPath = savedInstanceState.getString("avatarPath");
			avatarKey = savedInstanceState.getString("avatarKey");
			sex = savedInstanceState.getString("sex");
			year = savedInstanceState.getInt("year");
			month = savedInstanceState.getInt("month");
			day = savedInstanceState.getInt("day");
			age = savedInstanceState.getString("age");
			constellation = savedInstanceState.getString("constellation");
		} else {
			avatarKey = SharedPreferenesManager.getCurrentLogin()
					.getU_avatar_path_qn();
			String gender = SharedPreferenesManager.getCurrentLogin()
					.getU_gender();
			// Only the two known codes are taken, so any other stored gender leaves sex null and
			// the button shows the prompt.
			if (SEX_MALE.equals(gender) || SEX_FEMALE.equals(gender)) {
				sex = gender;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.partner_main, container, false);
		parter_main_root = (LinearLayout) rootView
				.findViewById(R.id.parter_main_root);
		img_avatar = (ImageView) rootView.findViewById(R.id.img_avatar);
		btn_sex = (TextView) rootView.findViewById(R.id.btn_sex);
		btn_age = (TextView) rootView.findViewById(R.id.btn_age);
		scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
		lin_scroll_up = (LinearLayout) rootView.findViewById(R.id.lin_scroll_up);

		img_avatar.setOnClickListener(this);
		btn_sex.setOnClickListener(this);
		btn_age.setOnClickListener(this);

		// Run on every view creation so restored or already chosen values appear again.
		showAvatar();
		showSex();
		showBirthday();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 外层的加载遮罩在"未登记"时不会自己关闭
		if (getMyActivity() != null && !registering) {
			getMyActivity().showNone();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("avatarPath", avatarPath);
		outState.putString("avatarKey", avatarKey);
		outState.putString("sex", sex);
		outState.putInt("year", year);
		outState.putInt("month", month);
		outState.putInt("day", day);
		outState.putString("age", age);
		outState.putString("constellation", constellation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_avatar:
			startForResult(new Intent(getActivity(),
					PartnerUploadPhotoActivity.class), REQUEST_AVATAR);
			break;
		case R.id.btn_sex:
			// Male becomes female, and unset or female becomes male, so the first tap picks male.
			sex = SEX_MALE.equals(sex) ? SEX_FEMALE : SEX_MALE;
			showSex();
			break;
		case R.id.btn_age:
			Intent intent = new Intent(getActivity(),
					PartnerAgeSelectActivity.class);
			// The chosen date is passed only once one exists, so the date screen can start from
			// it.
			if (year > 0) {
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				intent.putExtra("day", day);
			}
			startForResult(intent, REQUEST_AGE);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开资料填写页面；回来时 PartnerMainBody 只清除标记而不重新加载，已填的资料得以保留
	 */
	private void startForResult(Intent intent, int requestCode) {
		if (getMyActivity() != null) {
			getMyActivity().setRegisterInfo(true);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results or missing data keep every current value.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_AVATAR:
			String path = data.getStringExtra("avatarPath");
			// An empty returned path keeps the previous avatar.
			if (StringUtil.isNotEmpty(path)) {
				avatarPath = path;
				showAvatar();
			}
			break;
		case REQUEST_AGE:
			// A missing year defaults to 0, which leaves the date unset and blocks submission.
			year = data.getIntExtra("year", 0);
			month = data.getIntExtra("month", 0);
			day = data.getIntExtra("day", 0);
			age = data.getStringExtra("age");
			constellation = data.getStringExtra("constellation");
			showBirthday();
			break;
		default:
			break;
		}
	}

	private void showAvatar() {
		// Views are null before onCreateView; values set earlier are shown when the views are
		// created.
		if (img_avatar == null) {
			return;
		}
		// A local path wins over the key; if the file cannot be decoded, the previous picture
		// stays.
		if (StringUtil.isNotEmpty(avatarPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
			if (bitmap != null) {
				img_avatar.setImageBitmap(bitmap);
			}
		} else if (StringUtil.isNotEmpty(avatarKey)) {
			int size = UnitCaseChangeUtil.dip2px(getActivity(), 100);
			ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(avatarKey, size,
					size), img_avatar, R.drawable.head_default, 0);
		}
	}

	private void showSex() {
		if (btn_sex == null) {
			return;
		}
		if (SEX_MALE.equals(sex)) {
			btn_sex.setText("男");
		} else if (SEX_FEMALE.equals(sex)) {
			btn_sex.setText("女");
		} else {
			btn_sex.setText("选择性别");
		}
	}

	private void showBirthday() {
		if (btn_age == null) {
			return;
		}
		// Example: 1995, 3, 7 with age "30" shows 1995-03-07, two spaces and 30岁, then two spaces
		// and the constellation when present.
		if (year > 0) {
			String text = getBirthdayFormat();
			if (StringUtil.isNotEmpty(age)) {
				text += "  " + age + "岁";
			}
			if (StringUtil.isNotEmpty(constellation)) {
				text += "  " + constellation;
			}
			btn_age.setText(text);
		} else {
			btn_age.setText(getString(R.string.partner_main_age));
		}
	}

	/**
	 * yyyy-MM-dd
	 */
	private String getBirthdayFormat() {
		// Locale.US keeps ASCII digits whatever the device locale; padding turns 1995, 3, 7 into
		// 1995-03-07.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	/**
	 * 由PartnerMainBody在每次快速滑动时调用
	 * 
	 * @param deltaY
	 *            手指抬起与按下的纵向距离（像素），向上滑为负数
	 */
	public void tryToRegister(float deltaY) {
		// The flag stays set from the start of submission until register or an upload failure
		// clears it, so repeated swipes are ignored.
		if (getActivity() == null || registering) {
			return;
		}
		// 只响应足够长的上滑
		if (deltaY > -UnitCaseChangeUtil.dip2px(getActivity(), 50)) {
			return;
		}
		// Checks run in the order login, avatar, sex, date, and stop at the first failure with a
		// single message.
		if (!PraiseAndCommonUtil.isRegister()) {
			PraiseAndCommonUtil.toLogin(getActivity());
			return;
		}
		if (StringUtil.isEmpty(avatarPath) && StringUtil.isEmpty(avatarKey)) {
			ToastUtils.show(getActivity(), "请先上传头像");
			return;
		}
		if (StringUtil.isEmpty(sex)) {
			ToastUtils.show(getActivity(), "请选择性别");
			return;
		}
		if (year <= 0) {
			ToastUtils.show(getActivity(), "请选择出生日期");
			return;
		}

		registering = true;
		// A pending local avatar is uploaded first; otherwise the existing key is sent as it is.
		if (StringUtil.isNotEmpty(avatarPath)) {
			uploadAvatar();
		} else {
			register(avatarKey);
		}
	}

	/**
	 * 新选的头像先传到七牛，登记时提交七牛返回的文件名
	 */
	private void uploadAvatar() {
		File file = new File(avatarPath);
		// The flag is reset so the user can retry after picking another file.
		if (!file.exists()) {
			registering = false;
			ToastUtils.show(getActivity(), "头像文件不存在，请重新选择");
			return;
		}
		if (getMyActivity() != null) {
			getMyActivity().showPrograssBar();
		}
		QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {
			@Override
			public void onSuccess(final String[] fileNames) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The first returned name becomes the key and the local path is cleared,
						// so a later retry registers with this key instead of uploading again.
						avatarKey = fileNames[0];
						avatarPath = "";
						register(avatarKey);
					}
				});
			}

			@Override
			public void onFailure() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is reset and the host's progress hidden; the toast appears only
						// while still attached to PartnerMainBody.
						registering = false;
						if (getMyActivity() != null) {
							getMyActivity().showNone();
							ToastUtils.show(getActivity(), "头像上传失败");
						}
					}
				});
			}
		};
		QiniuFileUpload qu = new QiniuFileUpload("avatar", new File[] { file },
				uhandler);
		qu.startUpload();
	}

	private void register(String imgKey) {
		// Cleared before handing over, so another swipe can submit again; what follows is up to
		// the host's toRegister.
		registering = false;
		PartnerMainBody body = getMyActivity();
		if (body == null) {
			return;
		}
		body.showNone();
		body.toRegister(SharedPreferenesManager.getCurrentLogin().getU_id(),
				getBirthdayFormat(), sex, imgKey);
	}
}
