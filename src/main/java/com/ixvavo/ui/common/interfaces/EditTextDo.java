/*
 * Interface of two void callbacks: getFocus with no arguments, and reply taking two strings.
 */
package com.ixvavo.ui.common.interfaces;

public interface EditTextDo {
	public void getFocus();
	public void reply(String userID,String guName);
}
