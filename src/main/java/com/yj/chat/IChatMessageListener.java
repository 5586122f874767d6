package com.yj.chat;

/**
 * 新消息监听器，由 ChatMessageProcessor 在其工作线程上回调。
 */
public interface IChatMessageListener {
	void onReceiveNewMessage(ChatMessage chatMsg);
}
