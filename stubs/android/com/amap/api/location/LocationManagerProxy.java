// Stand-in for the AMap location SDK (com.amap.api.location.LocationManagerProxy): hands the
// requests on to Android's LocationManager (network provider, GPS when enabled).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Location requests through android.location.LocationManager; each fix arrives as an AMapLocation. */
public class LocationManagerProxy {

	private final LocationManager mManager;
	private final Map<AMapLocationListener, Request> mRequests = new HashMap<AMapLocationListener, Request>();
	private boolean mGpsEnable = true;

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Asks for fixes from the network provider ("lbs"), plus GPS while it is enabled. A negative
	 * minTime asks for a single fix.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		Request r = new Request(listener, minTime < 0, Math.max(0, minTime), minDistance);
		mRequests.put(listener, r);
		r.register(LocationManager.NETWORK_PROVIDER);
		if (mGpsEnable || LocationManager.GPS_PROVIDER.equals(provider)) {
			r.register(LocationManager.GPS_PROVIDER);
		}
	}

	/** Turns the GPS provider on or off for current and later requests. */
	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
		for (Request r : mRequests.values()) {
			if (enable) {
				r.register(LocationManager.GPS_PROVIDER);
			} else {
				r.unregister(LocationManager.GPS_PROVIDER);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request r = mRequests.remove(listener);
		if (r != null) {
			r.unregisterAll();
		}
	}

	public void destroy() {
		for (Request r : mRequests.values()) {
			r.unregisterAll();
		}
		mRequests.clear();
	}

	/** One listener's registrations, one android LocationListener per provider. */
	private class Request {
		final AMapLocationListener listener;
		final boolean once;
		final long minTime;
		final float minDistance;
		final Map<String, LocationListener> byProvider = new HashMap<String, LocationListener>();

		Request(AMapLocationListener listener, boolean once, long minTime, float minDistance) {
			this.listener = listener;
			this.once = once;
			this.minTime = minTime;
			this.minDistance = minDistance;
		}

		void register(String provider) {
			if (mManager == null || byProvider.containsKey(provider)) {
				return;
			}
			LocationListener l = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (once) {
						removeUpdates(listener);
					}
					listener.onLocationChanged(new AMapLocation(location));
				}

				@Override
				public void onStatusChanged(String p, int status, Bundle extras) {
					listener.onStatusChanged(p, status, extras);
				}

				@Override
				public void onProviderEnabled(String p) {
					listener.onProviderEnabled(p);
				}

				@Override
				public void onProviderDisabled(String p) {
					listener.onProviderDisabled(p);
				}
			};
			try {
				mManager.requestLocationUpdates(provider, minTime, minDistance, l, Looper.getMainLooper());
				byProvider.put(provider, l);
			} catch (RuntimeException e) {
				// provider missing or no location permission: no fixes from it
			}
		}

		void unregister(String provider) {
			LocationListener l = byProvider.remove(provider);
			if (l != null) {
				mManager.removeUpdates(l);
			}
		}

		void unregisterAll() {
			for (LocationListener l : byProvider.values()) {
				mManager.removeUpdates(l);
			}
			byProvider.clear();
		}
	}
}
