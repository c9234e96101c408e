package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7: the challenge list, a challenge failed and passed by its rules, the medal kept over a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeTest {
	@BeforeClass
	public static void mainMenu() throws Exception {
		Phone.start("");
		Phone.toMenu();
		Settings.hintsOn = false;
	}

	/** The texts of the open page's shown entry (its visible detail panel), joined with '|'. */
	static String shown() {
		String s = "";
		for (Widget item = Phone.pageWidget().findChild(2, -1).firstChild; item != null; item = item.next) {
			s += item.isVisible() ? labels(item.findChild(11, -1)) : "";
		}
		return s;
	}

	static String labels(Widget panel) {
		StringBuffer sb = new StringBuffer();
		for (Widget w = panel == null ? null : panel.firstChild; w != null; w = w.next) {
			if (w instanceof LabelWidget) {
				sb.append(((LabelWidget) w).getText()).append('|');
			}
		}
		return sb.toString();
	}

	/** Main menu, Challenges, the first character: the page listing challenges (item 29) or arcade (item 30). */
	static void open(int item, int page) throws Exception {
		Phone.choose(41);
		Phone.waitPage(42);
		Phone.key('5');
		Phone.waitPage(28);
		Phone.choose(item);
		Phone.waitPage(page);
	}

	/** The last ball straight into the +x middle pocket (knocked in by the ones before it); reads the messages
	 * (achievements too) until the next aim or a page. */
	static void pot(int[] balls) throws Exception {
		Play.clear(balls);
		Play.put(0, 0.0f, 0.0f);
		for (int k = 0; k < balls.length; k++) {
			Play.put(balls[k], 32.5f + 7.6f * k, 0.0f);
		}
		BaseScreen.setAimHeading(90.0f);
		Phone.key('5');
		Phone.until("power bar", new Phone.Check() { public boolean ok() { return BattleScreen.screenState == 1; } });
		BattleScreen.shotPower = 700;
		Phone.key('5');
		for (int i = 0; i < 300 && (BattleScreen.screenState == 1 || Phone.page() < 0 && !Play.aiming()); i++) {
			if (Play.dialog() || ScreenManager.menuScreen.findChild(6) != null) {
				Phone.key('5');
			}
			Thread.sleep(50);
		}
	}

	static void waitPage(final int page) throws Exception {
		Phone.until("page " + page, new Phone.Check() { public boolean ok() { return Phone.page() == page && !Play.dialog(); } });
	}

	@Test
	public void job7_challengeFailedThenPassedItsMedalKeptOverARestart() throws Exception {
		open(29, 29);
		int n = 0;
		for (Widget w = Phone.pageWidget().findChild(2, -1).firstChild; w != null; w = w.next) {
			n++;
		}
		assertEquals(15, n);
		assertTrue(shown(), shown().startsWith("Warm Up|Best: 0|Bronze medal: 100 points|"));
		Phone.key(Phone.RIGHT);
		Phone.key('5'); // "Straight In" is locked until "Warm Up" is passed
		assertEquals(29, Phone.page());
		Phone.key(Phone.LEFT);

		Phone.key('5');
		Play.toAim(false);
		pot(new int[] { Play.legalBall() });
		Play.toAim(false);
		Settings.hintsOn = Settings.keys[6] = true; // the first-foul hint comes before the foul message
		Play.clear(new int[0]);
		Play.put(0, 0.0f, -50.0f);
		Play.shoot(0.0f, 300); // touches nothing: a foul fails the challenge
		Settings.hintsOn = false;
		Phone.waitPage(32);
		Phone.key('5');
		Phone.waitPage(29);
		assertEquals("a fail does not pass", -1, Counters.getLevel(0, -1));

		Phone.key('5');
		Phone.until("the table again", new Phone.Check() { public boolean ok() { return Phone.page() < 0 && BattleScreen.screenState == 0; } });
		assertFalse("no message left from the last attempt", Play.dialog());
		java.lang.reflect.Field scores = Hud.class.getDeclaredField("scores");
		scores.setAccessible(true);
		assertEquals("the HUD score starts again", 0, ((int[]) scores.get(null))[0]);
		while (Phone.page() < 0) {
			Play.toAim(false);
			pot(new int[] { Play.legalBall() }); // every ball in turn
		}
		waitPage(31);
		Phone.until("the medal", new Phone.Check() { public boolean ok() { return labels(Phone.pageWidget().findChild(11, 7)).length() > 0; } });
		int best = Counters.getValue(0);
		assertTrue(best >= 100);
		assertTrue(labels(Phone.pageWidget().findChild(11, 7)).startsWith("Challenge Complete!|Medal: " + Text.getString(296 + Counters.getLevel(0, -1)) + "|"));
		Phone.key('5');
		waitPage(29);
		assertTrue(shown(), shown().indexOf("|Best: " + best + "|") > 0);

		MenuScreen2.load(); // a restart reads the record
		assertEquals(best, Counters.getValue(0));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(42);
		Phone.key('5');
		Phone.waitPage(28);
		Phone.choose(29);
		waitPage(29);
		assertTrue(shown(), shown().indexOf("|Best: " + best + "|") > 0);
		Phone.key(Phone.RIGHT);
		assertTrue("Straight In open", shown().indexOf("|Bronze medal: 100 points|") > 0);
	}

	@Test
	public void thresholds_challengeScoreAgainstPassAndMedals() {
		int[] t = FormationManager.challengeLimits[2];
		assertEquals(-1, Counters.getLevel(2, t[0] - 1));
		assertEquals(0, Counters.getLevel(2, t[0]));
		assertEquals(1, Counters.getLevel(2, t[1]));
		assertEquals(2, Counters.getLevel(2, t[2]));
		assertEquals("locked until the one before is passed", -2, Counters.getLevel(3, -1));
		Counters.recordChallenge(2, t[1]);
		Counters.recordChallenge(2, t[0]);
		assertEquals("the best is kept", t[1], Counters.getValue(2));
		assertEquals("open, no medal yet", -1, Counters.getLevel(3, -1));
	}
}
