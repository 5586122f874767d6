/*
 * addMsg and addMsgList store each message in both the list and the map under getMsgKey, replacing
 * an existing entry in place. New messages go to the end of the list, so sortMsgList has to be
 * called after adding to put the list in time order. Both getters return the live collections, so
 * callers see every later change.
 */
package com.yj.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面的消息缓存：按时间排序的列表（交给 ChatAdapter）和按 msgId_toUid 查找的表。
 * 同一键的消息只保留一条。只在主线程使用。
 */
public class MsgCacheManager {
	private final List<ChatMessage> mMsgList = new ArrayList<ChatMessage>();
	private final Map<String, ChatMessage> mMsgMap = new HashMap<String, ChatMessage>();

	public List<ChatMessage> getMsgList() {
		return mMsgList;
	}

	public Map<String, ChatMessage> getMsgMap() {
		return mMsgMap;
	}

	public void addMsgList(List<ChatMessage> list) {
		if (list == null) {
			return;
		}
		for (ChatMessage msg : list) {
			addMsg(msg);
		}
	}

	/** 已有同键消息时用新的替换（位置不变） */
	public void addMsg(ChatMessage msg) {
		if (msg == null) {
			return;
		}
		String key = msg.getMsgKey();
		ChatMessage old = mMsgMap.get(key);
		if (old != null) {
			int idx = mMsgList.indexOf(old);
			// A newer copy without an attachment inherits the older one's, so a replacement does
			// not lose a file that is already known.
			if (old != msg && msg.getAttachment() == null) {
				msg.setAttachment(old.getAttachment());
			}
			if (idx >= 0) {
				mMsgList.set(idx, msg);
			} else {
				// The map can point to a message that is missing from the list only if a caller
				// changed the list directly; in that case the message is appended.
				mMsgList.add(msg);
			}
		} else {
			mMsgList.add(msg);
		}
		mMsgMap.put(key, msg);
	}

	/** 按时间升序 */
	public void sortMsgList() {
		Collections.sort(mMsgList, new Comparator<ChatMessage>() {
			@Override
			public int compare(ChatMessage a, ChatMessage b) {
				// Compares explicitly instead of casting the difference of the longs to int, which
				// could overflow. Equal times keep their order because Collections.sort is stable.
				return a.getTime() < b.getTime() ? -1
						: (a.getTime() == b.getTime() ? 0 : 1);
			}
		});
	}
}
