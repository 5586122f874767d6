/*
 * Keeps partner fields as strings in the private "partner" preferences file, one key per field.
 * getPM rebuilds a PartnerModel from six of those keys.
 */
package com.yj.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvavo.model.PartnerModel;

public class PartnerInfo {
	public static final String DATE = "date";
	public static final String IS_SHARED = "is_shared";
	public static final String LAIDIANCOUNT = "laidiancount";
	/**
	 * The stored key is the string value, not the constant name; changing the string would leave
	 * values saved under the old key unreadable.
	 */
	public static final String MY_LEFTTIME = "my_leftTiom";
	public static final String U_AGE = "u_age";
	public static final String U_CITY = "u_city";
	public static final String U_ID = "u_id";
	public static final String U_NAME = "u_name";
	public static final String U_STAR = "u_star";
	public static final String MATCH_DATA = "match_data";
	public static final String MY_ID = "my_id";
	public static final String FULL_URL = "full_rul";

	public static String getPartnerInfo(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("partner",
				Context.MODE_PRIVATE);
		// A missing key returns an empty string, never null.
		String result = preferences.getString(key, "");
		return result;
	}

	public static void setPartnerInfo(String key, String value, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("partner",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = preferences.edit();
		e.putString(key, value);
		// commit writes synchronously, so the value is on disk when this returns.
		e.commit();
	}
	/**
	 * Keys never set come back as empty strings. U_AGE is copied to the age field and U_STAR to
	 * the constellation field.
	 */
	public static PartnerModel getPM(Context context) {
		PartnerModel pm = new PartnerModel();
		pm.setU_id(getPartnerInfo(U_ID, context));
		pm.setU_name(getPartnerInfo(U_NAME, context));
		pm.setU_city(getPartnerInfo(U_CITY, context));
		pm.setP_age(getPartnerInfo(U_AGE, context));
		pm.setP_constellation(getPartnerInfo(U_STAR, context));
		pm.setP_full_url(getPartnerInfo(FULL_URL, context));
		return pm;
	}
}
