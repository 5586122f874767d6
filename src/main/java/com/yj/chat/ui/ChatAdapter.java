/*
 * Renders a list of ChatMessage objects as chat rows. It picks one of eight row layouts from the
 * message type and reuses inflated rows through a Holder kept as the view tag. getView first fills
 * the time header. For every type but notices it then orders avatar, bubble and status by message
 * direction and hands the bubble to a per-type binder that sets its content and tap action. Images
 * are loaded with Picasso, from a local file first and a built URL otherwise. Voice playback state
 * is a set of message keys that SoundPlay callbacks update, and each change redraws the list.
 */
package com.yj.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvavo.R;
import com.ixvavo.model.IMGuideModel;
import com.ixvavo.model.IMItineraryModel;
import com.ixvavo.ui.partner.ImageLargeActivity;
import com.squareup.picasso.Picasso;
import com.yj.chat.Attachment;
import com.yj.chat.ChatMessage;
import com.yj.chat.HttpConstants;
import com.yj.chat.JIDUtils;
import com.yj.chat.ResourceManager;
import com.yj.chat.UtilFuncs;
import com.yj.chat.VoicePlayCallBack;
import com.yj.chat.db.AvatarDbAdapter;
import com.yj.common.QiniuUtil;
import com.yj.image.browse.provider.ImagesBrowse;
import com.yj.image.browse.provider.KeyValueModel;
import com.yj.sharedpreferences.SharedPreferenesManager;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 聊天消息列表。每种消息一个行布局（talk_box_*）；收到的消息头像在左，发出的在右。
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * These values must stay in the range 0 to TYPE_COUNT - 1, because the list recycles rows by
	 * type and requires getItemViewType to fall inside getViewTypeCount.
	 */
	private static final int T_TEXT = 0;
	private static final int T_SOUND = 1;
	private static final int T_IMAGE = 2;
	private static final int T_FILE = 3;
	private static final int T_GUIDE = 4;
	private static final int T_TRAVEL = 5;
	private static final int T_ITINERARY = 6;
	private static final int T_NOTICE = 7;
	private static final int TYPE_COUNT = 8;

	/** 相邻两条消息相隔超过 5 分钟时显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000L;
	/**
	 * The %s is filled with the t_id in bindItinerary when the message body gives no url.
	 */
	private static final String ITINERARY_URL = "http://wap.travelapp.example/wap/travel_bargain/travel_view?t_id=%s";

	private final ChatActivity mActivity;
	/**
	 * The caller's list itself, not a copy; the caller changes it and then calls
	 * notifyDataSetChanged.
	 */
	private final List<ChatMessage> mList;
	private final Html.ImageGetter mImageGetter;
	private final String mMyAvatar;
	private final String mMyUid;
	/**
	 * Not final: peerAvatar fills it from AvatarDbAdapter while it is empty.
	 */
	private String mPeerAvatar;
	private final LayoutInflater mInflater;
	/**
	 * Message keys of voice messages that are playing now. SoundPlay adds and removes them, and
	 * bindSound reads them to pick the icon.
	 */
	private final Set<String> mPlayingKeys = new HashSet<String>();
	private final Gson mGson = new Gson();
	private final int mAvatarPx;
	/**
	 * The longer side of an image bubble, 120dp in pixels; at density 2 this is 240.
	 */
	private final int mImageMaxPx;

	public ChatAdapter(ChatActivity activity, List<ChatMessage> list,
			Html.ImageGetter imageGetter, String myAvatarQn, String peerAvatar) {
		mActivity = activity;
		mList = list;
		mMyAvatar = myAvatarQn;
		mMyUid = SharedPreferenesManager.getCurrentLogin().getU_id();
		mPeerAvatar = peerAvatar;
		mInflater = LayoutInflater.from(activity);
		mAvatarPx = activity.getResources().getDimensionPixelSize(
				R.dimen.msg_chat_avatar);
		mImageMaxPx = Math.round(120 * activity.getResources()
				.getDisplayMetrics().density);
		// An ImageGetter given by the caller wins. The fallback below asks ResourceManager for the
		// drawable named by each img source, at 22dp.
		if (imageGetter != null) {
			mImageGetter = imageGetter;
		} else {
			// 没有传入时按图片名取表情
			final int size = Math.round(22 * activity.getResources()
					.getDisplayMetrics().density);
			final ResourceManager rm = ResourceManager.getInstance(activity
					.getResources());
			mImageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					return rm.getExpressionDrawable(source, size);
				}
			};
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Every message type not listed here, including text, is drawn with the text layout.
		switch (mList.get(position).getMessageType()) {
		case sound:
			return T_SOUND;
		case image:
			return T_IMAGE;
		case file:
			return T_FILE;
		case guide:
			return T_GUIDE;
		case travel:
			return T_TRAVEL;
		case itinerary:
			return T_ITINERARY;
		case notice:
			return T_NOTICE;
		default:
			return T_TEXT;
		}
	}

	/**
	 * Must pick a layout from the same type value as getItemViewType, so a recycled convertView
	 * always has the layout its binder expects.
	 */
	private static int layoutOf(int type) {
		switch (type) {
		case T_SOUND:
			return R.layout.talk_box_sound_item;
		case T_IMAGE:
			return R.layout.talk_box_image_item;
		case T_FILE:
			return R.layout.talk_box_file_item;
		case T_GUIDE:
			return R.layout.talk_box_guide_item;
		case T_TRAVEL:
			return R.layout.talk_box_travel_item;
		case T_ITINERARY:
			return R.layout.talk_box_itinerary_item;
		case T_NOTICE:
			return R.layout.talk_box_tv;
		default:
			return R.layout.talk_box_item;
		}
	}

	/**
	 * Lookups by id that a layout lacks leave the field null; bindTime checks for that, and each
	 * binder touches only the fields its own layout has.
	 */
	private static class Holder {
		TextView time;
		LinearLayout row;
		ImageView avatar;
		View bubble;
		TextView status;
		TextView content;
		ImageView soundIv;
		TextView soundTv;
		ImageView image;
		TextView fileSize;
		ImageView cardImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView comes from a row of the same type, so its Holder already matches
		// this layout.
		int type = getItemViewType(position);
		Holder h;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutOf(type), parent, false);
			h = new Holder();
			h.time = (TextView) convertView.findViewById(R.id.msg_data_time);
			h.row = (LinearLayout) convertView.findViewById(R.id.talk_box_row);
			h.avatar = (ImageView) convertView
					.findViewById(R.id.talk_box_avatar_img);
			h.bubble = convertView.findViewById(R.id.talk_box_bubble);
			h.status = (TextView) convertView
					.findViewById(R.id.talk_box_item_status_area);
			h.content = (TextView) convertView.findViewById(R.id.talk_box_content);
			h.soundIv = (ImageView) convertView.findViewById(R.id.talk_box_sound_iv);
			h.soundTv = (TextView) convertView.findViewById(R.id.talk_box_sound_tv);
			h.image = (ImageView) convertView.findViewById(R.id.chat_img_iv);
			h.fileSize = (TextView) convertView
					.findViewById(R.id.talk_box_file_size);
			h.cardImg = (ImageView) convertView.findViewById(R.id.talk_box_card_img);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		ChatMessage msg = mList.get(position);
		// Runs before the notice check, so notices also get a time header.
		bindTime(h, position, msg);
		// Notices skip avatar, bubble direction and status, and show only the body as HTML with
		// expressions.
		if (type == T_NOTICE) {
			h.content.setText(Html.fromHtml(
					UtilFuncs.convertToHtml(msg.getBody()), mImageGetter, null));
			return convertView;
		}
		// Must run before the per-type binder, because bindFrame clears the bubble's click
		// listener and each binder then sets its own.
		bindFrame(h, msg);
		switch (type) {
		case T_SOUND:
			bindSound(h, msg);
			break;
		case T_IMAGE:
			bindImage(h, msg);
			break;
		case T_FILE:
			bindFile(h, msg);
			break;
		case T_GUIDE:
			bindGuide(h, msg);
			break;
		case T_TRAVEL:
			bindTravel(h, msg);
			break;
		case T_ITINERARY:
			bindItinerary(h, msg);
			break;
		default:
			bindText(h, msg);
			break;
		}
		return convertView;
	}

	private void bindTime(Holder h, int position, ChatMessage msg) {
		if (h.time == null) {
			return;
		}
		// The first row always shows the time. Otherwise it needs a gap above five minutes:
		// messages 299000 ms apart hide it, while 301000 ms apart show it.
		boolean show = position == 0
				|| msg.getTime() - mList.get(position - 1).getTime() > TIME_GAP;
		h.time.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			h.time.setText(formatTime(msg.getTime()));
		}
	}

	private static String formatTime(long ms) {
		Calendar now = Calendar.getInstance();
		Calendar t = Calendar.getInstance();
		t.setTimeInMillis(ms);
		// A time from today gives "HH:mm", for example 14:03; any other day also shows month and
		// day before it.
		String pattern = now.get(Calendar.YEAR) == t.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR) ? "HH:mm"
				: "MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.getDefault())
				.format(new Date(ms));
	}

	/** 头像、气泡方向和发送状态 */
	private void bindFrame(Holder h, final ChatMessage msg) {
		boolean in = msg.isInBound();
		// A recycled row may have been laid out for the other direction, so the children are
		// removed and added again. Incoming rows are avatar, bubble, status on the left; outgoing
		// rows are the same three reversed on the right.
		h.row.removeAllViews();
		if (in) {
			h.row.addView(h.avatar);
			h.row.addView(h.bubble);
			h.row.addView(h.status);
			h.row.setGravity(Gravity.LEFT);
		} else {
			h.row.addView(h.status);
			h.row.addView(h.bubble);
			h.row.addView(h.avatar);
			h.row.setGravity(Gravity.RIGHT);
		}
		h.bubble.setBackgroundResource(in ? R.drawable.chat_bubble_in
				: R.drawable.chat_bubble_out);

		// The avatar tap opens the sender's page: the peer's uid from the message, or the
		// logged-in user's own uid.
		final String uid = in ? msg.getFromUid() : mMyUid;
		loadAvatar(h.avatar, in ? peerAvatar() : mMyAvatar);
		h.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(uid)) {
					mActivity.jumpToMyPage(uid);
				}
			}
		});

		// Only outgoing messages get a status. "Not uploaded" wins over any msg status, a status
		// other than delivered or failed leaves it empty, and an empty status hides the view.
		String status = "";
		if (!in) {
			if (!msg.isUpload()) {
				status = "上传中";
			} else if (msg.getMsgStatus() == ChatMessage.STATUS_DELIVERED) {
				status = "已送达";
			} else if (msg.getMsgStatus() == ChatMessage.STATUS_FAILED) {
				status = "发送失败";
			}
		}
		h.status.setText(status);
		h.status.setVisibility(status.length() == 0 ? View.GONE : View.VISIBLE);
		// Clears any action left from the row's earlier message; every binder sets a new one after
		// this.
		h.bubble.setOnClickListener(null);
	}

	/**
	 * Once found, the avatar key is cached in mPeerAvatar. While it is still empty,
	 * AvatarDbAdapter is asked again on every call.
	 */
	private String peerAvatar() {
		if (TextUtils.isEmpty(mPeerAvatar)) {
			mPeerAvatar = AvatarDbAdapter.getInstance().getAvatar(
					mActivity.getChatToUID());
		}
		return mPeerAvatar;
	}

	private void loadAvatar(ImageView iv, String key) {
		if (TextUtils.isEmpty(key)) {
			// Cancelling first stops an earlier pending load for this recycled view from replacing
			// the default image afterwards.
			Picasso.with(mActivity).cancelRequest(iv);
			iv.setImageResource(R.drawable.avatar_default);
			return;
		}
		Picasso.with(mActivity).load(imageUrl(key, mAvatarPx))
				.placeholder(R.drawable.avatar_default).resize(mAvatarPx, mAvatarPx)
				.centerCrop().into(iv);
	}

	private static String imageUrl(String key, int px) {
		// Keys that start with "http" are used as they are; other keys go through
		// QiniuUtil.getImageUrl with px as both width and height.
		return key.startsWith("http") ? key : QiniuUtil.getImageUrl(key, px, px);
	}

	private void bindText(Holder h, ChatMessage msg) {
		h.content.setText(Html.fromHtml(UtilFuncs.convertToHtml(msg.getBody()),
				mImageGetter, null));
		h.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.hideChatBottomPanel();
			}
		});
	}

	/**
	 * The attachment key when the message has a non-empty one, otherwise the message body.
	 */
	private static String attKey(ChatMessage msg) {
		Attachment att = msg.getAttachment();
		if (att != null && !TextUtils.isEmpty(att.getAttKey())) {
			return att.getAttKey();
		}
		return msg.getBody();
	}

	private static String localPath(ChatMessage msg) {
		Attachment att = msg.getAttachment();
		// Returns a path only when the file exists at this moment; otherwise it returns "", and
		// callers fall back to a URL.
		if (att != null && !TextUtils.isEmpty(att.getLocalFilePath())
				&& new File(att.getLocalFilePath()).exists()) {
			return att.getLocalFilePath();
		}
		return "";
	}

	private void bindSound(Holder h, final ChatMessage msg) {
		float duration = msg.getDuration();
		// A duration of zero or less on the message falls back to the attachment's. Locale.US
		// keeps a dot as the decimal mark, so 4 seconds shows as 4.0".
		if (duration <= 0 && msg.getAttachment() != null) {
			duration = msg.getAttachment().getDuration();
		}
		h.soundTv.setText(String.format(Locale.US, "%.1f\"", duration));
		final boolean playing = mPlayingKeys.contains(msg.getMsgKey());
		h.soundIv.setImageResource(playing ? R.drawable.chat_voice_playing
				: R.drawable.chat_voice_idle);
		h.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the set at tap time, not the playing flag captured at bind time, so a row
				// redrawn mid-play still toggles correctly.
				if (mPlayingKeys.contains(msg.getMsgKey())) {
					mActivity.stopAudio(msg);
				} else {
					mActivity.playAudio(msg, new SoundPlay(msg));
				}
			}
		});
	}

	/** 一个语音气泡的播放：本地文件优先，否则按 key 下载地址播放 */
	private class SoundPlay implements VoicePlayCallBack {
		/**
		 * Its message key is what onPlayStart adds to mPlayingKeys and onPlayStop removes.
		 */
		private final ChatMessage mMsg;

		SoundPlay(ChatMessage msg) {
			mMsg = msg;
		}

		@Override
		public String getAudioPath() {
			String local = localPath(mMsg);
			if (local.length() > 0) {
				return local;
			}
			String key = attKey(mMsg);
			// Returns "" when there is neither an existing local file nor a key to put into
			// SOUND_VIEW_URL.
			return TextUtils.isEmpty(key) ? "" : String.format(
					HttpConstants.SOUND_VIEW_URL, key);
		}

		@Override
		public void onPlayStart() {
			// Redraws the list so this bubble's icon switches to the playing image.
			mPlayingKeys.add(mMsg.getMsgKey());
			notifyDataSetChanged();
		}

		@Override
		public void onPlayStop() {
			// remove returns false when the key was not in the set, so a second stop does not
			// redraw again.
			if (mPlayingKeys.remove(mMsg.getMsgKey())) {
				notifyDataSetChanged();
			}
		}
	}

	private void bindImage(Holder h, ChatMessage msg) {
		int w = msg.getWidth();
		int hh = msg.getHeight();
		Attachment att = msg.getAttachment();
		// The width and height on the message are used only if both are positive; otherwise the
		// attachment's are used.
		if ((w <= 0 || hh <= 0) && att != null) {
			w = att.getWidth();
			hh = att.getHeight();
		}
		int vw = mImageMaxPx;
		int vh = mImageMaxPx;
		// Scales the longer side to mImageMaxPx and the shorter side in proportion, with a floor
		// of a third. With max 240: 800x400 gives 240x120, 1000x100 gives 240x80 (24 is raised to
		// 80), and 300x900 gives 80x240. An unknown size keeps a square box.
		if (w > 0 && hh > 0) {
			if (w >= hh) {
				vh = Math.max(mImageMaxPx / 3, mImageMaxPx * hh / w);
			} else {
				vw = Math.max(mImageMaxPx / 3, mImageMaxPx * w / hh);
			}
		}
		// The box is set before loading so that Picasso's resize and the view use the same size.
		ViewGroup.LayoutParams lp = h.image.getLayoutParams();
		lp.width = vw;
		lp.height = vh;
		h.image.setLayoutParams(lp);
		String local = localPath(msg);
		// Loads an existing local file first, then the IMAGE_VIEW_URL for the key. With neither,
		// the placeholder is set directly after cancelling any pending load.
		if (local.length() > 0) {
			Picasso.with(mActivity).load(new File(local))
					.placeholder(R.drawable.defaultjpg).resize(vw, vh)
					.centerCrop().into(h.image);
		} else if (!TextUtils.isEmpty(attKey(msg))) {
			Picasso.with(mActivity)
					.load(String.format(HttpConstants.IMAGE_VIEW_URL, attKey(msg)))
					.placeholder(R.drawable.defaultjpg).resize(vw, vh)
					.centerCrop().into(h.image);
		} else {
			Picasso.with(mActivity).cancelRequest(h.image);
			h.image.setImageResource(R.drawable.defaultjpg);
		}
		// a tap opens this chat's photos in the large-image viewer at this one (its file, else its URL, as getChatAlbum lists it)
		final String tapped = local.length() > 0
				? local : String.format(HttpConstants.IMAGE_VIEW_URL, attKey(msg));
		h.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album is built again on every tap: getChatAlbum is called with the formatted
				// peer uid, and only then is getPhotoes read. The viewer itself gets only the
				// tapped path.
				ImagesBrowse.getChatAlbum(JIDUtils.formatUid(mActivity.getChatToUID()));
				List<String> album = new ArrayList<String>();
				for (KeyValueModel photo : ImagesBrowse.getPhotoes()) {
					album.add(photo.getValue());
				}
				ImagesBrowse.getAddedThreadImages(album);
				Intent intent = new Intent(mActivity, ImageLargeActivity.class);
				intent.putExtra("filePath", tapped);
				mActivity.intentTo(intent);
			}
		});
	}

	private void bindFile(Holder h, ChatMessage msg) {
		Attachment att = msg.getAttachment();
		String name = msg.getFileName();
		String size = msg.getFileSize();
		if (att != null) {
			// A file name or size missing on the message is taken from the attachment, each on its
			// own.
			if (TextUtils.isEmpty(name)) {
				name = att.getFileName();
			}
			if (TextUtils.isEmpty(size)) {
				size = att.getFileSize();
			}
		}
		h.content.setText(name);
		h.fileSize.setText(formatSize(size));
		// The key is captured only for uploaded messages, so tapping a file that is still
		// uploading does nothing.
		final String key = msg.isUpload() ? attKey(msg) : "";
		h.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(key)) {
					openUrl(String.format(HttpConstants.FILE_VIEW_URL, key));
				}
			}
		});
	}

	private static String formatSize(String bytes) {
		try {
			// Examples: "512" gives 512B, "1536" gives 1.5KB, and "3145728" gives 3.0MB. A null or
			// non-numeric input throws inside the try and gives "".
			long b = Long.parseLong(bytes.trim());
			if (b < 1024) {
				return b + "B";
			}
			if (b < 1024 * 1024) {
				return String.format(Locale.US, "%.1fKB", b / 1024f);
			}
			return String.format(Locale.US, "%.1fMB", b / (1024f * 1024f));
		} catch (Exception e) {
			return "";
		}
	}

	private void openUrl(String url) {
		try {
			// With no app to handle the URL, a toast is shown instead.
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, R.string.unsupported_intent,
					Toast.LENGTH_SHORT).show();
		}
	}

	private JSONObject json(String body) {
		// Only bodies starting with "{" after trimming are parsed. Anything else, or invalid JSON,
		// gives null, and callers then treat the body as a plain id.
		if (body == null || !body.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	private void loadCard(ImageView iv, String key) {
		if (TextUtils.isEmpty(key)) {
			Picasso.with(mActivity).cancelRequest(iv);
			iv.setImageResource(R.drawable.defaultjpg);
			return;
		}
		// Uses the view's fixed layout width when it is positive. Match-parent and wrap-content
		// are negative, so they fall back to mAvatarPx.
		int px = iv.getLayoutParams().width > 0 ? iv.getLayoutParams().width
				: mAvatarPx;
		Picasso.with(mActivity).load(imageUrl(key, px))
				.placeholder(R.drawable.defaultjpg).resize(px, px).centerCrop()
				.into(iv);
	}

	/** 向导卡片：body 为 IMGuideModel 的 JSON，或直接是 uid */
	private void bindGuide(Holder h, ChatMessage msg) {
		IMGuideModel guide = null;
		// If the body is not JSON or Gson fails, the whole body is taken as the guide's uid, and
		// the card shows empty text.
		if (json(msg.getBody()) != null) {
			try {
				guide = mGson.fromJson(msg.getBody(), IMGuideModel.class);
			} catch (Exception ignored) {
			}
		}
		if (guide == null) {
			guide = new IMGuideModel();
			guide.setU_id(msg.getBody());
		}
		StringBuilder sb = new StringBuilder(nn(guide.getU_name()));
		// Location and age are joined with a space and trimmed, so if one is missing no stray
		// space remains; an empty result adds no second line.
		String info = (nn(guide.getGu_location()) + " " + nn(guide.getGu_age())).trim();
		if (info.length() > 0) {
			sb.append("\n").append(info);
		}
		h.content.setText(sb.toString());
		loadCard(h.cardImg, guide.getGu_avatar_path_qn());
		final String uid = guide.getU_id();
		h.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(uid)) {
					mActivity.jumpToGuideComm(uid);
				}
			}
		});
	}

	/** 旅行卡片：body 为含 mt_id 的 JSON，或直接是 mt_id */
	private void bindTravel(Holder h, ChatMessage msg) {
		JSONObject o = json(msg.getBody());
		String mtId = msg.getBody();
		String title = "";
		String thumb = "";
		if (o != null) {
			// The mt_ keys are tried first, then the t_ keys, then "". Without JSON the whole body
			// is the id and the title and thumbnail stay empty.
			mtId = o.optString("mt_id", o.optString("t_id", ""));
			title = o.optString("mt_title", o.optString("t_title", ""));
			thumb = o.optString("mt_thumb_path_qn",
					o.optString("t_thumb_path_qn", ""));
		}
		h.content.setText(title);
		loadCard(h.cardImg, thumb);
		final String id = mtId;
		h.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(id)) {
					mActivity.jumpToTravel(id);
				}
			}
		});
	}

	/** 特价线路卡片：body 为 IMItineraryModel 的 JSON（可带 url），或直接是网址 / t_id */
	private void bindItinerary(Holder h, ChatMessage msg) {
		JSONObject o = json(msg.getBody());
		IMItineraryModel it = null;
		String url = "";
		if (o != null) {
			try {
				it = mGson.fromJson(msg.getBody(), IMItineraryModel.class);
			} catch (Exception ignored) {
			}
			// A url field in the JSON takes precedence; the t_id is used only when it is missing
			// or empty.
			url = o.optString("url", "");
		}
		// With no model, a body starting with "http" becomes the link, and any other body becomes
		// the t_id.
		if (it == null) {
			it = new IMItineraryModel();
			if (msg.getBody().startsWith("http")) {
				url = msg.getBody();
			} else {
				it.setT_id(msg.getBody());
			}
		}
		// An empty url with a known t_id is built from ITINERARY_URL.
		if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(it.getT_id())) {
			url = String.format(ITINERARY_URL, it.getT_id());
		}
		StringBuilder sb = new StringBuilder(nn(it.getT_title()));
		// A low price of 100 and a high of 150 add a line "¥100 - 150"; when the high equals the
		// low, or is empty, only "¥100" is shown.
		if (!TextUtils.isEmpty(it.getTb_low_price())) {
			sb.append("\n¥").append(it.getTb_low_price());
			if (!TextUtils.isEmpty(it.getTb_high_price())
					&& !it.getTb_high_price().equals(it.getTb_low_price())) {
				sb.append(" - ").append(it.getTb_high_price());
			}
		}
		h.content.setText(sb.toString());
		loadCard(h.cardImg, it.getT_thumb_path_qn());
		final String target = url;
		h.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(target)) {
					mActivity.jumpToItinerary(target);
				}
			}
		});
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}
}
