/*
 * Callbacks for signalling that a refresh finished and for turning refresh off or on.
 */
package com.ixvavo.ui.guider.interfaces;

public interface RefershComplete {
	public void isComplete();
	public void setRefershDisEnable();
	public void setRefershEnable();

}
