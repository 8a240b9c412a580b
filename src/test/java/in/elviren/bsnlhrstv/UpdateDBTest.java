/*
 * Runs the UpdateDB sync service against a local DataServer that serves JSON files from a folder.
 * The JVM's HTTP proxy is pointed at the server, so the app's own URLs stay unchanged. update()
 * taps the Update item and lets Start.runService carry the service to its end. stop() clears the
 * proxy and stops the server after each test, so every test must call serve first.
 */
package in.elviren.bsnlhrstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import dataserver.DataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateDBTest {

	private HttpServer server;
	/**
	 * JUnit makes a new instance per test, so each test gets its own activity.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private void serve(Path folder) throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		server = DataServer.start(0, folder);
		// With a proxy set, each plain-http request goes to the server with its full URL.
		// DataServer answers by path alone, so any host the app names is served from the folder.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	private UpdateDB update() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.update);
		return Start.runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void updateMenuSyncsEveryNewerDataSet() throws Exception {
		serve(Paths.get("stubs/example"));
		// isStoppedBySelf shows the service stopped itself after syncing rather than being left
		// running.
		assertTrue(shadowOf(update()).isStoppedBySelf());
		assertTrue(Start.open(activity, R.id.plans).contains("Plan Voucher 397"));
		assertTrue(Start.open(activity, R.id.offers).contains("feed/2026/12/Double+Data+Offer > Full Version"));
		assertTrue(Start.open(activity, R.id.about).contains("Last Synced 15/12/2026"));
		Start.open(activity, R.id.stv);
		assertTrue(Start.search(activity, "45").contains("Local and STD calls at 1 paisa/sec for 30 days"));
	}

	@Test
	public void dataSetNotNewerOrNotServedStaysAsItWas() throws Exception {
		Path folder = Files.createTempDirectory("served");
		// The stvs version served is not newer than the app's, so STVs keep the seeded row even
		// though bsnljson offers another. Prepaids are newer and are replaced. No bsnl2json file
		// exists, so that fetch gets a 404.
		Files.writeString(folder.resolve("ver.json"), "{\"V\":[{\"type\":\"feeds\",\"ver\":\"9\"},{\"type\":\"stvs\",\"ver\":\"20141001\"},{\"type\":\"prepaids\",\"ver\":\"2\"}]}");
		Files.writeString(folder.resolve("bsnljson.json"), "{\"STV\":[{\"a\":\"45\",\"f\":\"v\",\"c\":\"served\",\"d\":\"x\",\"e\":\"y\"}]}");
		Files.writeString(folder.resolve("bsnl3json.json"), "{\"prepaid\":[{\"a\":\"1\",\"b\":\"Served Plan\",\"c\":\"d\"}]}");
		serve(folder);
		new DBHelper(activity).UpdateSTVList(MainActivityTest.list(MainActivityTest.row("a", "45", "f", "v", "c", "kept", "d", "x", "e", "y")));
		Start.open(activity, R.id.update);
		// Update leaves the STV search on screen, so the search runs there directly.
		assertTrue(Start.search(activity, "45").contains("kept"));
		assertTrue(Start.open(activity, R.id.plans).contains("Served Plan"));
	}

	@Test
	public void offlineServiceStopsAndChangesNothing() throws Exception {
		serve(Paths.get("stubs/example"));
		// With no active network, isOnline fails and the service should stop before fetching
		// anything.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The service reports only through System.out. Output is captured here and restored in
		// finally, so a failing update cannot leave it redirected.
		System.setOut(new PrintStream(printed, true));
		UpdateDB service;
		try {
			service = update();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("No internet Service stopped") && shadowOf(service).isStoppedBySelf());
		// Plans were never fetched, so the empty database still answers not-found.
		assertTrue(Start.open(activity, R.id.plans).contains("Notning Found."));
	}

	@Test
	public void alarmStartsTheServiceAgainIn30Minutes() throws Exception {
		serve(Paths.get("stubs/example"));
		long now = System.currentTimeMillis();
		// Only create runs, with no start command, yet an alarm must already be scheduled.
		Robolectric.buildService(UpdateDB.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm must fire about 30 minutes from now, with a minute of slack for the test's own
		// run time.
		assertTrue(Math.abs(alarm.triggerAtTime - now - 30 * 60000) < 60000);
		// Creating the service starts nothing by itself; the alarm alone must start it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		alarm.operation.send();
		// Sending the PendingIntent and idling the main looper delivers it, which must start
		// UpdateDB again.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateDB.class.getName(), started.getComponent().getClassName());
	}
}
