// Stand-in for the AMap location SDK's error holder (read as AMapLocation.getAMapException()).
package com.amap.api.location;

/** The error of a fix; code 0 means none. */
public class AMapLocException {

	private final int mErrorCode;

	public AMapLocException(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
