/*
 * Creates outgoing messages of four types through one private build method. build fills in the
 * sender from the logged-in user, a fresh id, the current time and the recipient derived from
 * toAccount. The text builder takes the text first, while the media builders take the account
 * first.
 */
package com.yj.chat;

import com.ixvavo.model.UserModel;
import com.yj.sharedpreferences.SharedPreferenesManager;

import java.util.UUID;

/**
 * 构造要发送的消息：发送者为当前登录用户，thread 为对方 uid。
 */
public class ChatMessageBuilder {

	public static ChatMessage buildSendTextMsg(String text, String toAccount,
			String toUName) {
		return build(ChatMessage.MESSAGE_TYPE.text, text, toAccount, toUName);
	}

	public static ChatMessage buildSendSoundMsg(String toAccount, String body,
			String toUName) {
		return build(ChatMessage.MESSAGE_TYPE.sound, body, toAccount, toUName);
	}

	public static ChatMessage buildSendImgMsg(String toAccount, String body,
			String toUName) {
		return build(ChatMessage.MESSAGE_TYPE.image, body, toAccount, toUName);
	}

	public static ChatMessage buildSendFileMsg(String toAccount, String body,
			String toUName) {
		return build(ChatMessage.MESSAGE_TYPE.file, body, toAccount, toUName);
	}

	private static ChatMessage build(ChatMessage.MESSAGE_TYPE type,
			String body, String toAccount, String toUName) {
		UserModel me = SharedPreferenesManager.getCurrentLogin();
		// A missing uid becomes "", which JIDUtils.formatUid then also turns into "" for the from
		// account.
		String myUid = me.getU_id() == null ? "" : me.getU_id();
		String toUid = JIDUtils.getUid(toAccount);
		ChatMessage msg = new ChatMessage();
		// A random UUID with the dashes removed gives a 32-character hex id, so each message gets
		// its own cache key.
		msg.setMsgId(UUID.randomUUID().toString().replace("-", ""));
		msg.setMessageType(type);
		msg.setBody(body);
		msg.setFrom(JIDUtils.formatUid(myUid));
		msg.setFromUid(myUid);
		msg.setFromUserName(me.getU_name());
		msg.setToUid(toUid);
		msg.setToUserName(toUName);
		// The thread is the peer's bare uid, so messages to one person share a conversation key
		// whether toAccount came as a bare uid or with a domain or resource.
		msg.setThread(toUid);
		msg.setTime(System.currentTimeMillis());
		msg.setInBound(false);
		return msg;
	}
}
