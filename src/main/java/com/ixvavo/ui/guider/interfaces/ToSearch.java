/*
 * Callback that SearchFragment calls with the trimmed search text.
 */
package com.ixvavo.ui.guider.interfaces;

public interface ToSearch {
	
	/**
	 * 搜索接口
	 */
	public void toSearch(String text);
	
}
