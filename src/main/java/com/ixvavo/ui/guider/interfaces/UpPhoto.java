/*
 * Single no-argument callback, toUpPhoto, for an implementer to act on.
 */
package com.ixvavo.ui.guider.interfaces;

public interface UpPhoto {
	public void toUpPhoto();

}
