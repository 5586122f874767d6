/*
 * Shows one travel plan with its paged comment list and lets the viewer comment or reply, collect
 * or uncollect the plan, chat with its author, and report or share it. getByCodeAndService sends
 * the plan id from the launching intent, the viewer id and the page to the detail endpoint.
 * setData then chooses the owner or visitor bottom bar, syncs the collect checkbox, and replaces
 * or extends travelcommnetList, which TravelShowAdapter draws. setCommentView stores a reply
 * target that addComment later sends. Refresh, load-more, a sent comment, resume and a return from
 * editing all reset or move currentPage and reload.
 */
package com.ixvavo.ui.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TravelCommentModel;
import com.ixvavo.model.TravelInfoModel;
import com.ixvavo.model.TravelShowModel;
import com.ixvavo.ui.common.ReportActivity;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.yj.chat.UtilFuncs;
import com.yj.chat.ui.ChatActivity;
import com.yj.chat.ui.ExpressCallBack;
import com.yj.chat.ui.ExpressFragment;
import com.yj.common.BaseRequestParams;
import com.yj.common.ExpressionUtil;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UMShareUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh and load-more callbacks from the XListView, and emoji taps from the
 * ExpressFragment placed in exp_container.
 */
public class TravelShowActivity extends BaseActivity implements XListView.IXListViewListener,ExpressCallBack {

	private TextView travel_comments,travel_message_send,travel_message_cancel,travel_edit,travel_send_message,leave_message_tome;
	EditText travel_message_et;
	private CheckBox travel_add_attention,guider_single_message_face;
	/**
	 * Shared with the adapter by reference, so setData only clears and appends it and then calls
	 * notifyDataSetChanged.
	 */
	private List<TravelCommentModel> travelcommnetList =new ArrayList<TravelCommentModel>();
	private TravelShowAdapter mAdapter;
	private AlertDialog ProgressDialog;
	private XListView mlistView;
	Gson gson = new GsonBuilder().create();
	/**
	 * Gson target type for the "data" object of the detail reply.
	 */
	Type collectionType = new TypeToken<TravelShowModel>() {}.getType();
	private String mt_id,uId;
	private String urlKey;
	/**
	 * One-based page number; onLoadMore raises it before requesting, and onFailure lowers it again
	 * when it is above 1.
	 */
	private int currentPage=1;
	/**
	 * Page size sent as perPage; a reply with fewer comments than this turns load-more off.
	 */
	private static final int PERPAGE=10;
	public static final String EXTRA_MT_ID="mt_id";
	private static final int EDITTRAVEL=100;
	/**
	 * Reply target for the next comment; empty strings mean a plain comment on the plan rather
	 * than a reply.
	 */
	private String replyUid,replyId;
	private TravelInfoModel travelInfo;
	private View travel_show_other_bottom,travel_show_self_bottom,travel_aboat_bottom,
	travel_message_bottom;
	private PopupWindow pop;
	private View change_topic;
	/**
	 * Static, so it is shared by every instance; the delayed refresh and load-more runnables are
	 * posted here, and onDestroy drops every pending one.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Public and static, set true by the collect requests on success; nothing in this class reads
	 * it.
	 */
	public static boolean isaddAtension =false;
	/**
	 * Set by setData just before it changes the collect checkbox itself; the next addAttention or
	 * removeAttention call clears it and sends no request.
	 */
	boolean isAutoADD=false;
	private FrameLayout exp_container;
	
	/**
	 * Reused by every detail request; each call overwrites the same four keys.
	 */
	private RequestParams params=BaseRequestParams.getRequestParams();
	boolean isguanzhu=false;
	/**
	 * Non-null when the caller passed "traveltag"; back then returns RESULT_OK to the caller
	 * instead of opening the main screen.
	 */
	private String traveltag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_show);
		init();
	}
	/**
	 * The progress dialog is shown first and is dismissed only in the success callback of the
	 * first detail request. All views are looked up before any listener uses them, and the first
	 * load is requested last.
	 */
	private void init() {
		//加载
		
		setProgress();
		
		findCommonView();
		
		// Read once. setData compares it with the plan owner's id, and it is sent as the viewer id
		// with every detail request.
		uId=SharedPreferenesManager.getCurrentLogin().getU_id();
		title.setText(getResources().getString(R.string.travel_detail));
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setBackgroundResource(R.drawable.btn_more);
		change_topic=findViewById(R.id.change_topic);
		btn_pre.setClickable(true);
		btn_pre.setVisibility(View.VISIBLE);
		
		travel_edit=(TextView)findViewById(R.id.travel_edit);
		travel_edit.setClickable(true);
		travel_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent TravelAddIntent=new Intent();
				TravelAddIntent.setClass(TravelShowActivity.this,TravelAddActivity.class);
				TravelAddIntent.putExtra("mt_id",getTravelInfo().getMt_id());
				// Started for a result so that onActivityResult can reload page 1 after editing.
				intentToResult(TravelAddIntent, EDITTRAVEL);
			}
		});
		
		travel_show_other_bottom=findViewById(R.id.travel_show_other_bottom);
		
		travel_show_self_bottom=findViewById(R.id.travel_show_self_bottom);
		
		travel_aboat_bottom=findViewById(R.id.travel_aboat_bottom);
		
		travel_message_bottom=findViewById(R.id.travel_message_bottom);
		
		travel_send_message=(TextView)findViewById(R.id.travel_send_message);
		
		travel_comments=(TextView)findViewById(R.id.travel_comments);
		
		travel_message_cancel=(TextView)findViewById(R.id.travel_message_cancel);
		travel_message_send=(TextView)findViewById(R.id.travel_message_send);
		leave_message_tome=(TextView)findViewById(R.id.leave_message_tome);
		
		travel_send_message.setClickable(true);
		travel_send_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty stored user id means nobody is logged in, so the login flow opens
				// instead of the chat.
				if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id())) {
					PraiseAndCommonUtil.toLogin(TravelShowActivity.this);
				}else{
					Intent Chatintent=new Intent(TravelShowActivity.this,ChatActivity.class);
					Chatintent.putExtra("chat_to_user_id", getTravelInfo().getU_id());
					Chatintent.putExtra("chat_to_user_name", getTravelInfo().getU_name());
					Chatintent.putExtra("chat_to_user_avatar", getTravelInfo().getU_avatar_path_qn());
					intentTo(Chatintent);
				}
			}
		});
		travel_comments.setClickable(true);
		travel_comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id())) {
					PraiseAndCommonUtil.toLogin(TravelShowActivity.this);
				}else{
					travel_aboat_bottom.setVisibility(View.GONE);
					travel_message_bottom.setVisibility(View.VISIBLE);
					// Empty arguments clear any earlier reply target and the typed text, so the
					// comment goes to the plan itself.
					setCommentView("", "", "");
					travel_message_et.requestFocus();
					showKeywordMethod(travel_message_et);
				}
			}
		});
		leave_message_tome.setClickable(true);
		leave_message_tome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				travel_aboat_bottom.setVisibility(View.GONE);
				travel_message_bottom.setVisibility(View.VISIBLE);
				setCommentView("", "", "");
				travel_message_et.requestFocus();
				showKeywordMethod(travel_message_et);
			}
		});
		
		travel_message_cancel.setClickable(true);
		travel_message_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard, swaps back to the action bar, drops the reply target and
				// text, then slides the emoji panel out without reopening the keyboard.
				hideKeywordMethod();
				travel_aboat_bottom.setVisibility(View.VISIBLE);
				travel_message_bottom.setVisibility(View.GONE);
				setCommentView("", "", "");
				hideExpressPanel(false);
			}
		});
		
		travel_message_send.setClickable(true);
		travel_message_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the trimmed text: empty text shows a toast, and more than 140 characters
				// shows another; for example 141 characters are refused and 140 are sent.
				if("".equals(travel_message_et.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				}else if(travel_message_et.getText().toString().trim().length()>140){
					Toast.makeText(getApplicationContext(), "评论内容不能超过140个字符", Toast.LENGTH_SHORT).show();
				}else{
					// Panel and keyboard are closed before the request, since a successful send
					// reloads page 1 and resets the comment bar.
					hideExpressPanel(false);
					hideKeywordMethod();
					addComment();
				}
			}
		});
		
		
		travel_add_attention=(CheckBox)findViewById(R.id.travel_add_attention);
		exp_container=(FrameLayout)findViewById(R.id.exp_container);
		travel_message_et=(EditText)findViewById(R.id.travel_message_et);
		guider_single_message_face=(CheckBox)findViewById(R.id.travel_comment_face);
		try {
			// Puts the emoji fragment inside exp_container; any exception is swallowed, so the
			// screen still opens without the panel.
			getSupportFragmentManager().beginTransaction().add(R.id.exp_container, ExpressFragment.getInstance(this)).commit();
		} catch (Exception e) {
		}
		travel_message_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field unchecks the face box, and that listener then hides a
                // visible panel and shows the keyboard. Returning false lets the EditText still
                // take the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    guider_single_message_face.setChecked(false);
                }
                return false;
            }
        });
        guider_single_message_face.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id())) {
					PraiseAndCommonUtil.toLogin(TravelShowActivity.this);
				}else{
                    // Checked hides the keyboard and slides the panel in. Unchecked with the panel
                    // visible slides it out and reopens the keyboard when the animation ends;
                    // otherwise it just focuses the field and shows the keyboard.
                    if (isChecked) {
                        TravelShowActivity.this.hideKeywordMethod();
                        TravelShowActivity.this.showExpressPanel();
                    } else {
                        if (exp_container.getVisibility() == View.VISIBLE) {
                            TravelShowActivity.this.hideExpressPanel(true);
                        } else {
                            travel_message_et.requestFocus();
                            showKeywordMethod(travel_message_et);
                        }
                    }
				}
            }
        });
		travel_add_attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id())) {
					PraiseAndCommonUtil.toLogin(TravelShowActivity.this);
				}else{
					// The label changes at once, but addAttention and removeAttention send nothing
					// when isAutoADD marks the change as made by setData.
					if(isChecked){
						travel_add_attention.setText(R.string.travel_has_attention);
						addAttention();
					}else{
						travel_add_attention.setText(R.string.travel_add_fiverate);
						removeAttention();
					}
				}
			}
		});
		// The popup is built once here, before btn_next can show it.
		showPop();
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change_topic.setVisibility(View.VISIBLE);
				// change_topic is shown together with the popup and hidden again by the popup's
				// dismiss listener.
				pop.showAtLocation(change_topic, Gravity.BOTTOM, 0, 0);
			}
		});
		urlKey="http://api.tripshare.example/api/travel/viewTravelInfoById";
		Intent intentGet=getIntent();
		mt_id=intentGet.getStringExtra(EXTRA_MT_ID);
		traveltag=intentGet.getStringExtra("traveltag");
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Same exit rule as onBackPressed.
				if (traveltag!=null) {
					Intent intent=getIntent();
					setResult(RESULT_OK, intent);
					closeActivity();
				}else{
					toMain();
				}
			}
		});

	
		mlistView=(XListView)findViewById(R.id.refresh_travelcommnetlist);
		mlistView.setPullLoadEnable(true);
		mAdapter = new TravelShowAdapter(this, travelcommnetList, mCache, mImageGetter);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two list positions are not comments, so position 2 maps to comment 0;
				// tapping position 5 picks travelcommnetList.get(3). Positions outside the list
				// are ignored.
				if(travelcommnetList!=null&&travelcommnetList.size()>0
						&&position-2<travelcommnetList.size()&&position-2>=0){
					if(PraiseAndCommonUtil.isRegister()){
						String uuid=travelcommnetList.get(position-2).getUser().getU_id();
						String loguid=SharedPreferenesManager.getCurrentLogin().getU_id();
						String replyUname=travelcommnetList.get(position-2).getUser().getU_name();
						// Tapping one's own comment opens a plain comment rather than a reply to
						// oneself.
						if(loguid.equals(uuid)){
							setCommentView("","","");
						}else{
							setCommentView(
									travelcommnetList.get(position-2).getUser().getU_id(),
									travelcommnetList.get(position-2).getMtc_id(),
									replyUname
									);
						}
						travel_aboat_bottom.setVisibility(View.GONE);
						travel_message_bottom.setVisibility(View.VISIBLE);
						travel_message_et.requestFocus();
						showKeywordMethod(travel_message_et);
					}else{
						PraiseAndCommonUtil.toLogin(TravelShowActivity.this);
					}
				}
				
			}

		});
		mlistView.setXListViewListener(this);
		
		getByCodeAndService();
	}
	/**
	 * Stops both list spinners and stamps the refresh time label.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		mlistView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		 mHandler.postDelayed(new Runnable() {  
             @Override  
             public void run() {  
            	 // Page 1 makes setData clear the list before adding, so a refresh replaces the
            	 // comments instead of appending them.
            	 currentPage=1;
            	 getByCodeAndService();
            	 onLoad();
             }  
         }, 2000);  
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
           	 // Example: after pages 1 and 2 are shown, this asks for page 3; if the request fails,
           	 // onFailure sets the page back to 2.
           	 currentPage++;  
           	 getByCodeAndService();
             onLoad();
            }  
        }, 2000);  
	}

	/**
	 * Only the success callback reaches setData and closes the progress dialog; a reply with a
	 * nonzero code or bad JSON leaves the screen unchanged.
	 */
	public void getByCodeAndService(){
		params.put("mt_id", mt_id+"");
		// the viewer, so that iscollect tells whether they have collected the plan
		params.put("u_id", uId);
		params.put("page", currentPage+"");
		params.put("perPage",PERPAGE+"");
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if(code==0){
						JSONObject json_data = jsonObject.getJSONObject("data");
						String json_string = json_data.toString();
						TravelShowModel temp = new TravelShowModel();
						temp = gson.fromJson(json_string, collectionType);
						setData(temp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setCloseProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Undoes the load-more increment so the next attempt asks for the same page; page
				// 1 is never lowered.
				if (currentPage > 1) {
					currentPage--;
				}
			}
		});
	}
	private void setData(TravelShowModel travelShow) {
		// Stored first, because the owner check here and the edit, chat, collect, comment, report
		// and share handlers all read getTravelInfo.
		setTravelInfo(travelShow.getTravelinfo());
		// The owner gets the self bar with the edit action; everyone else gets the bar with chat
		// and collect.
		if(uId.equals(getTravelInfo().getU_id())){
			travel_show_other_bottom.setVisibility(View.GONE);
			travel_show_self_bottom.setVisibility(View.VISIBLE);
		}else{
			travel_show_other_bottom.setVisibility(View.VISIBLE);
			travel_show_self_bottom.setVisibility(View.GONE);
		}
		// Only the string "1" counts as collected; any other value means not collected.
		isguanzhu=travelShow.getTravelinfo().getIscollect().equals("1")?true:false;
		boolean nowCheck=travel_add_attention.isChecked();
		// the next setChecked fires the listener; skip the request it would send
		if(nowCheck!=isguanzhu){
			isAutoADD=true;
		}
		travel_add_attention.setChecked(isguanzhu);
		mAdapter.setCommencount(travelShow.getCommencount());
		// Load-more stays on only after a full page: 7 comments turn it off, while exactly 10
		// leave it on even if the next page turns out empty.
		if(travelShow.getCommentlist().isEmpty()){
			mlistView.hideFooterLine();
			mlistView.setPullLoadEnable(false);
		}else if(travelShow.getCommentlist().size()<PERPAGE){
			mlistView.hideFooterLine();
			mlistView.setPullLoadEnable(false);
		}else{
			mlistView.hideFooterLine();
			mlistView.setPullLoadEnable(true);
		}
		// A first page resets the bottom bars, the reply target and the header info, and empties
		// the list before the new comments are added.
		if (currentPage==1) {
			travel_aboat_bottom.setVisibility(View.VISIBLE);
			travel_message_bottom.setVisibility(View.GONE);
			setCommentView("","","");
			mAdapter.setTravelInfo(travelShow.getTravelinfo());
			travelcommnetList.clear();
		}
		travelcommnetList.addAll(travelShow.getCommentlist());
		mAdapter.notifyDataSetChanged();
	}


    private void showKeywordMethod(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the focused view's window token; with no focused view it does nothing.
     */
    private void hideKeywordMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * The panel is set to GONE only in onAnimationEnd, after the 400 ms slide, so it stays drawn
     * while moving. The keyboard is reopened only when asked and only after the panel has left.
     */
    private void hideExpressPanel(boolean showKeyBoard) {
        final boolean showKeyBoardTemp = showKeyBoard;
        TranslateAnimation exp_ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        exp_ta.setDuration(400);
        exp_ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exp_container.setVisibility(View.GONE);
                if (showKeyBoardTemp) {
                    travel_message_et.requestFocus();
                    TravelShowActivity.this.showKeywordMethod(travel_message_et);
                }
            }
        });
        exp_container.startAnimation(exp_ta);
    }

    private void showExpressPanel() {
        TranslateAnimation exp_ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        exp_ta.setDuration(400);
        // Made visible before the animation starts so that the slide is drawn.
        exp_container.setVisibility(View.VISIBLE);
        exp_container.startAnimation(exp_ta);
    }

    @Override
    public void onExpressClick(boolean isDelete, String imageStr) {
        if (isDelete) {
        	ExpressionUtil.deleteFromExpressionEt(travel_message_et, mImageGetter);
        } else {
        	ExpressionUtil.addToExpressionEt(travel_message_et, mImageGetter,imageStr);
        }
    }

     
	/**
	 * Consumes the isAutoADD flag once. Otherwise it requires a registered user and sends the
	 * viewer and plan ids; on failure the toast shows data.message from the reply.
	 */
	private void addAttention() {
		if (isAutoADD) {
			isAutoADD=false;
		}else{
			if (!PraiseAndCommonUtil.isRegister()) {
				PraiseAndCommonUtil.toLogin(this);
				return;
			}
			String url="http://api.tripshare.example/api/travel/addCollect";
			RequestParams params=BaseRequestParams.getRequestParams();
			params.put("u_id", SharedPreferenesManager.getCurrentLogin().getU_id());
			params.put("mt_id",getTravelInfo().getMt_id()+"");
			HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						if(code==0){
							isaddAtension=true;
							ToastUtils.show(TravelShowActivity.this, "你已收藏");
						}else{
							ToastUtils.show(TravelShowActivity.this,jsonObject.getJSONObject("data").getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}
		
	}

	/**
	 * Uses the same flag handling as addAttention but has no registration check, and on failure
	 * reads message from the top level of the reply.
	 */
	private void removeAttention(){
		if (isAutoADD) {
			isAutoADD=false;
		}else{
			String url="http://api.tripshare.example/api/travel/removeCollect";
			RequestParams params=BaseRequestParams.getRequestParams();
			params.put("u_id", SharedPreferenesManager.getCurrentLogin().getU_id());
			params.put("mt_id",getTravelInfo().getMt_id());
			HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						if(code==0){
							isaddAtension=true;
							Toast.makeText(TravelShowActivity.this, "你已取消收藏", Toast.LENGTH_LONG).show();
						}else{
							ToastUtils.show(TravelShowActivity.this, jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}
	}

	/**
	 * Sends the text with emoji spans converted to labels, plus the stored reply uid and comment
	 * id, which are empty for a plain comment. On code 0 it reloads page 1, and setData then
	 * clears the field and the reply target.
	 */
	private void addComment(){
		 String url="http://api.tripshare.example/api/travel_comment/addcomment";
		 RequestParams params=BaseRequestParams.getRequestParams();
		 params.put("u_id", SharedPreferenesManager.getCurrentLogin().getU_id());
		 params.put("mt_id", getTravelInfo().getMt_id());
		 params.put("mtc_message", UtilFuncs.convertExpressionToLabel(travel_message_et));
		 params.put("mtc_replyuid",getReplyUid());
		 params.put("mtc_replymtcid", getReplyId());
		 HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code==0) {
						currentPage=1;
						getByCodeAndService();
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sets the reply target and always empties the field; the hint names the person being answered
	 * when uname is not empty.
	 */
	private void setCommentView(String uid, String mtid, String uname) {
		setReplyUid(uid);
		setReplyId(mtid);
		travel_message_et.setText("");
		if(!"".equals(uname)){
			travel_message_et.setHint("回复 :" + uname);
		}else{
			travel_message_et.setHint("请输入留言内容");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 each time the screen returns, so that a later page already shown is
		// not appended again. On first start this follows the request made at the end of init.
		currentPage=1;
		getByCodeAndService();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Drops pending delayed refresh or load-more runnables so they do not run after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	public TravelInfoModel getTravelInfo() {
		return travelInfo;
	}
	public void setTravelInfo(TravelInfoModel travelInfo) {
		this.travelInfo = travelInfo;
	}
	public String getReplyUid() {
		return replyUid;
	}
	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}
	public String getReplyId() {
		return replyId;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
	/**
	 * A focusable, outside-touchable popup with a background drawable is dismissed by touches
	 * outside it. The dismiss listener hides change_topic whichever way the popup closes.
	 */
	private void showPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.travel_report_pop, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.GONE);
			}
		});
		Button canclereport=	(Button) view.findViewById(R.id.canclereport);
		Button sharepage=	(Button) view.findViewById(R.id.sharepage);
		Button reportlztopic=	(Button) view.findViewById(R.id.reportlztopic);
		reportlztopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//举报话题
				if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id())) {
					PraiseAndCommonUtil.toLogin(TravelShowActivity.this);
					
				}else{

					Intent TopicReport=new Intent();
					TopicReport.setClass(TravelShowActivity.this, ReportActivity.class);
					// ReportActivity receives the travel type constant and the plan owner's id.
					TopicReport.putExtra("tId", ReportActivity.EXTRA_VALUE_TYPE_TRAVEL);
					TopicReport.putExtra("tuId", getTravelInfo().getU_id()+"");
					intentTo(TopicReport);
					pop.dismiss();
				}
			}
		});
		canclereport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		sharepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享页面
				pop.dismiss();
				String shareUrl="http://wap.tripshare.example/wap/travel/index?mt_id="+getTravelInfo().getMt_id();
				String shareTitle="请支持"+getTravelInfo().getU_name()+"的旅行计划:"+getTravelInfo().getMt_line();
				String shareCon="旅行线路:"+getTravelInfo().getMt_line()+",出行时间:"+getTravelInfo().getMt_time();
				String image_url="";
				// An empty cloud avatar path falls back to the server avatar path; otherwise
				// QiniuUtil builds the image URL.
				if ("".equals(travelInfo.getU_avatar_path_qn())) {
					image_url = "http://api.tripshare.example/image/view/avatar/" + travelInfo.getU_avatar_path();
				}else{
					image_url=QiniuUtil.getImageUrl(travelInfo.getU_avatar_path_qn());
				}
				PartnerMainBody.waitShared=false;
				UMShareUtils.share(TravelShowActivity.this,shareTitle,shareCon,shareUrl,image_url,R.drawable.ic_launcher);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After editing, page 1 is reloaded whatever result code came back.
		switch (requestCode) {
		case EDITTRAVEL:
			currentPage=1;
			getByCodeAndService();
			break;

		default:
			break;
		}
	}
	public boolean islogin(){
		// Logged in means the stored user id is not empty.
		return StringUtil.isNotEmpty(SharedPreferenesManager.getCurrentLogin().getU_id());
	}
	
	private void setProgress() {
		ProgressDialog = new AlertDialog.Builder(this)
				.create();
		ProgressDialog.show();
		// The layout is set on the window after show(), so the dialog displays the progress
		// layout; outside touches do not cancel it.
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}
	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}
	@Override
	public void onBackPressed() {
		// With traveltag set, the caller gets RESULT_OK back; otherwise the main screen opens.
		if (traveltag!=null) {
			Intent intent=getIntent();
			setResult(RESULT_OK, intent);
			closeActivity();
		}else{
			toMain();
		}
	}
	public void toMain() {
		Intent intent = new Intent();
		intent.setClass(TravelShowActivity.this, MainActivity.class);
		// Passes 1 under "to", and the reorder-to-front and single-top flags reuse an existing
		// MainActivity instead of stacking a new one.
		intent.putExtra("to", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		closeTo(intent);
	}
}
