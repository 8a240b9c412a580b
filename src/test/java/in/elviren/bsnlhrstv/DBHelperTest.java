/*
 * Checks that the STV list for one category holds only that category's rows, sorted by amount as
 * numbers.
 */
package in.elviren.bsnlhrstv;

import static in.elviren.bsnlhrstv.MainActivityTest.list;
import static in.elviren.bsnlhrstv.MainActivityTest.row;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void stvListHoldsTheCategoryOrderedByAmount() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		assertTrue(db.getSTVList("data").contains("Notning Found."));
		// Key a is the amount, f the category and c the text; the amounts are given out of order
		// and one row is voice.
		db.UpdateSTVList(list(
				row("a", "98", "f", "data", "c", "2 GB", "d", "x", "e", "*124#"),
				row("a", "45", "f", "voice", "c", "calls", "d", "x", "e", "*123#"),
				row("a", "9", "f", "data", "c", "100 MB", "d", "x", "e", "*124#"),
				row("a", "19", "f", "data", "c", "200 MB", "d", "x", "e", "*124#")));
		String stvs = db.getSTVList("data");
		// As text, "19" < "9" < "98" would put STV 19 first, so the order 9, 19, 98 proves the
		// amounts compare numerically.
		assertTrue(stvs.indexOf("STV 9 ") < stvs.indexOf("STV 19 ") && stvs.indexOf("STV 19 ") < stvs.indexOf("STV 98 "));
		// indexOf gives -1 when absent, which would still pass the order check above.
		assertTrue(stvs.indexOf("STV 9 ") >= 0);
		assertTrue(!stvs.contains("calls"));
	}
}
