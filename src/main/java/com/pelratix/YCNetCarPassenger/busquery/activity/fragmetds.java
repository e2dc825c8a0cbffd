/*
 * Fragment whose only override passes onViewCreated straight to the superclass.
 */
package com.pelratix.YCNetCarPassenger.busquery.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class fragmetds extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
