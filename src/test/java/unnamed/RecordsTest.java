/*
 * Checks achievements, saved shots and challenge records, partly through the phone keys and partly
 * by calling the game's classes directly. The tests run in name order and share one game that is
 * started once, so each depends on the one before. job10 earns achievement 8 and five saved shots
 * and ends on the Saved Shots page. rules1 needs that achievement already held, and rules3's first
 * right soft key takes it from that page back to Records.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 10: achievements awarded in play with their message, saved shots replayed from the Records pages, the stored numbers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {
	/**
	 * Achievement index given to Checker.isAchieved and notifyAward; its expected message name is
	 * Text string 208 + 8 = 216.
	 */
	static final int ON_A_ROLL = 8;

	@BeforeClass
	public static void mainMenu() throws Exception {
		Phone.start("");
		Phone.toMenu();
	}

	/** The achievement message on the root, or null. */
	static String achievementShown() {
		// The message is looked for on ScreenManager.menuScreen, which job10 reads during a match
		// and rules1 reads from the menus.
		Widget d = ScreenManager.menuScreen.findChild(6, 5);
		// Expects the message to have a LabelWidget child with id 7, whose text is the heading and
		// the achievement name joined by a newline.
		return d == null ? null : ((LabelWidget) d.findChild(7, -1)).getText();
	}

	static void closeMessage() throws Exception {
		Thread.sleep(1000); // the message opens first
		Phone.key('5');
		// Waits until the message widget is gone, so the next test's null check is not fooled by a
		// message that is still closing.
		Phone.until("message closed", new Phone.Check() { public boolean ok() { return achievementShown() == null; } });
	}

	@Test
	public void job10_fivePotsInARowAwardOnARollAndTheSavedShotReplaysFromRecords() throws Exception {
		Play.quickMatch(0, true);
		Play.toAim(true);
		// With an empty keep list, every object ball still on the table goes to the row at x =
		// -47, so a shot from (0, -50) along +y touches nothing.
		Play.clear(new int[0]);
		Play.put(0, 0.0f, -50.0f);
		Play.shoot(0.0f, 300); // the break touches nothing: ball in hand to the other player
		// Each legal pot keeps the turn, so one player pots five in a row. The achievement must
		// still be unset after pots 1 to 4 and set right after the fifth.
		for (int pot = 1; pot <= 5; pot++) {
			Play.toAim(true);
			int l = Play.potLegalBall();
			assertTrue("ball " + l + " potted", BaseScreen.sprites[l].isFinished());
			assertEquals("no message before the fifth pot", pot == 5, Checker.isAchieved(ON_A_ROLL));
		}
		Phone.until("achievement message", new Phone.Check() { public boolean ok() { return achievementShown() != null; } });
		// With ON_A_ROLL = 8, the expected name is Text.getString(216).
		assertEquals("Achievement unlocked!\n" + Text.getString(208 + ON_A_ROLL), achievementShown());
		closeMessage();
		assertEquals("a saved shot for each pot", 5, Counters.getCount(0));
		Play.quit();

		// Play.quit has already left the game on the main menu, page 0.
		Phone.choose(7); // Records
		Phone.waitPage(44);
		Phone.choose(102); // Saved Shots
		Phone.waitPage(43);
		// Expects the list to show item 104, which pressing 5 then replays.
		assertTrue(Phone.shows(104));
		Phone.key('5');
		// Screen state 12 is seen only while the saved shot plays again.
		Phone.until("replay from the list", new Phone.Check() { public boolean ok() { return BattleScreen.screenState == 12; } });
		Phone.waitPage(43); // back on the list when the shot has been played again
	}

	@Test
	public void rules1_anAchievementIsAwardedOnceAndKept() throws Exception {
		ScreenManager.menuScreen.notifyAward(ON_A_ROLL, 0); // already achieved: no second message
		assertNull(achievementShown());
		// Index 0 has not been earned in job10, so this call does give a message.
		ScreenManager.menuScreen.notifyAward(0, 0);
		assertEquals("Achievement unlocked!\nPerfect Lag", achievementShown());
		closeMessage();
		MenuScreen2.save();
		// Zeroing the in-memory flags before load means the check below can pass only if load
		// restored them from the store.
		Checker.achieved = 0;
		MenuScreen2.load();
		assertTrue(Checker.isAchieved(0) && Checker.isAchieved(ON_A_ROLL) && !Checker.isAchieved(1));
	}

	@Test
	public void rules2_savedShotsKeepTheBestFiveAndReplayTheirBalls() throws Exception {
		Stats shots = new Stats(Stats.SIZE);
		// Seven inserts, 100 to 700, go into a list that keeps five, best first: 700, 600, 500,
		// 400 and 300 stay, while 100 and 200 drop out.
		for (int score = 100; score <= 700; score += 100) {
			shots.insert(score, 1, new byte[8 + 16 * 40]);
		}
		assertEquals(5, shots.count);
		assertEquals(700, shots.scores[0]);
		assertEquals(300, shots.scores[4]);

		Particle[] balls = new Particle[16];
		// Each ball's x is set to its own index, so the round trip can be checked per ball, for
		// example back[15] must come back with x = 15.
		for (int i = 0; i < 16; i++) {
			balls[i] = new Particle(i);
			balls[i].position.x = i;
		}
		shots.save(0, 0x1234, 3, balls);
		Particle[] back = new Particle[16];
		assertEquals("counter", 3, shots.fill(0, back));
		assertEquals("rules state", 0x1234, shots.getSavedState(0));
		assertEquals(15.0f, back[15].position.x, 0.0f);

		int before = Counters.getCount(0);
		MenuScreen2.save();
		// Counters.load and the zeroed count clear what is in memory, so the equal count below
		// must come from the stored record.
		Counters.load(0, false);
		Counters.current.count = 0;
		MenuScreen2.load();
		assertEquals("saved shots survive a restart", before, Counters.getCount(0));
	}

	@Test
	public void rules3_challengeBestsMedalsAndRecordListsShowOnTheRecordsPages() throws Exception {
		Counters.recordChallenge(0, 150);
		// A later 90 does not replace the 150, so the best stays 150.
		Counters.recordChallenge(0, 90);
		Counters.recordChallenge(1, 40);
		assertEquals(150, Counters.getValue(0));
		assertEquals("bronze", 0, Counters.getLevel(0, -1));
		assertEquals("none yet", -1, Counters.getLevel(1, -1));
		assertEquals("locked", -2, Counters.getLevel(2, -1));
		// The right soft key goes back from the Saved Shots page that job10 left open to Records,
		// page 44.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(44);
		Phone.choose(70); // Challenges
		Phone.waitPage(45);
		Phone.key('5'); // Warm Up
		Phone.waitPage(46);
		assertEquals(Text.getString(250), Phone.text(8));
		// The first row gives the rank, a name and the 150 recorded above.
		assertEquals("1 Rivers 150", ((MenuItem) Phone.pageWidget().findChild(2, -1).firstChild).view.getText());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(45);
		Phone.key(Phone.DOWN);
		Phone.key('5'); // Straight In
		Phone.waitPage(46);
		assertEquals(Text.getString(251), Phone.text(8));
	}
}
