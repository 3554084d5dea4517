/*
 * Shows two tabs, the query test first and the cost test second, each hosting its activity through
 * an Intent; tab 0 is selected at start and the title bar is removed.
 */
package com.example.dns;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;

public class MainActivity extends TabActivity {
	private TabHost tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_host);

		tabHost = getTabHost();

		tabHost.addTab(tabHost
				.newTabSpec(TAG_QUERY_TEST)
				.setIndicator(getString(R.string.query_title))
				.setContent(new Intent(this,QueryTestActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec(TAG_COST_TEST)
				.setIndicator(getString(R.string.cost_title))
				.setContent(new Intent(this,CostTestActivity.class)));
		
		tabHost.setCurrentTab(0);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	private final String TAG_QUERY_TEST = "QUERYTEST"; 
	private final String TAG_COST_TEST = "COSTTEST"; 
}
