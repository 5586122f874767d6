/*
 * Plain holder for one row of the conversation list. It pairs the peer's and the user's own
 * accounts with the peer's name, the last message text and time, and an unread count. Unlike
 * ChatMessage, its setters store null as given and do no conversion between uid and account forms.
 */
package com.yj.chat;

/**
 * 会话列表的一行：与某人的会话，最后一条消息和未读数。
 */
public class Conversation {
	/** 对方账号（uid@域名） */
	private String chatToAccount = "";
	/** 自己的账号（uid@域名） */
	private String myAccout = "";
	private String chatToUserName = "";
	private String lastMsgText = "";
	/** 毫秒 */
	private long lastMsgTime;
	/** 写入时为本条带来的增量（0 或 1），从数据库读出时为累计的未读数 */
	private int unreadCount;

	public String getChatToAccount() {
		return chatToAccount;
	}

	public void setChatToAccount(String chatToAccount) {
		this.chatToAccount = chatToAccount;
	}

	public String getMyAccout() {
		return myAccout;
	}

	public void setMyAccout(String myAccout) {
		this.myAccout = myAccout;
	}

	public String getChatToUserName() {
		return chatToUserName;
	}

	public void setChatToUserName(String chatToUserName) {
		this.chatToUserName = chatToUserName;
	}

	public String getLastMsgText() {
		return lastMsgText;
	}

	public void setLastMsgText(String lastMsgText) {
		this.lastMsgText = lastMsgText;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
