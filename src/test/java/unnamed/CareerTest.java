package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 6: a career ladder played to its final, resumed after a restart, won (boss and achievement) or lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
	static final int RESOLVE_P1 = 82, RESOLVE_P2 = 83; // the game's own debug items (in-game menu, "Debug")

	@BeforeClass
	public static void mainMenu() throws Exception {
		Phone.start("");
		Phone.toMenu();
		Settings.extraMenu = true; // shows "Debug" in the in-game menu
		Settings.hintsOn = false;
	}

	/** In-game menu, Debug, then the item: ends the match's frames for a player at once. */
	static void debug(int item) throws Exception {
		Play.toAim(true);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(14);
		Phone.choose(78);
		Phone.waitPage(33);
		Phone.choose(item);
		((Layout) ScreenManager.menuScreen.findChild(10, 3)).reset(); // a player never leaves the pause menu on this page
	}

	/** Reads the messages until the page opens. */
	static void readTo(int page) throws Exception {
		for (int i = 0; i < 100 && Phone.page() != page; i++) {
			if (Play.dialog() || ScreenManager.menuScreen.findChild(6) != null) {
				Phone.key('5');
			} else {
				Thread.sleep(100);
			}
		}
		Phone.waitPage(page);
	}

	/** Career, level 0 (Amateur), 9-ball, the first character: the VS page of the first round. */
	static void newCareer() throws Exception {
		Phone.choose(3);
		Phone.waitPage(38);
		Phone.choose(99);
		Phone.waitPage(8);
		Phone.choose(39);
		Phone.waitPage(39);
		Phone.key('5');
		Phone.waitPage(13);
	}

	@Test
	public void job6_ladderToTheFinalResumedAfterARestartAndWon() throws Exception {
		newCareer();
		assertEquals("Semi-Final", Phone.text(8));
		Phone.key('5');
		debug(RESOLVE_P1);
		readTo(24); // next opponent: the page turns from the last round to the next
		Phone.until("the final's title", new Phone.Check() { public boolean ok() { return Phone.text(8).equals("Final"); } });
		assertEquals(6, BallSequence.getCurrent());
		Phone.key('5');
		Play.toAim(true);
		assertEquals("best of 5 in the final", 5, FormationManager.matchFrames);
		int[] scores = { FormationManager.getSlot(0).score, FormationManager.getSlot(1).score };
		Play.quit();

		BallSequence.setup(2); // what a restart forgets
		Executor.clear();
		MenuScreen2.load();
		assertEquals(3, BallSequence.getIndex());
		Phone.choose(3);
		Phone.waitPage(52);
		Phone.choose(9); // Resume Career
		Phone.waitPage(13);
		assertEquals("Final", Phone.text(8));
		Phone.key('5');
		Play.toAim(false);
		assertEquals(6, FormationManager.getSlotType(1));
		assertEquals(scores[0], FormationManager.getSlot(0).score);
		assertEquals(scores[1], FormationManager.getSlot(1).score);

		debug(RESOLVE_P1);
		readTo(0);
		assertTrue("boss unlocked", Checker.isUnlocked(6));
		assertTrue("Amateur Champion", Checker.isAchieved(14));
		assertFalse("career over", Settings.teamChosen);
		Phone.choose(3);
		Phone.waitPage(38);
		int levels = 0;
		for (Widget w = Phone.pageWidget().findChild(2, -1).firstChild; w != null; w = w.next) {
			levels++;
		}
		assertEquals("Semi-Pro offered", 2, levels);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(0);
	}

	@Test
	public void job6b_aLostMatchEndsTheCareer() throws Exception {
		newCareer();
		Phone.key('5');
		Play.toAim(true);
		FormationManager.getCurrent().streak = 9; // nine pots in a row so far
		int l = Play.potLegalBall();
		assertTrue(BaseScreen.sprites[l].isFinished());
		assertFalse("Unstoppable takes fifteen pots in a row, not ten", Checker.isAchieved(9));
		assertTrue(Checker.isAchieved(RecordsTest.ON_A_ROLL));
		debug(RESOLVE_P2);
		readTo(0);
		assertFalse(Settings.teamChosen);
		assertEquals(0, BallSequence.getIndex());
		Phone.choose(3);
		Phone.waitPage(38); // no "Resume Career" page
	}

	@Test
	public void ladder_opponentsSkipThePlayerEndWithTheBossAndAdvance() throws Exception {
		FormationManager.setSlotType(0, 2);
		BallSequence.setup(1); // Semi-Pro: quarter-final, semi-final, final
		assertEquals(1, BallSequence.getIndex());
		int[] seen = new int[3];
		for (int r = 0; r < 3; r++) {
			seen[r] = BallSequence.getCurrent();
			if (r < 2) {
				BallSequence.advance();
			}
		}
		assertTrue(seen[0] != seen[1] && seen[0] != 2 && seen[1] != 2 && seen[0] < 6 && seen[1] < 6);
		assertEquals("the Semi-Pro boss", 7, seen[2]);
		assertEquals(3, BallSequence.getIndex());
		BallSequence.setup(3); // Master: the four bosses
		int[] bosses = new int[4];
		for (int r = 0; r < 4; r++) {
			bosses[r] = BallSequence.getCurrent();
			if (r < 3) {
				BallSequence.advance();
			}
		}
		assertArrayEquals(new int[] { 6, 7, 8, 9 }, bosses);
	}

	@Test
	public void save_executorRecordReadBackByMenuScreen2() throws Exception {
		Racer[] balls = BaseScreen.sprites;
		FormationManager.setCount(2);
		Play.put(5, 12.5f, -30.25f);
		balls[7].stateFlags = 2; // potted
		FormationManager.getSlot(0).score = 1350;
		FormationManager.getSlot(1).setFramesWon(2);
		Executor.save(balls, 1, 2, 0, 1, null, 0x5000402);
		Executor.clear();
		MenuScreen2.load();
		assertEquals(1, Executor.player);
		assertEquals(0x5000402, Executor.matchState);
		assertEquals(1, Executor.placementMode);
		assertEquals(0x8000000, Executor.flags);
		assertEquals(1350, Executor.scores[0]);
		assertEquals(2, Executor.framesWon[1]);
		assertEquals(3200, Executor.posX[5]);
		assertEquals(-7744, Executor.posY[5]);
		assertFalse(Executor.hidden[5]);
		assertTrue(Executor.hidden[7]);
	}
}
