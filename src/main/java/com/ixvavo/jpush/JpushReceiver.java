package com.ixvavo.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.msg.MsgMainActivity;
import com.ixvavo.ui.msg.MsgNoticeListActivity;
import com.ixvavo.ui.group.TopicActivity;
import com.ixvavo.ui.travel.TravelGoodsActivity;
import com.ixvavo.ui.travel.TravelListActivity;
import com.ixvavo.ui.travel.TravelShowActivity;
import com.yj.common.AppSingleton;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This receiver handles JPush broadcasts. It only logs registration, custom message, rich push and
 * connection events, counts arriving notifications, and routes opened notifications to a screen
 * chosen by the payload's "type".
 */
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    private final String PARAM_TYPE = "type";
    private final String PARAM_KEY = "key";
    
    /**
     * Each constant name must match the pushed "type" string exactly, including case, because it
     * is looked up with valueOf. Renaming a constant breaks pushes that still send the old name.
     */
    public enum NOTIFY_TYPE {
        //行程单详情时，key为行程单id
        line_type , 
        line_detail ,
        
        //2.导游服务
        //key为uId
        guide_search , 
        guide_mainpage ,
        
        //3.拼游话题，key为tId
        topic_detail ,
        
        //4.拼游购物
        ht_help , 
        ht_car ,
        ht_residence ,
        ht_price ,
        ht_postcard ,
        ht_buy ,
        ht_souvenir ,
        //key为mt_id
        ht_detail ,
        
        //个人首页
        user_detail ,
        
        //合作伙伴
        partner ,
        
        //即时聊天、附近聊天
        im ,
        
        //评论回復
        comment
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // This assumes the intent carries extras, because printBundle iterates the bundle for
        // every action, including unhandled ones.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                        
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            
            // 消息通知，本地消息数量递增
            AppSingleton.unreadNoticeCount ++;
            // update notice if consult Activity front
            if (MsgMainActivity.mIsFront) {
                MsgMainActivity.refreshNotices();
            } else {
                MainActivity.notifyNewJpush();
            }
            
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            
            //打开自定义的Activity
            JPushInterface.reportNotificationOpened(context, 
            		bundle.getString(JPushInterface.EXTRA_MSG_ID));
            
            try {
                // EXTRA_EXTRA holds the custom JSON sent with the notification. If it cannot be
                // parsed, control goes to the JSONException handler below, which opens the main
                // screen.
                JSONObject jsonObj = new JSONObject( 
                		bundle.getString(JPushInterface.EXTRA_EXTRA));

            	// isNull is true both for a missing "type" and for an explicit JSON null. Either
            	// case, or having no logged-in user id, sends the user to the main screen before
            	// any type lookup.
            	if (jsonObj.isNull(PARAM_TYPE) 
            			|| StringUtil.isEmpty(
            					SharedPreferenesManager.getCurrentLogin().getU_id())) {
            		// 跳轉到主頁面
                    Intent i = new Intent(context, MainActivity.class);
                    // NEW_TASK is required because the start comes from a receiver Context rather
                    // than an Activity. CLEAR_TOP reuses an existing instance of the target and
                    // drops the activities above it.
                    i.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
            		return;
            	}

            	// valueOf is case-sensitive and matches the constant name only. This runs after
            	// the null check above, so "type" is present here.
            	NOTIFY_TYPE type = 
        			NOTIFY_TYPE.valueOf(jsonObj.getString(PARAM_TYPE));
            	// A missing or null key becomes "", so the formatted URLs and id extras below get
            	// an empty value instead of the text "null".
            	String key = jsonObj.isNull(PARAM_KEY) 
        			? "" : jsonObj.getString(PARAM_KEY);
            	
            	switch (type) {
            	case line_type :
            		Intent intent1 = new Intent(context, TravelGoodsActivity.class);
            		intent1.putExtra("url", String.format(
            				"http://wap.travelapp.example/wap/travel_bargain/index?tb_type=%s", 
            				key));
            		intent1.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent1);
            		break;
            	case line_detail :
            		Intent intent2 = new Intent(context, TravelGoodsActivity.class);
            		intent2.putExtra("url", String.format(
            				"http://wap.travelapp.example/wap/travel_bargain/travel_view?t_id=%s", 
            				key));
            		intent2.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent2);
            		break;
            	case guide_search :
            		Intent intent3 = new Intent(context, MainActivity.class);
            		intent3.putExtra("is_jpush", "true");
            		// getInt throws JSONException if arCode, sType or order is absent or not
            		// numeric. The intent is then never started, and the catch block opens the
            		// main screen instead.
            		intent3.putExtra("local_sign", 
            				jsonObj.getInt("arCode"));
            		intent3.putExtra("serverType_sign", 
            				jsonObj.getInt("sType"));
            		intent3.putExtra("order_sign", 
            				jsonObj.getInt("order"));
            		intent3.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent3);
            		break;
            	case guide_mainpage :
            		Intent intent4 = new Intent(context, GuiderSingleActivity.class);
            		intent4.putExtra("uId", key);
            		intent4.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent4);
            		break;
            	case topic_detail :
            		Intent intent5 = new Intent(context, TopicActivity.class);
            		intent5.putExtra("tId", key);
            		intent5.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent5);
            		break;

            	case ht_help :
            		Intent intent6 = new Intent(context, TravelListActivity.class);
            		intent6.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, 
            				TravelListActivity.TRAVEL_TYPE_ZHIZHAO);
            		intent6.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent6);
            		break;
            	case ht_car :
            		Intent intent7 = new Intent(context, TravelListActivity.class);
            		intent7.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, 
            				TravelListActivity.TRAVEL_TYPE_CAR);
            		intent7.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent7);
            		break;
            	case ht_residence :
            		Intent intent8 = new Intent(context, TravelListActivity.class);
            		intent8.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, 
            				TravelListActivity.TRAVEL_TYPE_HOTEL);
            		intent8.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent8);
            		break;
            	case ht_price :
            		Intent intent9 = new Intent(context, TravelListActivity.class);
            		intent9.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, 
            				TravelListActivity.TRAVEL_TYPE_BUY);
            		intent9.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent9);
            		break;
            	case ht_postcard :
            		Intent intent10 = new Intent(context, TravelListActivity.class);
            		intent10.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, 
            				TravelListActivity.TRAVEL_TYPE_POSTCARD);
            		intent10.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent10);
            		break;
            	case ht_buy :
            		Intent intent11 = new Intent(context, TravelListActivity.class);
            		intent11.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, 
            				TravelListActivity.TRAVEL_TYPE_SHOPPING);
            		intent11.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent11);
            		break;
            	case ht_souvenir :
            		Intent intent12 = new Intent(context, TravelListActivity.class);
            		intent12.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, 
            				TravelListActivity.TRAVEL_TYPE_SOUVENIR);
            		intent12.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent12);
            		break;
            	case ht_detail :
            		Intent intent13 = new Intent(context, TravelShowActivity.class);
            		intent13.putExtra("mt_id", key);
            		intent13.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent13);
            		break;
            		
            	case user_detail :
            		Intent intent14 = new Intent(context, CommonSingle.class);
            		intent14.putExtra("uId", key);
            		intent14.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent14);
            		break;
            	case partner :
            		Intent intent15 = new Intent(context, MsgNoticeListActivity.class);
            		intent15.putExtra("type", "1");
            		intent15.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent15);
            		break;
            	case im :
            		Intent intent16 = new Intent(context, MainActivity.class);
            		intent16.putExtra("to", 3);
            		intent16.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent16);
            		break;
            	case comment :
            		Intent intent17 = new Intent(context, MsgNoticeListActivity.class);
            		// The pipe-separated list is passed as one string in the "type" extra, without
            		// being split here.
            		intent17.putExtra("type", "10|11|12|13|14");
            		intent17.setFlags(
                    		Intent.FLAG_ACTIVITY_NEW_TASK | 
                    		Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		context.startActivity(intent17);
            		break;
                    // Every current constant has its own case. This branch only matters for
                    // constants added to the enum later without a case.
                    default:
                        // 跳轉到主頁面
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(
                        		Intent.FLAG_ACTIVITY_NEW_TASK | 
                        		Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
            			break;
            	}
            	
            }catch (JSONException | IllegalArgumentException e){
            	// IllegalArgumentException: a type that no constant names
            	Log.e(TAG, "[MyReceiver] " + e.getClass().getSimpleName() + " - " + e.getMessage());
                // 跳轉到主頁面
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(
                		Intent.FLAG_ACTIVITY_NEW_TASK | 
                		Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
            
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The state defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 數據
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id is read as an int and the connection flag as a boolean. Every other
        // key is read as a String, so a non-string value under another key is logged as null.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
