/*
 * Two no-argument callbacks, call and msg, for an implementer to handle.
 */
package com.ixvavo.ui.guider.interfaces;

public interface MsgAndPhone {
	public void call();
	
	public void msg();

}
