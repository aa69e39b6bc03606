/*
 * Shows UserProfileFragment as the whole content of a screen with an up button and no title, and
 * slides out when the user goes back.
 */
package com.zennero.vos.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.zennero.vos.fragment.UserProfileFragment;

public class UserProfileActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		UserProfileFragment userProfileFragment = new UserProfileFragment();
		// The fragment fills the window content area; no layout is inflated for this activity. A
		// recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null)
			fragmentTransaction.add(android.R.id.content, userProfileFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up calls the superclass back handling directly, so the slide animation in this
			// class's onBackPressed is not played for it.
			super.onBackPressed();
			status = true;
			break;
		default:
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}
}
