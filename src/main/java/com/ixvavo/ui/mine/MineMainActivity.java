/*
 * Runs the "mine" tab and switches between two layouts: a login entry when no user id is stored,
 * or the profile header with links to the user's page, profile editing and contacts.
 * showByLoginState runs on create, on every resume and after a successful login or edit result. It
 * inflates a layout only when the shown state changes and otherwise just refills the user fields.
 * Every clickable view routes to the one onClick switch.
 */
package com.ixvavo.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.UserModel;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.login.LoginActivity;
import com.yj.common.QiniuUtil;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ImageLoadUtil;

/**
 * “我的” tab：未登录时显示登录入口；登录后显示头像、昵称、签名，
 * 以及我的主页、编辑资料、我的联系人入口。每次回到界面时刷新。
 */
public class MineMainActivity extends BaseActivity {
	/** 资料有变（如登记导游后），编辑资料界面需重新加载 */
	public static boolean BE_UPDATE = false;
	/** 发布了新动态 */
	public static boolean BE_UPFEED = false;

	/**
	 * Request codes for the two screens whose successful return triggers an immediate refresh in
	 * onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 4001;
	private static final int REQUEST_EDIT = 4002;

	/** 当前显示的布局：0 未设置，1 未登录，2 已登录 */
	private int shownState = 0;

	private ImageView mine_avatar;
	private TextView mine_name;
	private TextView mine_sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showByLoginState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回来都按保存的登录信息重新填充，新动态的标记随之消费
		showByLoginState();
		BE_UPFEED = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& (requestCode == REQUEST_LOGIN || requestCode == REQUEST_EDIT)) {
			showByLoginState();
		}
	}

	/**
	 * Login is judged only by a non-empty stored user id.
	 */
	private static boolean isLoggedIn() {
		return !TextUtils.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id());
	}

	/**
	 * 按登录状态切换布局并填充
	 */
	private void showByLoginState() {
		if (isLoggedIn()) {
			// Layout inflation and the view lookups run only when switching layouts, so resumes
			// keep the bound views and listeners; the lookups must follow setContentView because
			// they search the new layout.
			if (shownState != 2) {
				setContentView(R.layout.mine_main);
				shownState = 2;
				findCommonView();
				title.setText("我的");
				btn_pre.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				mine_avatar = (ImageView) findViewById(R.id.mine_avatar);
				mine_name = (TextView) findViewById(R.id.mine_name);
				mine_sign = (TextView) findViewById(R.id.mine_sign);
				findViewById(R.id.mine_user).setOnClickListener(this);
				findViewById(R.id.mine_page).setOnClickListener(this);
				findViewById(R.id.mine_edit).setOnClickListener(this);
				findViewById(R.id.mine_contacts).setOnClickListener(this);
			}
			// Runs on every call while logged in, so name, signature and avatar follow the latest
			// stored login even when the layout is reused.
			fillUser(SharedPreferenesManager.getCurrentLogin());
		} else if (shownState != 1) {
			setContentView(R.layout.mine_nologin);
			shownState = 1;
			findCommonView();
			title.setText("我的");
			btn_pre.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
			findViewById(R.id.mine_login).setOnClickListener(this);
		}
	}

	private void fillUser(UserModel user) {
		mine_name.setText(user.getU_name());
		mine_sign.setText(user.getU_signature());
		// Both avatar URLs ask for a square of this pixel size. The processed-image key wins;
		// without it the plain path builds a server URL ending in path and size, and with neither
		// the default avatar is set and no load starts.
		int wh = getResources().getDimensionPixelSize(R.dimen.guide_img_sile);
		String url;
		if (TextUtils.isEmpty(user.getU_avatar_path_qn())) {
			if (TextUtils.isEmpty(user.getU_avatar_path())) {
				mine_avatar.setImageResource(R.drawable.avatar_default);
				return;
			}
			url = "http://api.travel-app.example/image/view/avatar/"
					+ user.getU_avatar_path() + "/" + wh;
		} else {
			url = QiniuUtil.getImageUrl(user.getU_avatar_path_qn(), wh, wh);
		}
		ImageLoadUtil.loadImage(url, mine_avatar, R.drawable.avatar_default);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_login:
			intentToResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			break;
		// The header and the page entry both open the single page for the stored user id.
		case R.id.mine_user:
		case R.id.mine_page: {
			Intent intent = new Intent(this, CommonSingle.class);
			intent.putExtra(CommonSingle.EXTRA_U_ID, SharedPreferenesManager
					.getCurrentLogin().getU_id());
			intentTo(intent);
			break;
		}
		case R.id.mine_edit:
			intentToResult(new Intent(this, SettingUserEditActivity.class), REQUEST_EDIT);
			break;
		case R.id.mine_contacts:
			intentTo(new Intent(this, SettingMyContactsActivity.class));
			break;
		default:
			break;
		}
	}
}
