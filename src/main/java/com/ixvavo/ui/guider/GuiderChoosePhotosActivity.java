/*
 * Shows the guide_choose_photos layout and adds no behaviour beyond BaseActivity's.
 */
package com.ixvavo.ui.guider;

import android.os.Bundle;

import com.ixvavo.R;
import com.yj.main.BaseActivity;

public class GuiderChoosePhotosActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_choose_photos);
	}
	
	
}
