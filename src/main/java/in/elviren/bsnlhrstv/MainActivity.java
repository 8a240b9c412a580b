/*
 * Hosts the app's screens in one content frame. On first creation it shows the STV search, and
 * each options-menu item swaps in its own fragment. The update item instead starts the UpdateDB
 * service and leaves the current screen in place.
 */
package in.elviren.bsnlhrstv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends FragmentActivity {

	public static boolean share_data = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Only on a fresh start; after recreation the fragment manager restores the shown screen,
		// which a new STV search would otherwise replace.
		if (savedInstanceState == null) {
			show(new StvSearchByAmt());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stv:
			show(new StvSearchByAmt());
			return true;
		case R.id.plans:
			show(new PlanList());
			return true;
		case R.id.offers:
			show(new Offer());
			return true;
		case R.id.balance:
			show(new BalanceEnquiry());
			return true;
		case R.id.talktime:
			show(new TalkTimeTransfer());
			return true;
		case R.id.about:
			show(new About_App());
			return true;
		case R.id.update:
			startService(new Intent(this, UpdateDB.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * replace removes whatever fragment sits in content_frame, so one screen shows at a time;
	 * commit schedules the swap rather than running it at once.
	 */
	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
