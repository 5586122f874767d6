/*
 * Shows one candidate partner card in the host PartnerMainBody. The card has a name, an
 * age/constellation/city line, an avatar loaded into both a round head view and a background view,
 * and a popup holding the partner's outlook texts. The is_show flag picks the mode. When it is
 * true, the card for a given uId is fetched when the view is created, and like/unlike post to the
 * enjoy endpoint. When it is false, onResume either restores a card cached in the "partner"
 * preferences or requests a random one, and like/unlike send the verdict with the next random
 * request. Server codes switch the host between progress, idle, share-prompt and no-more states.
 * The static PartnerMainBody.waitShared flag pauses loading while a share is pending.
 */
package com.ixvavo.ui.partner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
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
import com.ixvavo.model.OutlookModel;
import com.ixvavo.model.PartnerModel;
import com.ixvavo.ui.common.CommonSingle;
import com.yj.common.BaseRequestParams;
import com.yj.common.CommonAndroid;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.image.browse.util.ImageFetcher;
import com.yj.image.browse.util.Utils;
import com.yj.sharedpreferences.PartnerInfo;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UMShareUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;
import com.yj.widget.CircleImageView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Locale;

public class ParterShowFragment extends Fragment implements OnClickListener {
	ImageView parter_show_body;
	CircleImageView parter_show_headpart;
	TextView parter_show_name, parter_show_info, parter_show_left_number,
			parter_show_see_info;
	ImageView parter_show_unlike, parter_show_like;
	RelativeLayout parter_show_root;
	TextView parter_show_pop_sanguan, parter_show_pop_sanguan_desc;
	PopupWindow pop;
	/**
	 * Remaining-card count as returned by the server under "lefttimes", cached under the key
	 * "my_leftTiom"; "0" combined with is_shared decides whether the host shows the share prompt
	 * or the no-more state.
	 */
	String leftTime;
	/**
	 * Set by the first toRegister call so the registration screen is launched at most once per
	 * fragment instance.
	 */
	boolean stopRegister = false;
	boolean first = true;
	ImageFetcher imageFetcher;
	/**
	 * The card currently shown; stays null until a fetch or cache restore succeeds, and the click
	 * handlers ignore like/unlike/avatar taps while it is null.
	 */
	PartnerModel partnerM;
	String uName;
	public static final int PARTNERTYPE = 1;
	String myId, partnerId;
	/**
	 * Selects the mode: single-user view (true) or random-partner feed (false); copied into the
	 * arguments so it survives recreation.
	 */
	boolean isPartner = false;
	String is_shared;
	boolean is_show = false;
	View rootView;
	static Handler imgHandler = new Handler();
	String uId;
	/**
	 * Gates seeSanguan: the outlook popup is shown only after its text views were filled from a
	 * server outlook or a cached non-empty value.
	 */
	boolean hasOutLook = false;

	/**
	 * Framework recreation uses this constructor; onCreate then restores is_show and uId from the
	 * arguments bundle.
	 */
	public ParterShowFragment() {

	}

	/**
	 * Also writes the flag into the arguments, when there are any, so a fragment rebuilt by the
	 * system keeps the mode set here rather than the one given at construction.
	 */
	public void setIs_show(boolean is_show) {
		this.is_show = is_show;
		if (getArguments() != null)
			getArguments().putBoolean("is_show", is_show);
	}

	public ParterShowFragment(boolean is_show, String uId,
			ImageFetcher imageFetcher) {
		this.is_show = is_show;
		this.uId = uId;
		this.imageFetcher = imageFetcher;
		// kept for the system's recreation through the empty constructor
		Bundle args = new Bundle();
		args.putBoolean("is_show", is_show);
		args.putString("uId", uId);
		setArguments(args);
	}

	/**
	 * Arguments are read only when uId is still null, which is the case after recreation through
	 * the empty constructor. The ImageFetcher is not part of the arguments, so a recreated
	 * instance builds its own through Utils.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && uId == null) {
			is_show = args.getBoolean("is_show", false);
			uId = args.getString("uId");
		}
		if (imageFetcher == null) {
			imageFetcher = Utils.getImageFetcher(getActivity());
		}
	}

	public PartnerMainBody getMyActivity() {
		PartnerMainBody myA = (PartnerMainBody) getActivity();
		return myA;
	}

	/**
	 * The order of these calls matters: findViews must fill the view fields before initViews
	 * attaches listeners and before initPop inflates against parter_show_root. Only the
	 * single-user mode loads here; the random mode loads in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.parter_show_parter, container,
				false);
		findViews();
		initViews();
		initPop();
		if (is_show) {
			showSinglePartner();
		}
		return rootView;
	}

	/**
	 * Requests the profile of uId as seen by the logged-in user and fills the card from the "data"
	 * object. A relation of "1" or "3" disables both vote buttons up front. A missing
	 * constellation is treated as "1" before it is turned into a sign name.
	 */
	private void showSinglePartner() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", uId);
		params.put("meuId", SharedPreferenesManager.getCurrentLogin().getU_id());
		String url = "http://api.partnerapp.example/api/partner_new/view";
		HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress bar is shown only when the network is reachable; otherwise just a
				// toast is raised.
				if (!IsNetAvailable()) {
					ToastUtils
							.show(getActivity(),
									getString(R.string.msg_network_invaliable));
					return;
				} else {
					getMyActivity().showPrograssBar();
				}
			}

			protected Boolean IsNetAvailable() {
				return CommonAndroid.isNetworkAvailable(getActivity());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Gson gson = new Gson();
						JSONObject json_data = jsonObject
								.getJSONObject("data");
						partnerM = gson.fromJson(json_data.toString(),
								PartnerModel.class);
						if (partnerM.getRelation().equals("1")
								|| partnerM.getRelation().equals("3")) {
							parter_show_unlike.setEnabled(false);
							parter_show_like.setEnabled(false);
						}
						parter_show_name.setText(partnerM.getU_name());
						if (partnerM.getP_constellation() == null) {
							partnerM.setP_constellation("1");
						}
						parter_show_info.setText(partnerM.getP_age()
								+ "."
								+ DateUtils.getConstellation(partnerM
										.getP_constellation()) + "  "
								+ partnerM.getU_city());
						// Without a Qiniu key the server avatar URL is sized to the full screen
						// width; with one, a 250dp square is requested, e.g. 750px on a density-3
						// screen.
						String headPartUrl;
						if (StringUtil.isEmpty(partnerM
								.getP_avatar_path_qn())) {
							headPartUrl = String
									.format("http://api.partnerapp.example/image/view/avatar/%s/%d",
											partnerM.getP_avatar_path(),
											WindowUtil
													.getPhoneWidth(getActivity()));
						} else {
							headPartUrl = QiniuUtil
									.getImageUrl(
											partnerM.getP_avatar_path_qn(),
											UnitCaseChangeUtil.dip2px(
													getActivity(), 250),
											UnitCaseChangeUtil.dip2px(
													getActivity(), 250));
						}
						imageFetcher.loadImage(headPartUrl, parter_show_headpart);
						imageFetcher.loadImage(headPartUrl, parter_show_body);
						// If the model carries no outlook, dereferencing olm throws
						// NullPointerException; the catch below then clears hasOutLook so the
						// popup stays unavailable.
						OutlookModel olm = partnerM.getOutlook();
						hasOutLook = true;
						parter_show_pop_sanguan.setText(olm
								.getPo_desc());
						parter_show_pop_sanguan_desc.setText(olm
								.getPo_destroy_desc());
						partnerM.setSanguan(olm.getPo_desc());
						parter_show_pop_sanguan_desc.setText(olm
								.getPo_destroy_desc());
						hasOutLook = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.i(e.getMessage(), "OutlookModel");
					hasOutLook = false;
				} finally {
					// Runs on every outcome of the success callback, so the progress bar shown in
					// onStart is always hidden.
					getMyActivity().showNone();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(getActivity(), throwable.getMessage());
				getMyActivity().showNone();
			}
		});
	}

	/**
	 * Builds the outlook popup once per view. Its width is the screen width minus 40dp, e.g. 1080
	 * - 120 = 960px at density 3. Being focusable and outside-touchable with a background
	 * drawable, it closes on taps outside it as well as through its close icon.
	 */
	private void initPop() {
		View popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.partner_show_sanguan_pop, parter_show_root, false);
		parter_show_pop_sanguan = (TextView) popView
				.findViewById(R.id.parter_show_pop_sanguan);
		parter_show_pop_sanguan_desc = (TextView) popView
				.findViewById(R.id.parter_show_pop_sanguan_desc);
		pop = new PopupWindow(popView, WindowUtil.getPhoneWidth(getActivity())
				- UnitCaseChangeUtil.dip2px(getActivity(), 40),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.partner_show_shape_pop));
		ImageView close_sanguan = (ImageView) popView
				.findViewById(R.id.close_sanguan);
		close_sanguan.setClickable(true);
		close_sanguan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
	}

	/**
	 * The remaining-count label belongs only to the random feed, so it is hidden in single-user
	 * mode. All four views route to this fragment's onClick, which switches on the view id.
	 */
	private void initViews() {
		if (is_show) {
			parter_show_left_number.setVisibility(View.INVISIBLE);
		}
		parter_show_headpart.setOnClickListener(this);
		parter_show_see_info.setOnClickListener(this);
		parter_show_unlike.setOnClickListener(this);
		parter_show_like.setOnClickListener(this);
	}

	private void findViews() {
		parter_show_body = (ImageView) rootView
				.findViewById(R.id.parter_show_body);
		parter_show_headpart = (CircleImageView) rootView
				.findViewById(R.id.parter_show_headpart);
		parter_show_name = (TextView) rootView
				.findViewById(R.id.parter_show_name);
		parter_show_info = (TextView) rootView
				.findViewById(R.id.parter_show_info);
		parter_show_see_info = (TextView) rootView
				.findViewById(R.id.parter_show_see_info);
		parter_show_unlike = (ImageView) rootView
				.findViewById(R.id.parter_show_unlike);
		parter_show_like = (ImageView) rootView
				.findViewById(R.id.parter_show_like);
		parter_show_left_number = (TextView) rootView
				.findViewById(R.id.parter_show_left_number);
		parter_show_root = (RelativeLayout) rootView
				.findViewById(R.id.parter_show_root);
	}

	/**
	 * Skipped in single-user mode and while a share is pending, so returning from the share screen
	 * does not fetch a new card. A cached card is reused only if it was saved on the same shifted
	 * day and for the same logged-in id stored under "my_id"; otherwise a fresh random card is
	 * requested. Without a login, fixed placeholder images, texts and a count of 10 are shown
	 * instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!is_show && !PartnerMainBody.waitShared) {
			myId = SharedPreferenesManager.getCurrentLogin().getU_id();// 当前用户id
			String partnerId = PartnerInfo.getPartnerInfo("my_id", getActivity());
			if (StringUtil.isNotEmpty(myId)) {
				if (isSameDay() && partnerId.equals(myId)) {
					Log.i("showLast", "showLast");
					showLastInfo();
				} else {
					Log.i("getOne", "getOne");
					getOneParter(null, null);
				}
			} else {
				parter_show_body.setImageResource(R.drawable.yueban_girl_bg);
				parter_show_headpart.setImageResource(R.drawable.yueban_girl);
				parter_show_name.setText("小阿瑞");
				parter_show_info.setText("25岁.天枰座  乌鲁木齐");
				parter_show_left_number.setText("10");
				getMyActivity().showNone();
			}
		}
	}

	// Days are counted with a 6 hour offset before comparing
	private boolean isSameDay() {
		boolean result = false;
		// An absent or empty saved date yields false, which forces onResume to fetch a new card.
		if (!StringUtil.isEmpty(PartnerInfo.getPartnerInfo("date",
				getActivity()))) {
			long lastTime = Long.parseLong(PartnerInfo.getPartnerInfo("date",
					getActivity()));
			long currTime = System.currentTimeMillis();
			// Adding 6 hours before the integer division by 86,400,000 moves the day boundary to
			// 18:00 UTC. For example, a save at 17:00 UTC lands on day N (23h), while a check at
			// 19:00 UTC the same date lands on day N+1 (25h), so the result is false.
			long lastDay = (lastTime + 3600 * 6 * 1000) / (24 * 3600 * 1000);
			long currDay = (currTime + 3600 * 6 * 1000) / (24 * 3600 * 1000);
			if (lastDay == currDay) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Asks whether the logged-in user has a partner profile. Code 1 means none exists: progress is
	 * hidden and registration is opened once. Code 0 stores laidian_count, passes it to the host's
	 * next button, and then requests a random card.
	 */
	private void getMyPartnerInfo() {
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", myId);
		String url = "http://api.partnerapp.example/api/partner_new/getyuebaninfo";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
			@Override
			public void onStart() {
				getMyActivity().showPrograssBar();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 1) {
						getMyActivity().showNone();
						isPartner = false;
						toRegister();
					} else if (code == 0) {
						String laidianCount = jsonObject.getJSONObject("data")
								.getString("laidian_count");
						PartnerInfo.setPartnerInfo("laidiancount",
								laidianCount, getActivity());
						getMyActivity().changeBtnNext(laidianCount);
						isPartner = true;
						getOneParter(null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The stopRegister guard keeps repeated callbacks from stacking several registration screens.
	 */
	private void toRegister() {
		if (!stopRegister) {
			stopRegister = true;
			Intent intent = new Intent(getActivity(), PartnerMainFragment.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Rebuilds the card from preferences without a network call. A remaining count of "0" shows
	 * the share prompt when is_shared is "2" and the no-more state when it is "1". Any other
	 * combination renders the cached partner, the cached outlook texts and the cached laidiancount
	 * button label.
	 */
	private void showLastInfo() {
		partnerM = PartnerInfo.getPM(getActivity());
		leftTime = PartnerInfo.getPartnerInfo("my_leftTiom", getActivity());
		parter_show_left_number.setText(leftTime);
		is_shared = PartnerInfo.getPartnerInfo("is_shared", getActivity());
		if (leftTime.equals("0") && is_shared.equals("2")) {
			getMyActivity().showToShared();
		} else if (leftTime.equals("0") && is_shared.equals("1")) {
			getMyActivity().showNoMore();
		} else {
			getMyActivity().showPrograssBar();
			String name = partnerM.getU_name();
			parter_show_name.setText(name);
			String age = partnerM.getP_age();
			String star = DateUtils
					.getConstellation(partnerM.getP_constellation());
			String city = partnerM.getU_city();
			parter_show_info.setText(age + "岁·" + star + "  " + city);
			String url;
			if (StringUtil.isEmpty(partnerM.getP_avatar_path_qn())) {
				url = String.format(Locale.US, "http://api.partnerapp.example/image/view/avatar/%s/%d",
						partnerM.getP_avatar_path(),
						UnitCaseChangeUtil.dip2px(getActivity(), 250));
			} else {
				url = QiniuUtil.getImageUrl(partnerM.getP_avatar_path_qn(),
						UnitCaseChangeUtil.dip2px(getActivity(), 250),
						UnitCaseChangeUtil.dip2px(getActivity(), 250));
			}
			getMyActivity().showNone();
			imageFetcher.loadImage(url, parter_show_headpart);
			imageFetcher.loadImage(url, parter_show_body);
			// The cached outlook text decides popup availability: an empty string disables the
			// popup, anything else fills it from the cached text and description.
			if (partnerM.getSanguan().equals("")) {
				hasOutLook = false;
			} else {
				hasOutLook = true;
				parter_show_pop_sanguan.setText(partnerM.getSanguan());
				parter_show_pop_sanguan_desc
						.setText(partnerM.getSanguan_desc());
			}
			String laidiancount = PartnerInfo.getPartnerInfo("laidiancount",
					getActivity());
			getMyActivity().changeBtnNext(laidiancount);
		}
	}

	/**
	 * Every click first checks registration and sends unregistered users to login instead of
	 * acting.
	 */
	@Override
	public void onClick(View v) {
		if (!PraiseAndCommonUtil.isRegister()) {
			PraiseAndCommonUtil.toLogin(getActivity());
		} else {
			switch (v.getId()) {
			case R.id.partner_show_finish_iv:
				// Setting waitShared before sharing stops onResume from loading while the share
				// screen returns; ShareToFriend clears it again. The shared link carries the
				// current user's id.
				PartnerMainBody.waitShared = true;
				UMShareUtils.Tigershare = 2;
				String shareTitle = "无期途行——最好玩的旅行约伴社区,有仇报仇,有冤报冤,戳进来用雷劈我";
				UMShareUtils
						.share(getActivity(),
								shareTitle,
								shareTitle,
								"http://wap.partnerapp.example/wap/fenxiang/topicview?uid="
										+ SharedPreferenesManager
												.getCurrentLogin().getU_id(),
								"http://wap.partnerapp.example/assets/img/fenxiang/share_pic.png",
								R.drawable.ic_launcher);
				break;
			case R.id.parter_show_unlike:
				// In single-user mode the verdict is posted directly. In the feed the verdict ("1"
				// like, "2" unlike) is submitted together with the request for the next card,
				// using the current card's id.
				if (is_show) {
					toEnjoy("2");
				} else {
					if (partnerM != null) {
						getOneParter(partnerM.getU_id(), "2");
					}
				}
				break;
			case R.id.parter_show_like:
				if (is_show) {
					toEnjoy("1");
				} else {
					if (partnerM != null) {
						getOneParter(partnerM.getU_id(), "1");
					}
				}
				break;
			case R.id.parter_show_see_info:
				seeSanguan();
				break;
			case R.id.parter_show_headpart:
				toSinlgle();
				break;
			case R.id.btn_next:
				Intent intent1 = new Intent(getActivity(),
						MyPartnerListActivity.class);
				getActivity().startActivity(intent1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the logged-in user (uId1), the shown partner (uId2) and the verdict. On code 0 the
	 * toast wording is picked by verdict and by sex, where "1" selects the first form. Both
	 * buttons are then disabled so the same partner cannot be voted on twice.
	 */
	private void toEnjoy(final String islaidian) {
		if (partnerM == null) {
			return;
		}
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId1", SharedPreferenesManager.getCurrentLogin().getU_id());
		p.put("uId2", partnerM.getU_id());
		p.put("islaidian", islaidian);
		String url = "http://api.partnerapp.example/api/partner_new/enjoy";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				int code = 0;
				try {
					code = jsonObject.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code == 0) {
					String s = islaidian.equals("1") ? 
							partnerM.getP_sex().equals("1") ? "你已经对他来电" : "你已经对她来电"
							: partnerM.getP_sex().equals("1") ? "你已经对他无感" : "你已经对她无感";
					ToastUtils.show(getActivity(), s);
					parter_show_unlike.setEnabled(false);
					parter_show_like.setEnabled(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(getActivity(), throwable.getMessage());
			}
		});
	}

	/**
	 * Displays the popup centered over the card root, but only once hasOutLook has been set.
	 */
	private void seeSanguan() {
		if (hasOutLook) {
			pop.showAtLocation(parter_show_root, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Opens the shown partner's single profile screen with their id; this does nothing before a
	 * card is loaded.
	 */
	private void toSinlgle() {
		if (partnerM == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), CommonSingle.class);
		intent.putExtra("uId", partnerM.getU_id());
		getActivity().startActivity(intent);
	}

	/**
	 * Asks the server to record the share. Code 0 immediately fetches a new card. On success, on
	 * parse failure and on network failure alike, the progress bar is hidden and waitShared is
	 * cleared so onResume can load again; the return in the catch still runs the finally block.
	 */
	public void ShareToFriend() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		String url = "http://api.partnerapp.example/api/partner_new/shareToFriends";
		HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
				getMyActivity().showPrograssBar();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						getOneParter(null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				} finally {
					getMyActivity().showNone();
					PartnerMainBody.waitShared = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(getActivity(), throwable.getMessage());
				getMyActivity().showNone();
				PartnerMainBody.waitShared = false;
			}
		});
	}

	/**
	 * The shadowing parameter uId is the partner being voted on. uuId and islaidian are sent only
	 * when both are non-empty, so (null, null) simply asks for the next random card.
	 */
	private void getOneParter(String uId, String islaidian) {
		RequestParams p = BaseRequestParams.getRequestParams();
		final String myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		p.put("uId", myId);
		if (StringUtil.isNotEmpty(uId) && StringUtil.isNotEmpty(islaidian)) {
			p.put("uuId", uId);
			p.put("islaidian", islaidian);
		}
		String url = "http://api.partnerapp.example/api/partner_new/randPartner";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
				getMyActivity().showPrograssBar();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				Gson gson = new Gson();
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						leftTime = data.getString("lefttimes");
						PartnerInfo.setPartnerInfo("my_leftTiom", leftTime,
								getActivity());
						// An is_shared key means no card was returned. "1" shows the no-more state
						// and any other value shows the share prompt. The value is cached so
						// showLastInfo can take the same decision offline.
						if (data.has("is_shared")) {
							is_shared = data.getString("is_shared");
							if (is_shared.equals("1")) {
								Log.i("getOne", "noMore");
								getMyActivity().showNoMore();
							} else {
								Log.i("getOne", "toShared");
								getMyActivity().showToShared();
							}
							PartnerInfo.setPartnerInfo("is_shared", is_shared,
									getActivity());
						} else {
							Log.i("getOne", "showOne");
							parter_show_left_number.setText(leftTime);
							// The first element of partnerList is the card and element 2 holds its
							// outlook. If element 2 is not a JSONObject, the ClassCastException
							// catch clears hasOutLook after the card itself has already been shown
							// and saved.
							JSONArray jsA = data.getJSONArray("partnerList");
							JSONObject partnerJson = (JSONObject) jsA.get(0);
							partnerM = gson.fromJson(partnerJson.toString(),
									PartnerModel.class);
							String name = partnerM.getU_name();
							parter_show_name.setText(name);
							String sex = partnerM.getP_sex();
							// Sex "1" selects the first wording of the outlook button label; any
							// other value selects the second.
							if (sex.equals("1")) {
								parter_show_see_info.setText("查看他的三观");
							} else {
								parter_show_see_info.setText("查看她的三观");
							}
							String age = partnerM.getP_age();
							String starI = partnerM.getP_constellation();
							if (StringUtil.isEmpty(starI)) {
								starI = "1";
							}
							String city = partnerM.getU_city();
							parter_show_info.setText(age + "."
									+ DateUtils.getConstellation(starI) + "  "
									+ city);
							// Saved before the images load, so "date" and "my_id" are refreshed
							// for the next onResume same-day check even if a later step fails.
							savePartner(partnerM, leftTime, is_shared);
							String headPartUrl;
							if (StringUtil.isEmpty(partnerM
									.getP_avatar_path_qn())) {
								// Locale.US keeps the %d pixel width in ASCII digits whatever the
								// device locale; the width is 250dp converted to pixels.
								headPartUrl = String.format(
										Locale.US, "http://api.partnerapp.example/image/view/avatar/%s/%d",
										partnerM.getP_avatar_path(),
										UnitCaseChangeUtil.dip2px(
												getActivity(), 250));
							} else {
								headPartUrl = QiniuUtil.getImageUrl(
										partnerM.getP_avatar_path_qn(),
										UnitCaseChangeUtil.dip2px(getActivity(),
												250),
										UnitCaseChangeUtil.dip2px(getActivity(),
												250));
							}
							imageFetcher.loadImage(headPartUrl,
									parter_show_headpart);
							imageFetcher.loadImage(headPartUrl,
									parter_show_body);
							getMyActivity().showNone();
							JSONObject outLookJson = (JSONObject) jsA.get(2);
							OutlookModel olm = gson.fromJson(
									outLookJson.toString(), OutlookModel.class);
							hasOutLook = true;
							parter_show_pop_sanguan.setText(olm.getPo_desc());
							parter_show_pop_sanguan_desc.setText(olm.getPo_destroy_desc());
							// The outlook texts are stored separately from savePartner so
							// showLastInfo can restore the popup from the cached model.
							PartnerInfo.setPartnerInfo("u_sanguan",
									olm.getPo_desc(), getActivity());
							PartnerInfo.setPartnerInfo("u_sanguan_desc",
									olm.getPo_destroy_desc(), getActivity());
							partnerM.setSanguan(olm.getPo_desc());
							parter_show_pop_sanguan_desc.setText(olm
									.getPo_destroy_desc());
						}
					} else if (code == 3) {
						getMyActivity().showNoMore();
						PartnerInfo.setPartnerInfo("is_shared", is_shared,
								getActivity());
					} else {
						// Any other code shows the server's "message" text; the host is
						// null-checked because the fragment may already be detached.
						ToastUtils.show(getActivity(),
								jsonObject.getString("message"));
						if (getMyActivity() != null) {
							getMyActivity().showNone();
						}
					}
				} catch (JSONException e) {

				} catch (ClassCastException e) {
					hasOutLook = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(getActivity(), throwable.getMessage(),
						Toast.LENGTH_LONG).show();
				getMyActivity().showNone();
			}
		});
	}

	/**
	 * Writes the card and counters synchronously with commit, so isSameDay and onResume see the
	 * new "date" and "my_id" right after this returns. The timestamp is stored as a decimal string
	 * of epoch milliseconds.
	 */
	private void savePartner(PartnerModel partnerM, String leftTime,
			String is_shared) {
		SharedPreferences sp = getActivity().getSharedPreferences("partner",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("u_id", partnerM.getU_id());
		editor.putString("u_age", partnerM.getP_age());
		editor.putString("u_name", partnerM.getU_name());
		editor.putString("u_star", partnerM.getP_constellation());
		editor.putString("u_city", partnerM.getU_city());
		editor.putString("u_avater_path", partnerM.getP_avatar_path());
		editor.putString("my_leftTiom", leftTime);
		editor.putString("my_id",
				SharedPreferenesManager.getCurrentLogin().getU_id());
		editor.putString("date", System.currentTimeMillis() + "");
		editor.putString("is_shared", is_shared);
		editor.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK answer to request code PARTNERTYPE (1) replaces the current card with a new
		// random one.
		if (requestCode == PARTNERTYPE && resultCode == Activity.RESULT_OK) {
			getOneParter(null, null);
		}
	}
}
