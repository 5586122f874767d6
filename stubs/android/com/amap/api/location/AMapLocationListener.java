// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationListener, old SDK where it
// extends android.location.LocationListener).
package com.amap.api.location;

import android.location.LocationListener;

/** Receives each fix as an {@link AMapLocation}. */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
