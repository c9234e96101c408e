package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 5 and 9: a quick match against the CPU played to its result, two players taking turns, the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
	@BeforeClass
	public static void mainMenu() throws Exception {
		Phone.start("");
		for (int i = 0; i < 40 && Phone.page() != 0; i++) {
			Phone.key('5');
		}
	}

	/** Cue ball, then nothing on the table in its way: a shot that touches no ball (a foul, the turn passes). */
	static void missShot() throws Exception {
		Play.clear(new int[0]);
		Play.put(0, 0.0f, -50.0f);
		Play.shoot(0.0f, 300);
	}

	@Test
	public void job4_quickMatchAgainstTheCpuEndsWithTheResult() throws Exception {
		Play.quickMatch(0, false);
		Play.toAim(true); // the lag, the CPU's break and its shots are played meanwhile
		while (FormationManager.getSlot(1).count == 0) {
			missShot();
			Play.toAim(true);
		}
		assertTrue("the CPU has shot", FormationManager.getSlot(1).count > 0);
		int l = Play.legalBall();
		Play.clear(new int[] { l, 9 });
		Play.put(0, 0.0f, 0.0f);
		Play.put(l, 32.5f, 0.0f);
		if (l != 9) {
			Play.put(9, 40.1f, 0.0f); // the lowest ball knocks the 9 into the +x middle pocket
		}
		Phone.key('5'); // the power gauge
		Settings.hintsOn = Settings.keys[11] = true;
		Phone.key('*'); // the spin pad, with its first-time hint
		Phone.until("spin hint", new Phone.Check() { public boolean ok() { return Play.dialog(); } });
		Phone.key('5');
		Phone.key(Phone.RIGHT);
		assertTrue("the spin pad takes keys after the hint", Joystick.offsetX > 0);
		while (Joystick.offsetX > -256) {
			Phone.key(Phone.LEFT);
		}
		assertEquals(-256, Joystick.offsetX);
		assertEquals("a whole cell of left spin, not two", 8, Joystick.resultX);
		Phone.key(Phone.LEFT_SOFT); // Cancel: no spin, back to the gauge
		assertEquals(0, Joystick.offsetX);
		Play.quitDialog();
		Phone.key(Phone.RIGHT_SOFT); // No
		int power = BattleScreen.shotPower;
		Phone.key(Phone.DOWN);
		assertTrue("the gauge takes keys after the dialog", BattleScreen.shotPower < power);
		int flags = Play.shoot(90.0f, 700);
		assertEquals("9 potted", 0x2000, flags & 0x2800);
		assertTrue(BaseScreen.sprites[9].isFinished());
		assertEquals("frame to the player", 0, ActionList.frameWinner());
		Phone.until("result", new Phone.Check() { public boolean ok() { return Play.dialog(); } });
		assertEquals("match to the player", 0, ActionList.matchWinner());
		Play.toMenu();
	}

	@Test
	public void job5_twoPlayersTakeTurns() throws Exception {
		Play.quickMatch(0, true);
		for (int i = 0; i < 3; i++) {
			Play.toAim(true);
			int shooter = FormationManager.getIndex();
			assertEquals("both players are human", 0, FormationManager.getCurrentController());
			missShot();
			Play.toAim(true);
			assertEquals("turn passed", shooter ^ 1, FormationManager.getIndex());
		}
	}

	@Test
	public void job9_inGameMenuResumesTogglesSoundQuitsAndANewMatchStartsClean() throws Exception {
		Play.toAim(true);
		int l = Play.legalBall();
		Play.clear(new int[] { l });
		Play.put(0, 0.0f, -40.0f);
		Play.put(l, 0.0f, -20.0f);
		Play.shoot(0.0f, 700); // a fair miss: the next player aims without ball in hand
		Play.toAim(true);
		assertEquals(2, BattleScreen.placementMode);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(14);
		Phone.choose(58); // Continue
		Phone.until("back in the game", new Phone.Check() { public boolean ok() { return Play.aiming(); } });
		boolean sound = Settings.soundOn;
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(14);
		Phone.choose(13); // Sound: on/off
		assertEquals(!sound, Settings.soundOn);
		Settings.hintsOn = !Settings.hintsOn; // not saved yet
		boolean hints = Settings.hintsOn;
		Phone.choose(60); // Save
		MenuScreen2.load();
		assertEquals("saved from the pause page", hints, Settings.hintsOn);
		Phone.key(Phone.RIGHT_SOFT); // Back
		Phone.until("back in the game", new Phone.Check() { public boolean ok() { return Play.aiming(); } });
		Play.quit();
		Play.quickMatch(1, false);
		assertNotNull("a new lag", ActionList.currentLag());
		assertEquals(0, FormationManager.getSlot(0).getScore() + FormationManager.getSlot(1).getScore());
		assertEquals("8-ball rules", 1, FormationManager.getMode(-1));
	}
}
