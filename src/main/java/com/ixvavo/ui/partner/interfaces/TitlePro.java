/*
 * Declares what a partner title bar provides: an update button set from a URL, hidden, no-more and
 * shareable button states, a progress bar, a get/set pair for the wait-for-news flag, and a
 * ShowBarrier setting.
 */
package com.ixvavo.ui.partner.interfaces;

import com.ixvavo.ui.partner.PartnerMainBody;

public interface TitlePro {
	
	/**
	 * 更新按钮
	 */
	public void changeBtnNext(String url);

	
	/**
	 * 改变按钮为不可见
	 */
	public void showNone();
	
	/**
	 * 改变按钮为没有更新的按钮
	 */
	public void showNoMore();

	
	/**
	 * 改变按钮为可以分享的按钮
	 */
	public void showToShared();


	public void showPrograssBar();


	/**
	 * 设置是否等待新闻数据返回
	 */
	public void setWaitShared(boolean waitShared);

	/**
	 * 获取是否等待新闻数据返回
	 */
	public boolean getWaitShared();

	/**
	 * 设置障碍内容
	 */
	public void setBarrier(PartnerMainBody.ShowBarrier barrier);
	
	/**
	 * 获取障碍方式
	 */
	public PartnerMainBody.ShowBarrier getShowBarrier();
	
}
