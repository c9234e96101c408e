package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: every help and rules page opens with its whole text on screen; About shows the JAD's name, vendor, version. */
public class HelpTest {
	static void open(int item, int page, int back) throws Exception {
		Phone.choose(item);
		Phone.waitPage(page);
		if (page == 21) { // scoring: a pager, left/right turn its pages
			Phone.key(Phone.RIGHT);
			assertEquals(1, Phone.pageWidget().findChild(2, -1).focus.index);
		} else if (page != 17) {
			LabelWidget text = (LabelWidget) Phone.pageWidget().findChild(7, -1);
			assertTrue("page " + page, text.getTextHeight() > 0 && text.getTextHeight() <= text.height);
		}
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(back);
	}

	@Test
	public void helpPagesOpenAndAboutShowsTheJad() throws Exception {
		Phone.start("");
		Phone.toMenu();
		Phone.choose(8);
		Phone.waitPage(15);
		int[][] helps = { { 22, 19 }, { 18, 16 }, { 20, 18 }, { 23, 21 }, { 25, 23 }, { 21, 20 } };
		for (int i = 0; i < helps.length; i++) {
			open(helps[i][0], helps[i][1], 15);
		}
		Phone.choose(19);
		Phone.waitPage(17);
		open(28, 54, 17);
		open(26, 55, 17);
		open(27, 56, 17);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(15);
		Phone.choose(24);
		Phone.waitPage(22);
		assertTrue(Phone.text(-1).startsWith("WCP20103D\nIxtatec\n1.0.0\n"));
	}
}
