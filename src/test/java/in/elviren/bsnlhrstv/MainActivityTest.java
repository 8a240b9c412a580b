/*
 * Drives MainActivity under Robolectric through each menu screen, using Start's helpers to tap
 * items and read back the HTML or list shown. Each test gets a fresh activity from start(). Data
 * is seeded straight into DBHelper before the screen that reads it is opened. row and list build
 * the key/value rows the DBHelper update methods take, and DBHelperTest reuses them.
 */
package in.elviren.bsnlhrstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so the first fragment and
		// the options menu exist before each test.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static HashMap<String, String> row(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Reads arguments as key, value pairs: row("a","45","f","data") gives {a=45, f=data}. An
		// odd count throws on the last key, and a repeated key keeps its later value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static ArrayList<HashMap<String, String>> list(HashMap<String, String>... rows) {
		// Copied into an ArrayList because Arrays.asList alone is fixed-size.
		return new ArrayList<HashMap<String, String>>(java.util.Arrays.asList(rows));
	}

	private void assertLinkOpensBrowser(String link, String url) {
		WebView webView = (WebView) activity.findViewById(R.id.webView2);
		// true means the page's WebViewClient took the link instead of loading it. The next
		// started activity must then be an ACTION_VIEW for url; offers pass a relative path and
		// expect the full site address.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void startShowsStvSearchAndMenuListsEveryScreen() {
		assertTrue(Start.screen(activity).contains("Please Input STV Amount"));
		Menu menu = shadowOf(activity).getOptionsMenu();
		String titles = "";
		for (int i = 0; i < menu.size(); i++) {
			titles += menu.getItem(i).getTitle() + ",";
		}
		// Titles come in menu-resource order, each followed by a comma.
		assertEquals("STV Search,Prepaid Plans,Offers,Balance Enquiry,Talktime Transfer,About,Update,", titles);
	}

	@Test
	public void talktimeTransferShowsHowTo() throws Exception {
		String page = Start.open(activity, R.id.talktime);
		assertTrue(page.contains("BSNL Talktime Transfer Process") && page.contains("Dial *543*99# </h3>"));
		assertTrue(page.contains("Gift possible in same circle only."));
	}

	@Test
	public void stvSearchShowsEveryStvOfTheAmount() throws Exception {
		new DBHelper(activity).UpdateSTVList(list(
				row("a", "45", "f", "voice", "c", "Calls at 1p/sec", "d", "01/12/2026", "e", "*123#"),
				row("a", "45", "f", "data", "c", "1 GB data", "d", "02/12/2026", "e", "*124#"),
				row("a", "98", "f", "data", "c", "2 GB data", "d", "03/12/2026", "e", "*124#")));
		String page = Start.search(activity, "45");
		// Amount 45 matches both the voice and the data row whatever their category, while the 98
		// row stays out.
		assertTrue(page.contains("Calls at 1p/sec") && page.contains("1 GB data") && page.contains("Check USSD *124#"));
		assertTrue(!page.contains("2 GB data"));
	}

	@Test
	public void stvSearchAnswersBadInput() {
		// Empty input prompts, while non-digits ("4a") and zero are invalid. A valid amount with
		// no rows gives the not-found message.
		assertTrue(Start.search(activity, "").contains("<table>Please Input STV Amount</table>"));
		assertTrue(Start.search(activity, "4a").contains("<table>Invalid Input</table>"));
		assertTrue(Start.search(activity, "0").contains("<table>Invalid Input</table>"));
		assertTrue(Start.search(activity, "999").contains("Notning Found."));
	}

	@Test
	public void plansShowEveryPlanAndLinkOpensBrowser() throws Exception {
		new DBHelper(activity).UpdatePrepaidList(list(row("a", "1", "b", "Plan 107", "c", "3 GB data")));
		String page = Start.open(activity, R.id.plans);
		assertTrue(page.contains("Plan 107") && page.contains("3 GB data"));
		// The space in the plan name becomes '+' in the detail link.
		assertTrue(page.contains("<a href=http://app-site.example/mobile/bsnl/prepaid-plans/Plan+107/ > More Detail </a>"));
		assertLinkOpensBrowser("http://app-site.example/mobile/bsnl/prepaid-plans/Plan+107/", "http://app-site.example/mobile/bsnl/prepaid-plans/Plan+107/");
	}

	@Test
	public void offersShowEveryFeedAndLinkOpensBrowser() throws Exception {
		new DBHelper(activity).UpdateFeedList(list(row("a", "1", "b", "Double Data", "c", "Twice the data", "d", "12", "e", "2026")));
		String page = Start.open(activity, R.id.offers);
		assertTrue(page.contains("Twice the data<br/><a href=http://app-site.example/feed/2026/12/Double+Data > Full Version </a>"));
		assertLinkOpensBrowser("/feed/2026/12/Double+Data", "http://app-site.example/feed/2026/12/Double+Data");
	}

	@Test
	public void balanceEnquiryListsCodesAndDialsTheTappedOne() throws Exception {
		// The balance screen is a list, so screen() returns "index: item" lines.
		assertEquals("0: Main Balance (*123#)\n1: Data Balance (*124#)\n2: Own Number (*222#)\n", Start.open(activity, R.id.balance));
		// '#' is encoded as %23 in the tel: URI of the CALL intent.
		assertEquals("started: android.intent.action.CALL tel: *124%23", Start.tap(activity, 1));
		// With activity checks on, the call intent no longer resolves and the screen answers with
		// a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals("toast: No Permission to Call", Start.tap(activity, 0));
	}

	@Test
	public void aboutShowsVersionAndBundledSyncDateOnFirstOpen() throws Exception {
		String page = Start.open(activity, R.id.about);
		assertTrue(page.contains("<h3>BSNL HR STV 1.0</h3><b> Last Synced 01/10/2014 </b>"));
		// Setting the stvs version to 0 changes the sync date shown, so that date follows the
		// stored stvs version.
		new DBHelper(activity).UpdateVersion("stvs", "0");
		assertTrue(Start.open(activity, R.id.about).contains("Last Synced 00/00/0000"));
	}
}
