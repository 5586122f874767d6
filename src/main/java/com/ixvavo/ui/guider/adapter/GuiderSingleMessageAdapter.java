/*
 * Shows comments from a TreeSet as rows with the author's avatar, name, date and HTML-rendered
 * message. Because a set has no index access, getView copies the set into the array cm and reads
 * rows from it by position. The copy is rebuilt at row 0 or whenever notifyDataSetChanged has
 * cleared it. Tapping the avatar opens the author's profile through toSingActivity. Tapping the
 * row hands a reply target to the EditTextDo callback.
 */
package com.ixvavo.ui.guider.adapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.CommentModel;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.common.interfaces.EditTextDo;
import com.yj.chat.UtilFuncs;
import com.yj.common.QiniuUtil;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateUtils;
import com.yj.util.StringUtil;
import com.yj.util.UnitCaseChangeUtil;

import java.util.Locale;
import java.util.TreeSet;

public class GuiderSingleMessageAdapter extends BaseAdapter {
	
	/**
	 * Index snapshot of commentSet in the set's sorted order. It is kept until row 0 binds again
	 * or notifyDataSetChanged sets it to null.
	 */
	CommentModel [] cm;
	BaseActivity context;
	TreeSet<CommentModel> commentSet;
	Drawable defaultd;
	
    Html.ImageGetter mImageGetter;
	LayoutInflater inflater;
	private EditTextDo e;
	
	public GuiderSingleMessageAdapter(BaseActivity context,TreeSet<CommentModel> commentSet, Html.ImageGetter mImageGetter,EditTextDo e){
		this.context = context;
		defaultd = new ColorDrawable(context.getResources().getColor(R.color.common_white));
		this.commentSet = commentSet;
		inflater = LayoutInflater.from(context);
		
		this.mImageGetter = mImageGetter;
		
		this.e = e;
	}

	@Override
	public int getCount() {
		return commentSet.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing cm forces the next getView to copy the changed set, so rows never index a stale
		// snapshot after a data change.
		cm = null;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The snapshot cm is rebuilt when row 0 binds or after a data change. Other rows index
		// whatever array that last rebuild produced.
		if(position==0||cm==null)
			cm = commentSet.toArray(new CommentModel[commentSet.size()]);
		
		// A view without a ViewHolder tag is replaced with a freshly inflated one, so the cast
		// below always finds a holder.
		if (convertView == null||(convertView!=null&&convertView.getTag()==null)) {
			convertView = infalterView();
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The created value is a number string. Appending "000" multiplies it by 1000 for
		// DateUtils, so "123" becomes 123000.
		String date = DateUtils.getFormatDate(Long.parseLong(cm[position].getGupc_created()+"000"));
		holder.guider_single_message_item_date.setText(date);
		
		// When a reply target exists, its name is passed so the message gets a reply prefix;
		// otherwise the empty string leaves the message unprefixed.
		if(cm[position].getReplyuser()!=null)
		textViewTofun(cm[position].getGupc_message(), holder.guider_single_message_item_details,cm[position].getReplyuser().getU_name());
		else
		textViewTofun(cm[position].getGupc_message(), holder.guider_single_message_item_details,"");	
			
		holder.guider_single_message_item_title.setText(cm[position].getUser().getU_name());
		
		String url ;
		// Avatar URL choice at 44 dp: a getU_avatar_path_qn value goes through QiniuUtil.
		// Otherwise a getU_avatar_path value fills the formatted URL. If both are empty, QiniuUtil
		// is called with an empty path.
		if(StringUtil.isNotEmpty(cm[position].getUser().getU_avatar_path_qn()))
		{
			url = QiniuUtil.getImageUrl(cm[position].getUser().getU_avatar_path_qn(),UnitCaseChangeUtil.dip2px(context, 44),UnitCaseChangeUtil.dip2px(context, 44));
		}else if (StringUtil.isNotEmpty(cm[position].getUser().getU_avatar_path())){
			url = String.format(Locale.US, "http://api.guideapp.example/image/view/avatar/%s/%d",cm[position].getUser().getU_avatar_path(),UnitCaseChangeUtil.dip2px(context, 44));
		}else{
			url = QiniuUtil.getImageUrl("", UnitCaseChangeUtil.dip2px(context, 44), UnitCaseChangeUtil.dip2px(context, 44));
		}
		
		holder.url = url;
		
		holder.guider_single_message_item_cir_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cm is read at click time, so the listener uses whichever snapshot exists when
				// the tap happens.
				toSingActivity(cm[position].getUser().getU_id());
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the comment's author is the logged-in user, the reply is sent with an empty
				// user id. Otherwise the author's id is passed as the reply target.
				String reUid = cm[position].getUser().getU_id();
				if(SharedPreferenesManager.getCurrentLogin().getU_id().equals(reUid))
				{
					e.reply(cm[position].getUser().getU_name(),"");
				}else{					
					e.reply(cm[position].getUser().getU_name(),reUid);
				}
				
			}
		});
		return convertView;

	}
	
	static Handler imgHandler = new Handler();
	
	private View infalterView() {
		// With a null parent, layout parameters declared on the item layout's root are not
		// applied.
		View convertView = inflater.inflate(R.layout.guider_single_message_item, null);
		ViewHolder holder = new ViewHolder();
		convertView.setTag(holder);
		holder.guider_single_message_item_date = (TextView) convertView.findViewById(R.id.guider_single_message_item_date);
		holder.guider_single_message_item_details = (TextView) convertView.findViewById(R.id.guider_single_message_item_details);
		holder.guider_single_message_item_reply = (TextView) convertView.findViewById(R.id.guider_single_message_item_reply);
		holder.guider_single_message_item_title = (TextView) convertView.findViewById(R.id.guider_single_message_item_title);
		holder.guider_single_message_item_cir_iv = (ImageView)convertView.findViewById(R.id.guider_single_message_item_cir_iv);
		return convertView;
	}
	
	public class ViewHolder {
		public String url ;
		public TextView guider_single_message_item_title;
		public TextView guider_single_message_item_details;
		public TextView guider_single_message_item_reply;
		public TextView guider_single_message_item_date;
		public ImageView guider_single_message_item_cir_iv;
	}


    /**
     * Opens CommonSingle with the profile's user id under "uId" and a "from" flag of 1, routed
     * through the activity's intentTo.
     */
    public void toSingActivity(String uId){
    	Intent intent=new Intent(context,CommonSingle.class);
		Bundle bundle = new Bundle();
		bundle.putString("uId", uId);
		bundle.putInt("from", 1);
		intent.putExtras(bundle);
		context.intentTo(intent);
    }

	/**
	 * The message is converted to HTML first, and the reply label is then prepended as plain text.
	 * Html.fromHtml uses mImageGetter to resolve any image tags. For example, replyName "A" and
	 * message "hi" give "回复 A:" followed by the converted "hi".
	 */
	public void textViewTofun(String baseMsg,TextView tv,String replyName){
		
   		String htmlMsg =UtilFuncs.convertToHtml(baseMsg);
   		
   		if(StringUtil.isNotEmpty(replyName))
   		htmlMsg = "回复 "+replyName+":" + htmlMsg;

   		tv.setText(Html.fromHtml(htmlMsg, mImageGetter, null));
    }
}
