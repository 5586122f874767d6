/*
 * Single-method listener that receives an int state value for a title change.
 */
package com.ixvavo.ui.guider.interfaces;

public interface TitleChangeLister {
	public void onTitleChange(int state);
}
