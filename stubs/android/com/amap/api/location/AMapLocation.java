// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): an android Location with
// the place names the app reads.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * A fix from Android's LocationManager. The place names come from the Location's extras
 * ("country", "province", "city"); each is "" when absent.
 */
public class AMapLocation extends Location {

	private final AMapLocException mException = new AMapLocException(0);

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public String getCountry() {
		return extra("country");
	}

	public String getProvince() {
		return extra("province");
	}

	public String getCity() {
		return extra("city");
	}

	private String extra(String key) {
		Bundle extras = getExtras();
		String value = extras == null ? null : extras.getString(key);
		return value == null ? "" : value;
	}
}
