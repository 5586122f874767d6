/*
 * Callback set for reporting load states: done, loading, no photos, failed.
 */
package com.ixvavo.ui.guider.interfaces;

public interface LoadComplete {

	public void toComplete();
	public void isLoading();
	public void noPhotos();
	public void toDefeat();
}
