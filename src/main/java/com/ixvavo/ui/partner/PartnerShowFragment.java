/*
 * Shows one partner card at a time inside a PartnerMainBody host: either one user picked by id
 * (is_show mode) or a random daily match fetched from the server. In random mode, onResume either
 * fetches a new match with getOneParter or redraws the stored one with showLastInfo, depending on
 * the login id and the day boundary from isSameDay. Like and unlike clicks send a verdict for the
 * single user through toEnjoy, or send it along with the request for the next random partner. The
 * network callbacks drive the host's progress, "no more", "to share" and next-button states, so
 * the host activity must be a PartnerMainBody.
 */
package com.ixvavo.ui.partner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.PartnerModel;
import com.ixvavo.ui.common.CommonSingle;
import com.yj.common.BaseRequestParams;
import com.yj.common.CommonAndroid;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.sharedpreferences.PartnerInfo;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.ImageUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UMShareUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一场约伴的主界面
 * 
 * */
public class PartnerShowFragment extends Fragment implements OnClickListener {
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result carrying it loads a fresh
	 * random partner.
	 */
	public static final int PARTNERTYPE = 0x01;
	/**
	 * Key under which laidianCount goes into the saved-state bundle, so the host's next button can
	 * be restored after recreation.
	 */
	String LAI_DIAN_SIGN = "laidianCoung";
	/**
	 * Holds the instance most recently built by getInstance; each call replaces it.
	 */
	private static PartnerShowFragment psf;
	/** 背景图片 **/
	ImageView parter_show_body;
	/** 头像 **/
	ImageView parter_show_headpart;
	/** 用户名字 **/
	TextView parter_show_name;
	/** 年龄，星座，城市 **/
	TextView parter_show_info;
	/** 无感 **/
	ImageView parter_show_unlike;
	/** 来电 **/
	ImageView parter_show_like;
	/** 剩余次数 **/
	TextView parter_show_left_number;

	/** 该页面的根View **/
	View rootView;
	/** 该月伴的根 **/
	RelativeLayout parter_show_root;

	/** 同城或星座匹配的提示 ***/
	TextView parter_show_see_sanguan;
	static Handler imgHandler = new Handler();

	/**
	 * The partner now on screen; null until a request or the stored data fills it, which is why
	 * the click handlers check it before acting.
	 */
	PartnerModel partnerM;
	boolean stopRegister = false;
	boolean first = true;
	boolean isPartner = false;

	/** 剩余次数 **/
	String leftTime;

	/** 是否已经分享 **/
	String is_shared;
	/** 来电的次数 **/
	String laidianCount;

	/** 是否显示单个用户,默认不显示，如果是分享页面，则显示一个单个用户 */
	boolean is_show = false;

	/** 如果是显示用户，则某个用户的id */
	String uId;

	/** 用户名 **/
	String uName;
	/** 用户id **/
	String myId;
	PopupWindow pop;
	String partnerId;

	/**
	 * 系统重建 Fragment 时使用；其余地方通过 getInstance 创建
	 * */
	public PartnerShowFragment() {
	}

	/**
	 * Sets the mode fields directly; getInstance also copies them into the arguments, so an
	 * instance rebuilt through the public constructor gets them back in onCreate.
	 */
	private PartnerShowFragment(boolean is_show, String uId) {
		this.is_show = is_show;
		this.uId = uId;
	}

	/**
	 * Used by onCreate to reapply the mode and user id read from the arguments.
	 */
	private void setinfo(boolean is_show, String uId) {
		this.is_show = is_show;
		this.uId = uId;
	}

	/**
	 * @param is_show
	 *            表示是否显示一个用户，比如说分享出来的。
	 * 
	 * @param u_id
	 *            要显示的用户id
	 * 
	 * **/
	public static PartnerShowFragment getInstance(boolean is_show, String u_id) {
		// A new instance for each PartnerMainBody: a fragment can't be added to a second activity (the tab
		// and a notice's partner view, or a new main screen).
		psf = new PartnerShowFragment(is_show, u_id);
		// These two keys are the ones onCreate reads back; they keep the mode when the system
		// recreates the fragment.
		Bundle args = new Bundle();
		args.putBoolean("is_show", is_show);
		args.putString("uId", u_id);
		psf.setArguments(args);

		return psf;
	}

	/**
	 * Updates the arguments as well as the field, so a recreated fragment keeps the new mode; with
	 * no arguments only the field changes.
	 */
	public void setIs_show(boolean is_show) {
		this.is_show = is_show;
		if (getArguments() != null)
			getArguments().putBoolean("is_show", is_show);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments override whatever the constructor set; with no "is_show" key the mode
		// falls back to false, and a missing "uId" gives null.
		Bundle args = getArguments();
		if (args != null) {
			setinfo(args.getBoolean("is_show", false), args.getString("uId"));
		}
	}

	/**
	 * 获取所属的PartnerMainBody
	 * **/
	public PartnerMainBody getMyActivity() {
		// Returns null when detached, which is why callers check it; a host that is not a
		// PartnerMainBody makes the cast throw ClassCastException.
		PartnerMainBody myA = (PartnerMainBody) getActivity();
		return myA;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up and listeners set before anything else, because the restore step and
		// showSinglePartner write into them.
		rootView = inflater
				.inflate(R.layout.parter_show_parter, container, false);
		findViews();
		initViews();

		// Restores the count saved by onSaveInstanceState and pushes it to the host's next button;
		// an empty or null value is skipped.
		if (savedInstanceState != null && getMyActivity() != null) {
			laidianCount = savedInstanceState.getString(LAI_DIAN_SIGN);
			if (StringUtil.isNotEmpty(laidianCount))
				getMyActivity().changeBtnNext(laidianCount);
		}

		// Single-user mode loads at once; random mode waits for onResume.
		if (is_show) {
			showSinglePartner();
		}
		return rootView;
	}

	/**
	 * 显示单个用户的信息
	 * **/
	private void showSinglePartner() {
		// "uId" is the user being viewed, "meuId" the logged-in user.
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", uId);
		params.put("meuId", SharedPreferenesManager.getCurrentLogin().getU_id());
		HttpCacheUtil.getDatafromUrl("http://api.travelmate.example/api/partner_new/view", params,
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// When offline only a toast appears; otherwise the host's progress bar is
						// shown, and the finally block or onFailure hides it.
						if (!IsNetAvailable()) {
							ToastUtils.show(getActivity(),
									getString(R.string.msg_network_invaliable));
						} else {
							if (getMyActivity() != null) {
								getMyActivity().showPrograssBar();
							}
						}
					}

					protected Boolean IsNetAvailable() {
						return CommonAndroid
								.isNetworkAvailable(getActivity());
					}

					public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								Gson gson = new Gson();
								JSONObject json_data = (JSONObject) jsonObject
										.getJSONObject("data");

								// A same-city hint takes priority over a constellation-match hint;
								// with neither, the hint is made INVISIBLE, so it keeps its layout
								// space.
								if (json_data.has("is_samecity")) {
									parter_show_see_sanguan
											.setVisibility(View.VISIBLE);
									String sameCity = json_data
											.getString("is_samecity");
									parter_show_see_sanguan.setText(sameCity);
								} else if (json_data.has("is_matchCons")) {
									parter_show_see_sanguan
											.setVisibility(View.VISIBLE);
									String matchCons = json_data
											.getString("is_matchCons");
									parter_show_see_sanguan.setText(matchCons);
								} else {
									parter_show_see_sanguan
											.setVisibility(View.INVISIBLE);
								}
								partnerM = gson.fromJson(
										json_data.toString(), PartnerModel.class);

								// A relation of "1" or "3" disables both buttons, so no second
								// verdict can be sent for this user.
								if (partnerM.getRelation().equals("1")
										|| partnerM.getRelation().equals("3")) {
									// 已经赠送来电,则disable这两个按钮
									parter_show_unlike.setEnabled(false);
									parter_show_like.setEnabled(false);
								}

								String name = partnerM.getU_name();
								if (StringUtil.isNotEmpty(name))
									parter_show_name.setText(name);
								// A missing constellation defaults to "1" before it is looked up
								// by DateUtils.getConstellation.
								if (partnerM.getP_constellation() == null)
									partnerM.setP_constellation("1");

								// Only non-empty parts are joined: with age "25", a constellation
								// name and city C, the text is "25." + name + " " + C.
								StringBuffer sb = new StringBuffer();
								if (StringUtil.isNotEmpty(partnerM.getP_age())) {
									sb.append(partnerM.getP_age() + ".");
								}

								if (StringUtil.isNotEmpty(DateUtils
										.getConstellation(partnerM
												.getP_constellation()))) {
									sb.append(DateUtils
											.getConstellation(partnerM
													.getP_constellation())
											+ " ");
								}

								if (StringUtil
										.isNotEmpty(partnerM.getU_city())) {
									sb.append(partnerM.getU_city());
								}
								parter_show_info.setText(sb.toString());

								// Without a Qiniu path, the avatar URL is built from the server
								// path and the phone width in pixels; otherwise QiniuUtil builds a
								// 250dp square. The same URL fills both the round head and the
								// background.
								String headPartUrl;
								if (StringUtil.isEmpty(partnerM
										.getP_avatar_path_qn())) {
									headPartUrl = String
											.format("http://api.travelmate.example/image/view/avatar/%s/%d",
													partnerM.getP_avatar_path(),
													WindowUtil
															.getPhoneWidth((getActivity())));
								} else {
									headPartUrl = QiniuUtil
											.getImageUrl(
													partnerM.getP_avatar_path_qn(),
													UnitCaseChangeUtil.dip2px(
															getActivity(), 250),
													UnitCaseChangeUtil.dip2px(
															getActivity(), 250));
								}
								ImageLoadUtil.loadCirImage(headPartUrl,
										parter_show_headpart,
										R.drawable.head_default, 6, true);
								ImageLoadUtil.loadImage(headPartUrl,
										parter_show_body,
										R.drawable.defaultjpg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (getMyActivity() != null) {
								getMyActivity().showNone();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtils.show(getActivity(), throwable.getMessage());
						if (getMyActivity() != null) {
							getMyActivity().showNone();
						}
					}
				});
	}

	/**
	 * 初始化View视图的方法,并简单处理视图逻辑<br>
	 * **/
	private void initViews() {
		// Single mode has no daily quota, so the remaining count is hidden while keeping its
		// space.
		if (is_show) {
			parter_show_left_number.setVisibility(View.INVISIBLE);
		}
		parter_show_headpart.setOnClickListener(this);
		parter_show_unlike.setOnClickListener(this);
		parter_show_like.setOnClickListener(this);

	}

	/**
	 * 根据R.id.*,寻找合适的ID<br>
	 * **/
	private void findViews() {
		parter_show_body = (ImageView) rootView
				.findViewById(R.id.parter_show_body);
		parter_show_headpart = (ImageView) rootView
				.findViewById(R.id.parter_show_headpart);
		parter_show_name = (TextView) rootView
				.findViewById(R.id.parter_show_name);
		parter_show_info = (TextView) rootView
				.findViewById(R.id.parter_show_info);
		parter_show_unlike = (ImageView) rootView
				.findViewById(R.id.parter_show_unlike);
		parter_show_like = (ImageView) rootView
				.findViewById(R.id.parter_show_like);
		parter_show_left_number = (TextView) rootView
				.findViewById(R.id.parter_show_left_number);
		parter_show_root = (RelativeLayout) rootView
				.findViewById(R.id.parter_show_root);
		parter_show_see_sanguan = (TextView) rootView
				.findViewById(R.id.parter_show_see_sanguan);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only random mode reloads here; single mode loaded in onCreateView.
		if (getActivity() != null && !is_show) {
			/**
			 * 如果为等待分享，则不显示相关内容
			 * */
			if (getMyActivity() != null && PartnerMainBody.waitShared) {
			} else {
				// An empty login id means no one is logged in, which leads to the fixed sample
				// card below.
				myId = SharedPreferenesManager.getCurrentLogin().getU_id();
				String partnerId = PartnerInfo.getPartnerInfo("my_id",
						getActivity());
				if (StringUtil.isNotEmpty(myId)) {
					// Fetches fresh when the stored date falls on another day or the stored card
					// was saved for a different login; otherwise redraws the stored card without a
					// request.
					if (!isSameDay() || !partnerId.equals(myId)) {
						getOneParter(null, null);
					} else {
						showLastInfo();
					}
				} else {
					// Fixed sample profile with a count of 10, shown to logged-out users; the host
					// is switched to its plain state.
					parter_show_body.setImageResource(R.drawable.yueban_girl_bg);
					Drawable d = getResources().getDrawable(
							R.drawable.yueban_girl);
					Bitmap b = ImageUtil.Drawable2Bitmap(d);
					parter_show_headpart.setImageBitmap(ImageUtil
							.drawCircleWithRing(b, 6));
					parter_show_name.setText("小阿瑞");
					parter_show_info.setText("25岁.天枰座  乌鲁木齐");
					parter_show_left_number.setText("10");
					parter_show_see_sanguan.setVisibility(View.INVISIBLE);
					if (getMyActivity() != null) {
						getMyActivity().showNone();
					}
				}
			}
		}
	}

	/**
	 * 判断是否是同一天，时间加上6小时后按天比较
	 * **/
	private boolean isSameDay() {
		// With no stored date this returns false. Otherwise both times are shifted by 6 hours and
		// integer-divided by a day in milliseconds, so days roll over at 18:00 UTC. For example, a
		// card saved at 17:00 UTC (17+6=23h, day N) and a check at 19:00 UTC the same date (25h,
		// day N+1) give different days.
		boolean z = false;
		if (StringUtil
				.isEmpty(PartnerInfo.getPartnerInfo("date", getActivity()))) {

		} else {
			long lastTime = Long.parseLong(PartnerInfo.getPartnerInfo("date",
					getActivity()));
			long currTime = System.currentTimeMillis();
			long lastDay = (lastTime + 6L * 60 * 60 * 1000)
					/ (24 * 60 * 60 * 1000);
			long currDay = (currTime + 6L * 60 * 60 * 1000)
					/ (24 * 60 * 60 * 1000);
			if (lastDay == currDay)
				z = true;
			else {
				z = false;
			}
		}
		return z;
	}

	/**
	 * 显示上次已经加载出来的数据<br>
	 * **/
	private void showLastInfo() {
		// Reads back what getOneParter and savePartner stored: the model, the remaining count, the
		// match hint and the share flag.
		partnerM = PartnerInfo.getPM(getActivity());
		leftTime = PartnerInfo.getPartnerInfo("my_leftTiom", getActivity());

		String matchData = PartnerInfo.getPartnerInfo("match_data",
				getActivity());
		parter_show_left_number.setText(leftTime);
		if (StringUtil.isNotEmpty(matchData)) {
			parter_show_see_sanguan.setVisibility(View.VISIBLE);
			parter_show_see_sanguan.setText(matchData);
		} else {
			parter_show_see_sanguan.setVisibility(View.INVISIBLE);
		}

		is_shared = PartnerInfo.getPartnerInfo("is_shared", getActivity());
		// A count of "0" with share flag "2" sends the host to its share prompt, and "0" with "1"
		// to its "no more" state; any other case redraws the stored card.
		if (leftTime.equals("0") && is_shared.equals("2")) {
			// 显示去分享
			if (getMyActivity() != null) {
				getMyActivity().showToShared();
			}
		} else if (leftTime.equals("0") && is_shared.equals("1")) {
			// 显示没有了
			if (getMyActivity() != null) {
				getMyActivity().showNoMore();
			}
		} else {
			if (getMyActivity() != null) {
				getMyActivity().showPrograssBar();
			}
			String name = partnerM.getU_name();
			parter_show_name.setText(name);
			String age = partnerM.getP_age();
			String star = DateUtils.getConstellation(partnerM
					.getP_constellation());
			String city = partnerM.getU_city();
			// Formats the stored values as age, a fixed separator, constellation name, two spaces
			// and city.
			parter_show_info.setText(age + "岁·" + star + "  " + city);
			String url = partnerM.getP_full_url();
			if (getMyActivity() != null) {
				getMyActivity().showNone();
			}
			if (StringUtil.isNotEmpty(url)) {
				ImageLoadUtil.loadCirImage(url, parter_show_headpart,
						R.drawable.head_default, 6, true);
				ImageLoadUtil.loadImage(url, parter_show_body, true);
			}

			// The stored count is pushed to the host's next button on every redraw.
			String laidiancount = PartnerInfo.getPartnerInfo("laidiancount",
					getActivity());
			if (getMyActivity() != null) {
				getMyActivity().changeBtnNext(laidiancount);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click requires a registered user; otherwise the login screen opens and nothing
		// else happens.
		if (!PraiseAndCommonUtil.isRegister()) {
			PraiseAndCommonUtil.toLogin(getActivity());
		} else {
			switch (v.getId()) {
			case R.id.parter_show_headpart:
				// 进入用户详情
				toSinlgle();
				break;
			case R.id.parter_show_unlike:
				// Single mode posts the verdict with toEnjoy ("2" for unlike, "1" for like).
				// Random mode sends the same code with the request for the next partner, so one
				// request records the verdict and loads the next card.
				if (is_show) {
					if (partnerM != null)
						toEnjoy("2");
				} else {
					if (partnerM != null)
						getOneParter(partnerM.getU_id(), "2");
				}
				break;
			case R.id.parter_show_like:
				if (is_show) {
					if (partnerM != null)
						toEnjoy("1");
				} else {
					if (partnerM != null)
						getOneParter(partnerM.getU_id(), "1");
				}
				break;
			// Sets waitShared so the next onResume skips reloading, then opens the share dialog
			// with a link that carries the current user's id.
			case R.id.partner_show_finish_iv:
				if (getMyActivity() != null) {
					PartnerMainBody.waitShared = true;
				}
				UMShareUtils.Tigershare = 2;
				String shareTitle = "无期途行——最好玩的旅行约伴社区,有仇报仇,有冤报冤,戳进来用雷劈我";
				UMShareUtils
						.share(
								getActivity(),
								shareTitle,
								shareTitle,
								"http://wap.travelmate.example/wap/fenxiang/topicview?uid="
										+ SharedPreferenesManager
												.getCurrentLogin().getU_id(),
								"http://wap.travelmate.example/assets/img/fenxiang/share_pic.png",
								R.drawable.ic_launcher);
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 做来电和无感操作
	 * **/
	private void toEnjoy(final String islaidian) {
		// "uId1" is the current user, "uId2" the partner on screen, and islaidian is "1" for like
		// or "2" for unlike.
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId1", SharedPreferenesManager.getCurrentLogin().getU_id());
		p.put("uId2", partnerM.getU_id());
		p.put("islaidian", islaidian);
		HttpCacheUtil.getDatafromUrl("http://api.travelmate.example/api/partner_new/enjoy", p,
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject jsonObject) {
						int code = 0;
						try {
							code = jsonObject.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// On code 0, the toast's pronoun is chosen by p_sex ("1" selects one
						// pronoun, any other value the other). Both buttons are then disabled, so
						// the verdict is final on this screen.
						if (code == 0) {
							String s = null;
							if (islaidian.equals("1")) {
								s = partnerM.getP_sex().equals("1") ? "你已经对他来电"
										: "你已经对她来电";
							} else {
								s = partnerM.getP_sex().equals("1") ? "你已经对他无感"
										: "你已经对她无感";
							}

							ToastUtils.show(getActivity(), s);

							parter_show_unlike.setEnabled(false);
							parter_show_like.setEnabled(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtils.show(getActivity(), throwable.getMessage());
					}

				});
	}

	/**
	 * 进入单个用户详情<br>
	 * **/
	private void toSinlgle() {
		// 数据未加载时不跳转
		if (partnerM == null) {
			return;
		}
		// Opens CommonSingle for the shown partner's id through the host's intentTo.
		Intent intent = new Intent(getActivity(), CommonSingle.class);
		intent.putExtra("uId", partnerM.getU_id());
		getMyActivity().intentTo(intent);
	}

	/**
	 * Reports a share for the current user; on code 0 a fresh random partner is requested. On both
	 * success and failure, waitShared is cleared when the host is attached, so onResume loads
	 * normally again.
	 */
	public void ShareToFriend() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());

		String url = "http://api.travelmate.example/api/partner_new/shareToFriends";
		HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (getMyActivity() != null) {
					getMyActivity().showPrograssBar();
				}
			}

			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject jsonObject) {
				int code;
				try {
					code = jsonObject.getInt("code");
					if (code == 0) {
						getOneParter(null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (getMyActivity() != null) {
						getMyActivity().showNone();
						PartnerMainBody.waitShared = false;
						UMShareUtils.Tigershare = 2;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(getActivity(), throwable.getMessage());
				if (getMyActivity() != null) {
					getMyActivity().showNone();
					PartnerMainBody.waitShared = false;
				}
			}

		});
	}

	/**
	 * 根据服务器判断是否可以获取一个有效地伴侣<br>
	 * **/
	private void getOneParter(String uId, String islaidian) {
		// The verdict fields "uuId" and "islaidian" are sent only when both are non-empty;
		// onResume, ShareToFriend and onActivityResult pass nulls to fetch a partner without a
		// verdict.
		RequestParams p = BaseRequestParams.getRequestParams();
		String myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		p.put("uId", myId);

		if (StringUtil.isNotEmpty(uId) && StringUtil.isNotEmpty(islaidian)) {
			p.put("uuId", uId);
			p.put("islaidian", islaidian);
		}
		String url = "http://api.travelmate.example/api/partner_new/randPartner";

		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject jsonObject) {
				// Skips the whole response if the fragment is detached, since every step below
				// uses the activity.
				if (getActivity() != null) {
					Gson gson = new Gson();
					int code;
					try {
						code = jsonObject.getInt("code");
						if (code == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							String matchData = "";

							if (data.has("is_samecity")) {
								parter_show_see_sanguan
										.setVisibility(View.VISIBLE);
								matchData = data.getString("is_samecity");
								parter_show_see_sanguan.setText(matchData);
							} else if (data.has("is_matchCons")) {
								parter_show_see_sanguan
										.setVisibility(View.VISIBLE);
								matchData = data.getString("is_matchCons");
								parter_show_see_sanguan.setText(matchData);
							} else {
								parter_show_see_sanguan
										.setVisibility(View.INVISIBLE);
							}
							// Stored even when empty, so showLastInfo hides the hint when no match
							// text came back.
							PartnerInfo.setPartnerInfo("match_data", matchData,
									getActivity());
							// 设置剩余个数
							leftTime = data.getString("lefttimes");
							laidianCount = data.getString("laidian_count");

							if (StringUtil.isNotEmpty(laidianCount)) {
								PartnerInfo.setPartnerInfo("laidiancount",
										laidianCount, getMyActivity());
								if (getMyActivity() != null) {
									getMyActivity()
											.changeBtnNext(laidianCount);
								}
							}

							PartnerInfo.setPartnerInfo("my_leftTiom",
									leftTime, getActivity());
							// An "is_shared" field means no card was sent: "1" moves the host to
							// its "no more" state and any other value to its share prompt, and the
							// card area stays as it was.
							if (data.has("is_shared")) {
								is_shared = data.getString("is_shared");
								if (is_shared.equals("1")) {
									if (getMyActivity() != null) {
										getMyActivity().showNoMore();
									}
								} else {

									if (getMyActivity() != null) {
										getMyActivity().showToShared();
									}
								}
								PartnerInfo.setPartnerInfo("is_shared",
										is_shared, getActivity());
							} else {
								// Otherwise the first entry of partnerList is shown; an empty list
								// throws a JSONException, which the catch below takes.
								parter_show_left_number.setText(leftTime);
								JSONArray jsA = data.getJSONArray("partnerList");
								JSONObject partnerJson = (JSONObject) jsA.get(0);

								partnerM = gson.fromJson(partnerJson.toString(),
										PartnerModel.class);
								String name = partnerM.getU_name();
								parter_show_name.setText(name);
								String age = partnerM.getP_age();
								String starI = partnerM.getP_constellation();

								// An empty constellation defaults to "1", as in the single-user
								// view.
								if (StringUtil.isEmpty(starI))
									starI = "1";

								String city = partnerM.getU_city();

								// With age "25" and city C, this gives "25·" + constellation name
								// + "  " + C; with no age, the text starts at the constellation
								// name.
								StringBuffer sb = new StringBuffer();

								if (StringUtil.isNotEmpty(age))
									sb.append(age + "·");
								sb.append(DateUtils.getConstellation(starI)
										+ "  " + city);
								parter_show_info.setText(sb.toString());

								String headPartUrl;

								if (StringUtil.isEmpty(partnerM
										.getP_avatar_path_qn())) {
									// Here the server avatar URL uses 250dp in pixels as its size,
									// while the single-user view uses the phone width.
									headPartUrl = String
											.format("http://api.travelmate.example/image/view/avatar/%s/%d",
													partnerM.getP_avatar_path(),
													UnitCaseChangeUtil.dip2px(
															getActivity(), 250));
								} else {
									headPartUrl = QiniuUtil
											.getImageUrl(
													partnerM.getP_avatar_path_qn(),
													UnitCaseChangeUtil.dip2px(
															getActivity(), 250),
													UnitCaseChangeUtil.dip2px(
															getActivity(), 250));
								}
								// Saved before the images load; is_shared here is the field left
								// from an earlier response, or null.
								savePartner(partnerM, leftTime, is_shared,
										headPartUrl);
								ImageLoadUtil.loadCirImage(headPartUrl,
										parter_show_headpart,
										R.drawable.head_default, 6, true);
								ImageLoadUtil.loadImage(headPartUrl,
										parter_show_body, true);

								if (getMyActivity() != null) {
									getMyActivity().showNone();
								}
							}
						} else if (code == 3) {
							if (getMyActivity() != null) {
								getMyActivity().showNoMore();
							}
							PartnerInfo.setPartnerInfo("is_shared", is_shared,
									getActivity());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
				super.onFailure(statusCode, headers, s, throwable);
				// A duration of 1 equals Toast.LENGTH_LONG.
				Toast.makeText(getActivity(), throwable.getMessage(), 1).show();
				if (getMyActivity() != null) {
					getMyActivity().showNone();
				}
			}
		});
	}

	/**
	 * Writes the card and quota into the "partner" preferences under the key names that onResume
	 * and showLastInfo query through PartnerInfo. "my_id" and "date" (now in milliseconds, as a
	 * string) are what decide whether the next resume reloads; commit writes synchronously.
	 */
	private void savePartner(PartnerModel partnerM, String leftTime,
			String is_shared, String full_url) {
		SharedPreferences sp = getActivity().getSharedPreferences("partner",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("u_id", partnerM.getU_id());
		editor.putString("u_age", partnerM.getP_age());
		editor.putString("u_name", partnerM.getU_name());
		editor.putString("u_star", partnerM.getP_constellation());
		editor.putString("u_city", partnerM.getU_city());
		editor.putString("my_leftTiom", leftTime);
		editor.putString("my_id", SharedPreferenesManager.getCurrentLogin()
				.getU_id());
		editor.putString("date", System.currentTimeMillis() + "");
		editor.putString("is_shared", is_shared);
		editor.putString("full_rul", full_url);
		editor.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May store null; onCreateView applies the value only when it is non-empty.
		outState.putString(LAI_DIAN_SIGN, laidianCount);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result for PARTNERTYPE loads a new random partner; other results are
		// ignored.
		if (requestCode == PARTNERTYPE && resultCode == Activity.RESULT_OK) {
			getOneParter(null, null);
		}
	}
}
