package in.elviren.bsnlhrstv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone would, under Robolectric (see README):
 * -Dmenu=plans,about taps those options menu items in turn, -Damount=45 searches that STV amount,
 * -Drow=0 taps that row of the balance enquiry list. After each step it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(screen(activity));
		for (String name : System.getProperty("menu", "").split(",")) {
			if (!name.isEmpty()) {
				System.out.println(open(activity, activity.getResources().getIdentifier(name, "id", activity.getPackageName())));
			}
		}
		if (System.getProperty("amount") != null) {
			open(activity, R.id.stv);
			System.out.println(search(activity, System.getProperty("amount")));
		}
		if (System.getProperty("row") != null) {
			open(activity, R.id.balance);
			System.out.println(tap(activity, Integer.parseInt(System.getProperty("row"))));
		}
	}

	/** Taps a menu item, runs any service it started to its end, and returns the new screen. */
	static String open(MainActivity activity, int item) throws Exception {
		shadowOf(activity).clickMenuItem(item);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			runService(service);
		}
		ShadowLooper.idleMainLooper();
		return screen(activity);
	}

	/** What the host does with a started UpdateDB: creates and starts it, waits for its sync, destroys it once it stopped itself. */
	static UpdateDB runService(Intent service) throws Exception {
		ServiceController<UpdateDB> updateDB = Robolectric.buildService(UpdateDB.class, service).create().startCommand(0, 1);
		for (int i = 0; DBHelper.DB_SYNCING && i < 1500; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		if (shadowOf(updateDB.get()).isStoppedBySelf()) {
			updateDB.destroy();
		}
		return updateDB.get();
	}

	static String search(MainActivity activity, String amount) {
		((EditText) activity.findViewById(R.id.STV_Amt)).setText(amount);
		activity.findViewById(R.id.STV_button).performClick();
		return screen(activity);
	}

	static String tap(MainActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		list.performItemClick(null, row, row);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started != null ? "started: " + started.getAction() + " " + started.getData() : "toast: " + ShadowToast.getTextOfLatestToast();
	}

	/** The shown screen: its page's HTML as the WebView reads its data: URL (up to a '#', %xx decoded), or its list's rows. */
	static String screen(MainActivity activity) {
		View v = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		View web = v.findViewById(R.id.webView2) != null ? v.findViewById(R.id.webView2) : v.findViewById(R.id.webView3);
		if (web != null) {
			return Uri.decode(shadowOf((WebView) web).getLastLoadData().data.split("#")[0]).replaceAll("<style>.*</style>", "");
		}
		ListView list = (ListView) v.findViewById(R.id.listView);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(i).append(": ").append(list.getAdapter().getItem(i)).append('\n');
		}
		return rows.toString();
	}
}
