/*
 * Applies the shared JanusActivity.setupActivity to this support-library FragmentActivity right
 * after the base onCreate.
 */
package com.bririno.janus;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class JanusFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JanusActivity.setupActivity(this);
	}
}
