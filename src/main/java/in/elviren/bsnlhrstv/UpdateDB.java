/*
 * Background service that refreshes the local database with feeds, prepaid plans and STVs from a
 * remote JSON source and keeps rescheduling itself. onCreate replaces the pending alarm with one
 * 30 minutes ahead, so each run queues the next through UpdateReceiver. onStart stops the service
 * when UrlFecther.isOnline() is false; otherwise it creates the DBHelper and runs CheckVersion.
 * CheckVersion sets DBHelper.DB_SYNCING while it works, fetches a version list and downloads and
 * stores each data set that DBHelper reports as newer. A new version is recorded only after its
 * data is stored; the task then clears the flag and stops the service.
 */
package in.elviren.bsnlhrstv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDB extends Service{

	/**
	 * Keys of each version-list entry; the type value selects which data set the entry describes.
	 */
	private static final String TAG_VERSION = "ver",
			TAG_TYPE = "type";	// type = feeds | prepaids | stvs

	/**
	 * Short JSON keys of an STV record; the same strings become the map keys handed to
	 * DBHelper.UpdateSTVList.
	 */
	private static final String TAG_VER = "V",
			TAG_STV = "STV",
			TAG_CAT = "f",
			TAG_DETAIL = "c",
			TAG_AMT = "a",
			TAG_Checkno = "e",
			TAG_Updated = "d";


	/**
	 * Prepaid keys reuse "a", "b" and "c" from the feed keys; each set is read from its own array,
	 * so they do not clash.
	 */
	private static final String TAG_PREPAID = "prepaid",
			TAG_PREPAID_HEADING = "b",
			TAG_PREPAID_DETAIL = "c",
			TAG_PREPAID_ID = "a";

	private static final String TAG_FEED = "feeds",
			TAG_FEED_HEADING = "b",
			TAG_FEED_DETAIL = "c",
			TAG_FEED_ID = "a",
			TAG_FEED_MONTH = "d",
			TAG_FEED_YEAR = "e";
	
	public UpdateDB() {

	}

	/**
	 * Parsed arrays and their map lists live in fields of this service instance; a list stays null
	 * while its download has not happened or returned null, which the store step checks.
	 */
	JSONArray vers = null;
	JSONArray feeds = null;
	JSONArray stvs = null;
	JSONArray prepaids = null;

	ArrayList<HashMap<String, String>> stvList,feedList,prepaidList,verList;

	UrlFecther sh;
	private static String ver_url = "http://mobileplans-co.example/apps/mobile/ver.php";
	private static String stvurl = "http://mobileplans-co.example/apps/mobile/bsnljson.php";
	private static String feedurl = "http://mobileplans-co.example/apps/mobile/bsnl2json.php";
	private static String prepaidurl = "http://mobileplans-co.example/apps/mobile/bsnl3json.php";


	/**
	 * Version strings taken from the version list and saved with UpdateVersion once the matching
	 * table has been written.
	 */
	private String FEEDs_NEW_VER,STVs_NEW_VER,PREPAIDs_NEW_VER;

	/**
	 * Assigned only in onStart, before CheckVersion is executed, so the task's calls see a
	 * non-null helper.
	 */
	private DBHelper mydb;

	boolean isOnline = false;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; binding throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isOnline = new UrlFecther(getApplicationContext()).isOnline();
		// Cancelling first keeps a single pending alarm with id 1; it is scheduled even when
		// offline, so a later attempt still happens.
		cancelAlarm(1);
		scheduleAlarm(1 , 30 );//30 min later update
		if (!isOnline) {
			System.out.println("No internet Service stopped");
			stopSelf();
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		isOnline = new UrlFecther(getApplicationContext()).isOnline();
		if (!isOnline) {
			System.out.println("No internet Service stopped");
			stopSelf();
		}
		else { mydb = new DBHelper(this);
		new CheckVersion().execute();
		System.out.println("Service started");
		}
	}


	@Override
	public void onDestroy() {
		System.out.println("Service stopped");
	}

	public void scheduleAlarm(int AlarmId,int delayInMinute) {
		// The delay is multiplied in int arithmetic before widening: 30 minutes adds 60000*30 =
		// 1,800,000 ms to now, and delays above 35791 minutes overflow.
		Long time = new GregorianCalendar().getTimeInMillis()+(60000*delayInMinute);
		// UpdateReceiver restarts this service when the alarm triggers
		Intent intentAlarm = new Intent(this, UpdateReceiver.class);
		// RTC_WAKEUP fires at the wall-clock time even when the device sleeps; AlarmId is the
		// request code, and FLAG_UPDATE_CURRENT reuses any pending intent already made for that
		// id.
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		//set the alarm for particular time
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(this, AlarmId	, intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void cancelAlarm(int AlarmId)
	{
		Intent intentAlarm = new Intent(this, UpdateReceiver.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// AlarmManager.cancel matches on an equal pending intent, so this must use the same
		// UpdateReceiver intent and AlarmId as scheduleAlarm.
		alarmManager.cancel(PendingIntent.getBroadcast(this, AlarmId	, intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private class CheckVersion extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Raised before any download and lowered in onPostExecute whatever doInBackground
			// returns.
			DBHelper.DB_SYNCING = true;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			String jsonStr_ver = new UrlFecther(getApplicationContext()).makeServiceCall(ver_url, 1);
			// A null reply leaves result false and skips every data set.
			if (jsonStr_ver != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr_ver);
					vers = jsonObj.getJSONArray(TAG_VER);
					verList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < vers.length(); i++) {
						JSONObject c = vers.getJSONObject(i);
						String type = c.getString(TAG_TYPE);
						String ver = c.getString(TAG_VERSION);
						HashMap<String, String> verS = new HashMap<String, String>();
						verS.put(TAG_TYPE, type);
						verS.put(TAG_VERSION, ver);
						verList.add(verS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return (false);
				}
				// Each entry passes through three separate checks, one per type, and only the
				// matching one downloads; an entry with type "stvs" and a newer version fetches
				// only the STV list.
				for (Map<String, String> ver : verList) {
					String verType = ver.get(TAG_TYPE);
					String verValue = ver.get(TAG_VERSION);

					if (mydb.IsNewVersion(verType, verValue) == true && verType.equals("feeds")) {
						FEEDs_NEW_VER = verValue;
						String jsonStr_feed = new UrlFecther(getApplicationContext()).makeServiceCall(feedurl, 1);
						if (jsonStr_feed != null) {
							try {
								JSONObject jsonObj = new JSONObject(jsonStr_feed);
								feeds = jsonObj.getJSONArray(TAG_FEED);
								feedList = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < feeds.length(); i++) {
									JSONObject c = feeds.getJSONObject(i);
									String feed_id = c.getString(TAG_FEED_ID);
									String heading = c.getString(TAG_FEED_HEADING);
									String detail = c.getString(TAG_FEED_DETAIL);
									String month = c.getString(TAG_FEED_MONTH);
									String year = c.getString(TAG_FEED_YEAR);

									HashMap<String, String> feed = new HashMap<String, String>();
									feed.put(TAG_FEED_ID, feed_id);
									feed.put(TAG_FEED_HEADING, heading);
									feed.put(TAG_FEED_DETAIL, detail);
									feed.put(TAG_FEED_MONTH, month);
									feed.put(TAG_FEED_YEAR, year);
									feedList.add(feed);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The version is saved only when the list exists and the store reports
						// success, so a failed write keeps the old version and a later run tries
						// again.
						if (feedList != null && mydb.UpdateFeedList(feedList) == true) {

							if (mydb.UpdateVersion("feeds", FEEDs_NEW_VER)) {
								System.out.println("Feed Db Updated To : " + FEEDs_NEW_VER);
							}
						}
					} else { System.out.println("Aleady Latest Version Of Feed");

					}
					if (mydb.IsNewVersion(verType, verValue) == true && verType.equals("prepaids")) {
						PREPAIDs_NEW_VER = verValue;

						String jsonStr_prepaid = new UrlFecther(getApplicationContext())
								.makeServiceCall(prepaidurl, 1);
						if (jsonStr_prepaid != null) {
							try {
								JSONObject jsonObj = new JSONObject(jsonStr_prepaid);

								// Getting JSON Array node
								prepaids = jsonObj.getJSONArray(TAG_PREPAID);
								prepaidList = new ArrayList<HashMap<String, String>>();
								// looping through all prepaid plans
								for (int i = 0; i < prepaids.length(); i++) {
									JSONObject c = prepaids.getJSONObject(i);
									String id = c.getString(TAG_PREPAID_ID);
									String heading = c
											.getString(TAG_PREPAID_HEADING);
									String detail = c.getString(TAG_PREPAID_DETAIL);

									HashMap<String, String> prepaid = new HashMap<String, String>();
									prepaid.put(TAG_PREPAID_ID, id);
									prepaid.put(TAG_PREPAID_HEADING, heading);
									prepaid.put(TAG_PREPAID_DETAIL, detail);
									prepaidList.add(prepaid);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						if (prepaidList != null && mydb.UpdatePrepaidList(prepaidList) == true) {
							if (mydb.UpdateVersion("prepaids", PREPAIDs_NEW_VER)) {
								System.out.println("PlanList Db Updated To : "+ PREPAIDs_NEW_VER);
							}
						}
					} else { System.out.println("Aleady Latest Version Of PlanList");
					System.out.println("PlanList DB upadte loop not entered");
					}

					if (mydb.IsNewVersion(verType, verValue) == true && verType.equals("stvs")) {
						STVs_NEW_VER = verValue;

					String jsonStr_stv = new UrlFecther(getApplicationContext()).makeServiceCall(stvurl, 1);
						if (jsonStr_stv != null) {
							try {
								JSONObject jsonObj = new JSONObject(jsonStr_stv);
								stvs = jsonObj.getJSONArray(TAG_STV);
								stvList = new ArrayList<HashMap<String, String>>();
								// looping through all STVs
								for (int i = 0; i < stvs.length(); i++) {
									JSONObject c = stvs.getJSONObject(i);
									String amt = c.getString(TAG_AMT);
									String cat = c.getString(TAG_CAT);
									String detail = c.getString(TAG_DETAIL);
									String updated = c.getString(TAG_Updated);
									String Checkno = c.getString(TAG_Checkno);
									HashMap<String, String> stv = new HashMap<String, String>();
									stv.put(TAG_AMT, amt);
									stv.put(TAG_CAT, cat);
									stv.put(TAG_DETAIL, detail);
									stv.put(TAG_Updated, updated);
									stv.put(TAG_Checkno, Checkno);
									stvList.add(stv);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						if (stvList != null && mydb.UpdateSTVList(stvList) == true) {
							if (mydb.UpdateVersion("stvs", STVs_NEW_VER)) {
								System.out.println("STV Db Updated To : "+ STVs_NEW_VER);
							}
						}
					} else { System.out.println("Aleady Latest Version of STV");
					}

				}
				// True means the version list was read; individual data sets may still have
				// failed.
				result = true;
			}
			return (result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == true) {
				System.out.println("Successfully updated Db");
			}
			DBHelper.DB_SYNCING = false;
			// Ends the service after every run; the alarm set in onCreate starts it again.
			stopSelf();
		}
	}
}
