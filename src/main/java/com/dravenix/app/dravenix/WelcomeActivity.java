/*
 * Runs a four-page introduction in a ViewPager, moving the dot indicator on each page change. When
 * the last page is selected its continue button is wired to goToMain, which records that the
 * welcome has been shown, opens MainActivity and finishes this activity with a fade.
 */
package com.dravenix.app.dravenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class WelcomeActivity extends android.support.v4.app.FragmentActivity {
	private ViewPager pager;
	private android.support.v4.view.PagerAdapter pagerAdapter;
	
	private KFDotsProgressBar progressBar;
	
	/**
	 * Sets first_launch_message to false before leaving; finish() keeps Back from returning to
	 * this screen.
	 */
	private void goToMain() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
		sp.edit().putBoolean("first_launch_message", false).apply();
		startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
		WelcomeActivity.this.finish();
		
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		progressBar = (KFDotsProgressBar) findViewById(R.id.dots_stepper);
		
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				progressBar.setCurrentDot(pos);
				// The last page holds the continue button
				if (pos == 3) {
					Button b = (Button) pager.findViewById(R.id.btn_continua);
					if (b != null) {
						b.setOnClickListener(null);
						b.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								goToMain();								
							}
							
						});
					}
				}

			}
		});
		
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated leaves the options menu empty.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private class WelcomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter
	{
		public WelcomePagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int pos) {
			return WelcomeStepFragment.newInstance(pos);
		}

		@Override
		public int getCount() {
			return 4;
		}
		
	}
}
