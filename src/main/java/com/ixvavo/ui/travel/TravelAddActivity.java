/*
 * Drives a form that creates or edits a travel plan: a route, a year-month picked on two wheels,
 * three yes/no extras, and free text for four help categories. Help text moves through two sets of
 * strings. Each keystroke in the shared editor goes into the *_for_help field chosen by helpType.
 * The editor's save and cancel buttons copy those into the *_val_help fields, which setViewhelp
 * renders and SaveInfo sends. When the launching intent carries mt_id, getInfobyMtid loads the
 * record and setData fills every field, and publishing then calls the update endpoint instead of
 * the add endpoint.
 */
package com.ixvavo.ui.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TravelInfoModel;
import com.ixvavo.model.TravelShowModel;
import com.ixvavo.ui.guider.adapter.DateWheelAdapter;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.widget.PositionLine;
import com.yj.widget.wheel.OnWheelChangedListener;
import com.yj.widget.wheel.WheelView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the date wheels, the three extras checkboxes, and the help menu
 * buttons and summary rows through its own interface methods; every other button gets an anonymous
 * listener in init.
 */
public class TravelAddActivity extends BaseActivity implements
		OnWheelChangedListener, OnCheckedChangeListener, OnClickListener {

	private CheckBox travel_menu_postcard;
	private CheckBox travel_menu_shopping;
	private CheckBox travel_menu_jinianpin;
	private Button travel_menu_zhizhao;
	private Button travel_menu_qiuche;
	private Button travel_menu_zhusu;
	private Button travel_menu_shajia;
	private View travel_qiuchu_con;
	private EditText travel_add_qiuzhu_msg;
	private EditText travel_line;
	private TextView travel_date;
	private View travel_top_hide;
	private View travel_buttom_hide;
	private Button travel_add_save, travel_add_cancell;

    private LinearLayout travel_zhizhao_view,travel_qiuche_view,travel_zhusu_view,travel_shajia_view;
    private TextView travel_zhizhao_view_con,travel_qiuche_view_con,travel_zhusu_view_con,travel_shajia_view_con;

    /**
     * Selected help category, 1 to 4, set by onClick before it loads text into the editor;
     * setTextval uses it to decide where typed text goes, and at its initial 0 setTextval stores
     * nothing.
     */
    private int helpType;
	/**
	 * Tab indicator that onClick moves to position 0 to 3 to match helpType 1 to 4.
	 */
	private PositionLine guider_feature_single_title_area;

	/**
	 * Made visible whenever one of the popups is shown and hidden again by each popup's dismiss
	 * listener.
	 */
	private View change_topic;
	
	/**
	 * Each popup is rebuilt by its show method every time it is opened, so these fields always
	 * hold the most recent instance.
	 */
	private PopupWindow pop,popCancell,popCancell2;
	private WheelView guider_age_year, guider_age_month;

	/**
	 * Rebuilt by showpop; wheel positions index into these lists, so onChanged maps a position
	 * back to a year or month through them.
	 */
	private List<Integer> years, monthes;
	private DateWheelAdapter yearAdapter, monthAdapter;

	/**
	 * Current year and month selection; starts at today, is overwritten from mt_time by setData,
	 * and is updated by every wheel change, even one that onChanged then rejects.
	 */
	private int year, month;
	/**
	 * Wheel positions found with indexOf, which yields -1 when the stored value is not in the
	 * list.
	 */
	private int yearItem, monthItem;
	/**
	 * 编辑中的求助文字；确认后复制到 *_val_help
	 * */
	private String mt_zhizhao_for_help = "",mt_qiuche_for_help = "",mt_zhusu_for_help = "",mt_shajia_for_help = "";
	/**
	 * 编辑传输用的值
	 * */
	private String mt_postcard = "",mt_shopping = "",mt_souvenir = "",mt_zhizhao_val_help = "",mt_qiuche_val_help = "",mt_zhusu_val_help = "", mt_shajia_val_help = "";
	
	/**
	 * Record loaded in edit mode; held here, while the form fields keep their own copies.
	 */
	private TravelInfoModel travelInfo;

	/**
	 * An empty mt_id means a new plan, which selects the add endpoint; edit mode stores the
	 * intent's id here and sends it with the save request.
	 */
	private String urlKey,mt_id="";
	Gson gson = new GsonBuilder().create();
	/**
	 * Tells Gson to build a TravelShowModel from the detail response's data object.
	 */
	Type collectionType = new TypeToken<TravelShowModel>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_add);

		init();
	}

	private void init() {

		// Runs first because title, btn_next and btn_pre are used right after it.
		findCommonView();
		title.setText(getResources().getString(R.string.travel_addinfo));
		btn_next.setText(getResources().getString(
				R.string.common_publish_photo_publish));
		
		// The date wheels open on today's year and month unless setData later replaces them.
		year = DateUtils.getIntYear(System.currentTimeMillis());
		month = DateUtils.getIntMonth(System.currentTimeMillis());

        change_topic = this.findViewById(R.id.change_topic);
		travel_date = (TextView) this.findViewById(R.id.travel_date);
		travel_line = (EditText) this.findViewById(R.id.travel_line);
		travel_menu_zhizhao = (Button) this.findViewById(R.id.travel_menu_zhizhao);
		travel_menu_qiuche = (Button) this.findViewById(R.id.travel_menu_qiuche);
		travel_menu_zhusu = (Button) this.findViewById(R.id.travel_menu_zhusu);
		travel_menu_shajia = (Button) this.findViewById(R.id.travel_menu_shajia);
		travel_qiuchu_con = this.findViewById(R.id.travel_qiuchu_con);
		guider_feature_single_title_area = (PositionLine) this
				.findViewById(R.id.guider_feature_single_title_area);
		travel_top_hide = this.findViewById(R.id.travel_top_hide);
		travel_buttom_hide = this.findViewById(R.id.travel_buttom_hide);
		travel_add_save = (Button) this.findViewById(R.id.travel_add_save);
		travel_add_cancell = (Button) this.findViewById(R.id.travel_add_cancell);
		// The editor's save button commits every category's edit text and closes the editor.
		travel_add_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setHelpCon();
				setViewhelp();
			}
		});
		travel_add_cancell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel also copies the edit text into the committed fields, the same as save,
				// before deciding what to show.
				mt_zhizhao_val_help = mt_zhizhao_for_help;
				mt_qiuche_val_help = mt_qiuche_for_help;
				mt_zhusu_val_help = mt_zhusu_for_help;
				mt_shajia_val_help = mt_shajia_for_help;
				// When all four categories are empty it just closes the editor. Otherwise it asks
				// for confirmation, and the confirm button in popCancell2 wipes all four
				// categories through cleardata.
				if("".equals(mt_zhizhao_for_help) 
						&& "".equals(mt_qiuche_for_help) 
						&& "".equals(mt_zhusu_for_help) 
						&& "".equals(mt_shajia_for_help)){
					setViewhelp();
				}else{
					hideKeywordMethod();
					showCancellPop2();
					change_topic.setVisibility(View.VISIBLE);
					popCancell2.showAtLocation(change_topic, Gravity.CENTER,0, 0);
				}
			}
		});
		travel_add_qiuzhu_msg = (EditText) this.findViewById(R.id.travel_add_qiuzhu_msg);
		travel_menu_zhizhao.setOnClickListener(this);
		travel_menu_qiuche.setOnClickListener(this);
		travel_menu_zhusu.setOnClickListener(this);
		travel_menu_shajia.setOnClickListener(this);
		travel_menu_postcard = (CheckBox) this.findViewById(R.id.travel_menu_postcard);
		travel_menu_shopping = (CheckBox) this.findViewById(R.id.travel_menu_shopping);
		travel_menu_jinianpin = (CheckBox) this.findViewById(R.id.travel_menu_jinianpin);
		travel_menu_postcard.setOnCheckedChangeListener(this);
		travel_menu_shopping.setOnCheckedChangeListener(this);
		travel_menu_jinianpin.setOnCheckedChangeListener(this);
		travel_zhizhao_view = (LinearLayout) this.findViewById(R.id.travel_zhizhao_view);
		travel_qiuche_view = (LinearLayout) this.findViewById(R.id.travel_qiuche_view);
		travel_zhusu_view = (LinearLayout) this.findViewById(R.id.travel_zhusu_view);
		travel_shajia_view = (LinearLayout) this.findViewById(R.id.travel_shajia_view);
		
		// Summary rows are made clickable so tapping one reopens the editor for its category;
		// onClick handles each row in the same case as its menu button.
		travel_zhizhao_view.setClickable(true);
		travel_qiuche_view.setClickable(true);
		travel_zhusu_view.setClickable(true);
		travel_shajia_view.setClickable(true);
		
		travel_zhizhao_view.setOnClickListener(this);
		travel_qiuche_view.setOnClickListener(this);
		travel_zhusu_view.setOnClickListener(this);
		travel_shajia_view.setOnClickListener(this);
		
		travel_zhizhao_view_con = (TextView)this.findViewById(R.id.travel_zhizhao_view_con);
		travel_zhusu_view_con = (TextView)this.findViewById(R.id.travel_zhusu_view_con);
		travel_qiuche_view_con = (TextView)this.findViewById(R.id.travel_qiuche_view_con);
		travel_shajia_view_con = (TextView)this.findViewById(R.id.travel_shajia_view_con);
		
		btn_pre.setVisibility(View.VISIBLE);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Back closes at once only when both the route and the date are blank. Help text
				// and checkbox state are not checked, so they are dropped silently in that case.
				if(travel_line.getText().toString().trim().equals("") && travel_date.getText().toString().trim().equals("")){
					closeActivity();
				}else 
				{
					hideKeywordMethod();
					showCancellPop();
					change_topic.setVisibility(View.VISIBLE);
					popCancell.showAtLocation(change_topic, Gravity.CENTER,0, 0);
					
				}
			}

		});
		
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent unless CheckInfo passes. The endpoint depends only on whether
				// mt_id was filled in from the intent.
				if (CheckInfo()) {
					if("".equals(mt_id)){
						urlKey = "http://api.travelapp.example/api/travel/addTravelInfo";
					}else{
						urlKey = "http://api.travelapp.example/api/travel/updateTravelInfo";
					}
					SaveInfo();
				}
			}
		});

		travel_date.setClickable(true);
		// The date is never typed; tapping the field opens the year/month wheels anchored to the
		// bottom of change_topic.
		travel_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeywordMethod();
				showpop();
				change_topic.setVisibility(View.VISIBLE);
				pop.showAtLocation(change_topic, Gravity.BOTTOM, 0, 0);
			}
		});
		
		Intent intentGet = this.getIntent();
		// Edit mode relabels the publish button and starts loading the record asynchronously, so
		// the form stays empty until the response arrives.
		if(intentGet.getStringExtra("mt_id") != null){
			btn_next.setText("修改");
			mt_id = intentGet.getStringExtra("mt_id");
			getInfobyMtid();
		}
		
		// Fires on every change, including the programmatic setText in onClick, so the edit field
		// of the current category always mirrors the editor.
		travel_add_qiuzhu_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setTextval();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}
	/**
     * 获取旅行详细信息
     * **/
    private void getInfobyMtid() {
        // Fetches one plan by mt_id. A non-zero code is ignored and JSON errors are only logged,
        // so the form then stays in its blank state.
        RequestParams params = BaseRequestParams.getRequestParams();
        params.put("mt_id", mt_id);
        HttpCacheUtil.getDatafromUrl("http://api.travelapp.example/api/travel/viewTravelInfoById", params,
                new FirstCacheHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                String json_string = json_data.toString();
                                TravelShowModel temp = new TravelShowModel();
                                // The freshly built model is replaced by Gson's result; only the
                                // parsed object reaches setData.
                                temp = gson.fromJson(json_string, collectionType);
                                setData(temp.getTravelinfo());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
	/**
     * 服务器端拿回数据，初始化页面数据
     * **/
    private void setData(TravelInfoModel travelInfo) {
    	// Runs on the response callback, then pushes the record into the title, route, date, help
    	// fields and checkboxes.
    	setTravelInfo(travelInfo);
    	title.setText(getResources().getString(R.string.travel_editinfo));
    	// Route separators " - " are shown as single spaces: "A - B - C" becomes "A B C". The
    	// route is later sent back exactly as it is in the field.
    	String str = getTravelInfo().getMt_line().replace(" - ", " ");
    	travel_line.setText(str);
    	travel_date.setText(getTravelInfo().getMt_time());
    	
    	// Both help sets get the same server text, so rendering, which tests the committed value,
    	// and editing, which starts from the edit value, agree from the start.
    	mt_zhizhao_for_help = mt_zhizhao_val_help = getTravelInfo().getMt_ask_for_help();
    	mt_qiuche_for_help = mt_qiuche_val_help = getTravelInfo().getMt_car_for_help();
    	mt_zhusu_for_help = mt_zhusu_val_help = getTravelInfo().getMt_hotel_for_help();
    	mt_shajia_for_help = mt_shajia_val_help = getTravelInfo().getMt_buy_for_help();
		mt_postcard = getTravelInfo().getMt_postcard();
		mt_shopping = getTravelInfo().getMt_shopping();
		mt_souvenir = getTravelInfo().getMt_souvenir();
		setViewhelp();
		
		// Any value other than "1" becomes "". Calling setChecked also fires onCheckedChanged,
		// which writes the same value again.
		if("1".equals(mt_postcard)){
			mt_postcard = "1";
			travel_menu_postcard.setChecked(true);
		}else{
			mt_postcard = "";
			travel_menu_postcard.setChecked(false);
		}
		if("1".equals(mt_shopping)){
			mt_shopping = "1";
			travel_menu_shopping.setChecked(true);
		}else{
			mt_shopping = "";
			travel_menu_shopping.setChecked(false);
		}
		if("1".equals(mt_souvenir)){
			mt_souvenir = "1";
			travel_menu_jinianpin.setChecked(true);
		}else{
			mt_souvenir = "";
			travel_menu_jinianpin.setChecked(false);
		}
		// mt_time is read as "year-month" and split on the dash. "Y-07" gives year Y and month 7,
		// because parseInt accepts the leading zero; this lets the wheels open on the stored
		// month.
		if(!"".equals(getTravelInfo().getMt_time())){
	    	String [] temp = getTravelInfo().getMt_time().split("-");
	    	year = Integer.parseInt(temp[0]);
	    	month = Integer.parseInt(temp[1]);
		}
	}

	/**
	 * Checks run in a fixed order; the first failure shows its toast and returns false, so only
	 * one message appears per tap. Help lengths are measured on the committed values, not on text
	 * still open in the editor.
	 */
	private boolean CheckInfo() {
		boolean flag = false;
		if ("".equals(travel_line.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入旅行线路", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(travel_date.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请选择旅行时间",
					Toast.LENGTH_SHORT).show();
		} else if (travel_line.getText().toString().trim().length() > 60) {
			Toast.makeText(getApplicationContext(), "旅行线路不能超过60个字符",
					Toast.LENGTH_SHORT).show();
		} else if (mt_zhizhao_val_help.toString().trim().length() > 140) {
			Toast.makeText(getApplicationContext(), "求助描述不能超过140个字符",
					Toast.LENGTH_SHORT).show();
		} else if (mt_qiuche_val_help.toString().trim().length() > 140) {
			Toast.makeText(getApplicationContext(), "求车描述不能超过140个字符",
					Toast.LENGTH_SHORT).show();
		} else if (mt_zhusu_val_help.toString().trim().length() > 140) {
			Toast.makeText(getApplicationContext(), "求宿描述不能超过140个字符",
					Toast.LENGTH_SHORT).show();
		} else if (mt_shajia_val_help.toString().trim().length() > 140) {
			Toast.makeText(getApplicationContext(), "杀价描述不能超过140个字符",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;

	}

	private void SaveInfo() {
		// Disabled to block repeat submissions while the request is in flight; the button is
		// enabled again only when the server answers with a non-zero code.
		btn_next.setClickable(false);
		RequestParams params = BaseRequestParams.getRequestParams();
		// Requires a current login record to exist.
		params.put("u_id", SharedPreferenesManager.getCurrentLogin().getU_id());
		params.put("mt_line", travel_line.getText().toString()
				.trim());
		params.put("mt_time", travel_date.getText().toString()
				.trim());
		params.put("mt_ask_for_help", mt_zhizhao_val_help);
		params.put("mt_car_for_help", mt_qiuche_val_help);
		params.put("mt_hotel_for_help", mt_zhusu_val_help);
		params.put("mt_buy_for_help", mt_shajia_val_help);
		params.put("mt_postcard", mt_postcard);
		params.put("mt_shopping", mt_shopping);
		params.put("mt_souvenir", mt_souvenir);
		// Sent in both modes; for a new plan it is the empty string.
		params.put("mt_id",mt_id);
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Toast.makeText(getApplicationContext(), "发布成功",
								Toast.LENGTH_SHORT).show();
						// Returns the launching intent with RESULT_OK, then finishes.
						Intent it = TravelAddActivity.this.getIntent();
						TravelAddActivity.this.setResult(RESULT_OK, it);
						closeActivity();
					}else{
						btn_next.setClickable(true);
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	//显示时间弹出的控件
	private void showpop() {
		// Builds a fresh popup on each call. Focusable mode, outside touch and a background
		// drawable together let a tap outside the popup dismiss it, and its dismiss listener then
		// hides change_topic.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.travel_date_pop, null);
		pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.GONE);
			}
        });
		guider_age_year = (WheelView) contentView
				.findViewById(R.id.guider_age_year);
		guider_age_month = (WheelView) contentView
				.findViewById(R.id.guider_age_month);

		years = new ArrayList<Integer>();
		monthes = new ArrayList<Integer>();

		// Only the current year and the next are offered, so the year list always has exactly two
		// entries.
		for (int i = DateUtils.getIntYear(System.currentTimeMillis()); i <= DateUtils
				.getIntYear(System.currentTimeMillis()) + 1; i++) {
			years.add(i);
		}
		// Months 1 through 12, so position p maps to month p+1.
		for (int i = 1; i < 13; i++) {
			monthes.add(i);
		}

		yearAdapter = new DateWheelAdapter(this, years, "年");
		monthAdapter = new DateWheelAdapter(this, monthes, "月");

		guider_age_year.setViewAdapter(yearAdapter);
		guider_age_month.setViewAdapter(monthAdapter);

		guider_age_year.setVisibleItems(5);
		guider_age_month.setVisibleItems(5);

		// Both wheels report changes to onChanged, which updates year and month and possibly the
		// date text.
		guider_age_year.addChangingListener(this);
		guider_age_month.addChangingListener(this);

		// Positions the wheels on the stored selection. A year loaded by setData outside the
		// two-year list gives -1 here.
		yearItem = years.indexOf(year);

		guider_age_year.setCurrentItem(yearItem);

		monthItem = monthes.indexOf(month);

		guider_age_month.setCurrentItem(monthItem);

	}
	
	/**
	 * Discard confirmation for the whole form: cancel only closes the popup, while confirm closes
	 * the popup and then the activity.
	 */
	private void showCancellPop() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.topic_reply_cancel_pop, null);
		popCancell = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
		popCancell.setOutsideTouchable(true);
		popCancell.setFocusable(true);
		popCancell.setOutsideTouchable(true);
		popCancell.setBackgroundDrawable(new BitmapDrawable());
		popCancell.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.GONE);
			}
		});
		Button cancleadd = (Button) contentView.findViewById(R.id.cancleadd);
		Button addgroupbtn = (Button) contentView
				.findViewById(R.id.addgroupbtn);
		
		cancleadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popCancell.dismiss();
			}
		});
		addgroupbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				popCancell.dismiss();
				closeActivity();
			}});
	}
	
	/**
	 * Same layout as showCancellPop with its message replaced. Here confirm does not leave the
	 * activity; it clears every help category and closes the editor.
	 */
	private void showCancellPop2() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.topic_reply_cancel_pop, null);
		popCancell2 = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
		popCancell2.setOutsideTouchable(true);
		popCancell2.setFocusable(true);
		popCancell2.setOutsideTouchable(true);
		popCancell2.setBackgroundDrawable(new BitmapDrawable());
		popCancell2.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.GONE);
			}
		});
		Button cancleadd = (Button) contentView.findViewById(R.id.cancleadd);
		Button addgroupbtn = (Button) contentView
				.findViewById(R.id.addgroupbtn);
		TextView cancletext = (TextView) contentView.findViewById(R.id.cancletext);
		cancletext.setText("取消会导致已输入的内容丢失");

		cancleadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popCancell2.dismiss();
			}
		});
		addgroupbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				popCancell2.dismiss();
				cleardata();
			}});
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheel ids identify which value changed; newValue is a position turned into a year or
		// month through the lists.
		switch (wheel.getId()) {
		case R.id.guider_age_year:
			year = years.get(newValue);
			break;
		case R.id.guider_age_month:
			month = monthes.get(newValue);
			break;
		}
		// A month before today is refused with a toast and the date text is left as it was. Say
		// today is in month 5 of year Y: picking Y and 3 is refused, while picking Y+1 and 3 is
		// accepted.
		if (year < DateUtils.getIntYear(System.currentTimeMillis())) {
			Toast.makeText(getApplicationContext(), "不能选择过期时间",
					Toast.LENGTH_SHORT).show();
		} else if (year <= DateUtils.getIntYear(System.currentTimeMillis())
				&& month < DateUtils.getIntMonth(System.currentTimeMillis())) {
			Toast.makeText(getApplicationContext(), "不能选择过期时间",
					Toast.LENGTH_SHORT).show();
		} else {
			// Pads the month to two digits: 7 gives "Y-07" and 11 gives "Y-11", the same form
			// setData splits on the dash.
			if(month<10){
				travel_date.setText(year+"-0" + month);
			}else{
				travel_date.setText(year+"-" + month);
			}
		}
	}

	private void showKeywordMethod(View v) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
	/**
	 * Does nothing when no view has focus, because there is then no window token to hide the
	 * keyboard from.
	 */
	private void hideKeywordMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Stores "1" for checked and "" for unchecked, the same two values setData normalizes to and
	 * SaveInfo sends.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.travel_menu_postcard:
			if (isChecked) {
				mt_postcard = "1";
			} else {
				mt_postcard = "";
			}
			break;
			
		case R.id.travel_menu_shopping:
			if (isChecked) {
				mt_shopping = "1";
			} else {
				mt_shopping = "";
			}
			break;
			
		case R.id.travel_menu_jinianpin:
			if (isChecked) {
				mt_souvenir = "1";
			} else {
				mt_souvenir = "";
			}
			break;
		}
	}

	/**
	 * Shared by the four menu buttons and the four summary rows. It opens the help editor and
	 * hides the top and bottom sections and the publish button, so the plan cannot be published
	 * while a category is open.
	 */
	@Override
	public void onClick(View v) {
		travel_qiuchu_con.setVisibility(View.VISIBLE);
		travel_add_qiuzhu_msg.setFocusable(true);
		travel_add_qiuzhu_msg.setFocusableInTouchMode(true);
		travel_add_qiuzhu_msg.requestFocus();

	    // Shows the keyboard for the editor, which was given focus just above.
	    InputMethodManager inputManager =(InputMethodManager)travel_add_qiuzhu_msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	    inputManager.showSoftInput(travel_add_qiuzhu_msg, 0);  
		travel_top_hide.setVisibility(View.GONE);
		travel_buttom_hide.setVisibility(View.GONE);
		btn_next.setClickable(false);
		btn_next.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.travel_zhizhao_view:
		case R.id.travel_menu_zhizhao:
			travel_menu_zhizhao
					.setBackgroundResource(R.drawable.travel_help_idea_color);
			// helpType must be set before the setText below, because setText fires the text
			// watcher and setTextval stores into the category helpType names. In the other order
			// the previous category would receive this one's text.
			helpType = 1;
			guider_feature_single_title_area.setShowState(0);
			travel_add_qiuzhu_msg.setHint(getResources().getString(
					R.string.travel_zhizhao_hint));
			travel_add_qiuzhu_msg.setText(mt_zhizhao_for_help);
			// Other icons go back to plain only when their edit text is empty; categories that
			// already hold text keep their colored icon.
			if ("".equals(mt_qiuche_for_help)) {
				travel_menu_qiuche
						.setBackgroundResource(R.drawable.travel_help_car);
			}
			if ("".equals(mt_zhusu_for_help)) {
				travel_menu_zhusu
						.setBackgroundResource(R.drawable.travel_help_stay);
			}
			if ("".equals(mt_shajia_for_help)) {
				travel_menu_shajia
						.setBackgroundResource(R.drawable.travel_help_shajia);
			}
			break;
		case R.id.travel_qiuche_view:
		case R.id.travel_menu_qiuche:
			travel_menu_qiuche
					.setBackgroundResource(R.drawable.travel_help_car_color);
			// Same steps as the first case, for category 2 with tab position 1.
			helpType = 2;
			guider_feature_single_title_area.setShowState(1);
			travel_add_qiuzhu_msg.setHint(getResources().getString(
					R.string.travel_qiuche_hint));
			travel_add_qiuzhu_msg.setText(mt_qiuche_for_help);
			if ("".equals(mt_zhizhao_for_help)) {
				travel_menu_zhizhao
						.setBackgroundResource(R.drawable.travel_help_idea);
			}
			if ("".equals(mt_zhusu_for_help)) {
				travel_menu_zhusu
						.setBackgroundResource(R.drawable.travel_help_stay);
			}
			if ("".equals(mt_shajia_for_help)) {
				travel_menu_shajia
						.setBackgroundResource(R.drawable.travel_help_shajia);
			}
			break;
		case R.id.travel_zhusu_view:
		case R.id.travel_menu_zhusu:
			travel_menu_zhusu
					.setBackgroundResource(R.drawable.travel_help_stay_color);
			// Same steps for category 3 with tab position 2.
			helpType = 3;
			guider_feature_single_title_area.setShowState(2);
			travel_add_qiuzhu_msg.setHint(getResources().getString(
					R.string.travel_zhusu_hint));
			travel_add_qiuzhu_msg.setText(mt_zhusu_for_help);
			if ("".equals(mt_zhizhao_for_help)) {
				travel_menu_zhizhao
						.setBackgroundResource(R.drawable.travel_help_idea);
			}
			if ("".equals(mt_qiuche_for_help)) {
				travel_menu_qiuche
						.setBackgroundResource(R.drawable.travel_help_car);
			}
			if ("".equals(mt_shajia_for_help)) {
				travel_menu_shajia
						.setBackgroundResource(R.drawable.travel_help_shajia);
			}
			break;
		case R.id.travel_shajia_view:
		case R.id.travel_menu_shajia:
			travel_menu_shajia
					.setBackgroundResource(R.drawable.travel_help_shajia_color);
			// Same steps for category 4 with tab position 3.
			helpType = 4;
			guider_feature_single_title_area.setShowState(3);
			travel_add_qiuzhu_msg.setHint(getResources().getString(
					R.string.travel_shajia_hint));
			travel_add_qiuzhu_msg.setText(mt_shajia_for_help);
			if ("".equals(mt_zhizhao_for_help)) {
				travel_menu_zhizhao
						.setBackgroundResource(R.drawable.travel_help_idea);
			}
			if ("".equals(mt_qiuche_for_help)) {
				travel_menu_qiuche
						.setBackgroundResource(R.drawable.travel_help_car);
			}
			if ("".equals(mt_zhusu_for_help)) {
				travel_menu_zhusu
						.setBackgroundResource(R.drawable.travel_help_stay);
			}
			break;
		}
	}
	/**
	 * Commits the edit text of all four categories at once, not just the open one.
	 */
	private void setHelpCon(){
		mt_zhizhao_val_help =  mt_zhizhao_for_help;
		mt_qiuche_val_help = mt_qiuche_for_help;
		mt_zhusu_val_help = mt_zhusu_for_help;
		mt_shajia_val_help = mt_shajia_for_help;
	}
	/**
	 * Empties both help sets, then redraws so every summary row is hidden and every icon is plain.
	 */
	private void cleardata(){
		mt_zhizhao_for_help = "";
		mt_zhizhao_val_help = "";
		mt_qiuche_for_help = "";
		mt_qiuche_val_help = "";
		mt_zhusu_for_help = "";
		mt_zhusu_val_help = "";
		mt_shajia_for_help = "";
		mt_shajia_val_help = "";
		setViewhelp();
	}
	/**
	 * Stores the trimmed editor text, so "hotel " is kept as "hotel" and whitespace alone counts
	 * as empty. Any helpType outside 1 to 4 drops the text.
	 */
	private void setTextval(){
		String str =  travel_add_qiuzhu_msg.getText().toString().trim();
		switch (helpType) {
		case 1:
			mt_zhizhao_for_help = str;
			break;
		case 2:
			mt_qiuche_for_help = str;
			break;
		case 3:
			mt_zhusu_for_help = str;
			break;
		case 4:
			mt_shajia_for_help = str;
			break;
		}
	}
	/**
	 * Closes the editor and restores the main form and the publish button. Each summary row is
	 * shown when its committed value is non-empty, but its label shows the edit value; after save
	 * or cancel the two are equal.
	 */
	private void setViewhelp(){
		hideKeywordMethod();
		travel_qiuchu_con.setVisibility(View.GONE);
		travel_top_hide.setVisibility(View.VISIBLE);
		travel_buttom_hide.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setVisibility(View.VISIBLE);
		if(!"".equals(mt_zhizhao_val_help)){
			travel_zhizhao_view.setVisibility(View.VISIBLE);
			travel_zhizhao_view_con.setText(mt_zhizhao_for_help);
			travel_menu_zhizhao.setBackgroundResource(R.drawable.travel_help_idea_color);
		}else{
			travel_zhizhao_view.setVisibility(View.GONE);
			travel_zhizhao_view_con.setText("");
			travel_menu_zhizhao.setBackgroundResource(R.drawable.travel_help_idea);
		}
		if(!"".equals(mt_qiuche_val_help)){
			travel_qiuche_view.setVisibility(View.VISIBLE);
			travel_qiuche_view_con.setText(mt_qiuche_for_help);
			travel_menu_qiuche.setBackgroundResource(R.drawable.travel_help_car_color);
		}else{
			travel_qiuche_view.setVisibility(View.GONE);
			travel_qiuche_view_con.setText("");
			travel_menu_qiuche.setBackgroundResource(R.drawable.travel_help_car);
		}
		if(!"".equals(mt_zhusu_val_help)){
			travel_zhusu_view.setVisibility(View.VISIBLE);
			travel_zhusu_view_con.setText(mt_zhusu_for_help);
			travel_menu_zhusu.setBackgroundResource(R.drawable.travel_help_stay_color);
		}else{
			travel_zhusu_view.setVisibility(View.GONE);
			travel_zhusu_view_con.setText("");
			travel_menu_zhusu.setBackgroundResource(R.drawable.travel_help_stay);
		}
		if(!"".equals(mt_shajia_val_help)){
			travel_shajia_view.setVisibility(View.VISIBLE);
			travel_shajia_view_con.setText(mt_shajia_for_help);
			travel_menu_shajia.setBackgroundResource(R.drawable.travel_help_shajia_color);
		}else{
			travel_shajia_view.setVisibility(View.GONE);
			travel_shajia_view_con.setText("");
			travel_menu_shajia.setBackgroundResource(R.drawable.travel_help_shajia);
		}
	}

	public TravelInfoModel getTravelInfo() {
		return travelInfo;
	}

	public void setTravelInfo(TravelInfoModel travelInfo) {
		this.travelInfo = travelInfo;
	}
}
