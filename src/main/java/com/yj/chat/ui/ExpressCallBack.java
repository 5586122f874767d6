package com.yj.chat.ui;

/**
 * 表情面板的点击回调。
 */
public interface ExpressCallBack {
	/**
	 * @param isDelete 点的是删除键
	 * @param imageStr 选中表情的图片名（如 chat_emo_weixiao），删除时为 null
	 */
	void onExpressClick(boolean isDelete, String imageStr);
}
