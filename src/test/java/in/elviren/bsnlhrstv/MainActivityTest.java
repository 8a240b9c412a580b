package in.elviren.bsnlhrstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsStvSearchAndMenuListsEveryScreen() {
		assertTrue(Start.screen(activity).contains("Please Input STV Amount"));
		Menu menu = shadowOf(activity).getOptionsMenu();
		String titles = "";
		for (int i = 0; i < menu.size(); i++) {
			titles += menu.getItem(i).getTitle() + ",";
		}
		assertEquals("STV Search,Prepaid Plans,Offers,Balance Enquiry,Talktime Transfer,About,", titles);
	}

	@Test
	public void talktimeTransferShowsHowTo() throws Exception {
		assertTrue(Start.open(activity, R.id.talktime).contains("BSNL Talktime Transfer Process"));
	}
}
