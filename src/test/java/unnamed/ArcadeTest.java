package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 8: arcade (time attack) reached from the challenges, played against its 60 s clock, its best score kept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArcadeTest {
	@BeforeClass
	public static void mainMenu() throws Exception {
		Phone.start("");
		Phone.toMenu();
		Settings.hintsOn = false;
		for (int i = 0; i < 5; i++) {
			Counters.recordChallenge(i, FormationManager.challengeLimits[i][0]); // five challenges passed: 9-ball arcade opens
		}
	}

	/** Milliseconds left on the arcade clock (the HUD shows them in seconds). */
	static int clock() throws Exception {
		java.lang.reflect.Field f = Hud.class.getDeclaredField("timeLeft");
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Pots the last ball (a combination when the others come before it); the clock's gain meanwhile. */
	static int pot(int[] balls) throws Exception {
		Play.toAim(false);
		int before = clock();
		ChallengeTest.pot(balls);
		return clock() - before;
	}

	@Test
	public void job8_arcadeOpensFromTheChallengesItsScoreIsKept() throws Exception {
		ChallengeTest.open(30, 30);
		assertTrue(ChallengeTest.shown(), ChallengeTest.shown().startsWith("9-Ball||Best: 0|Bronze medal: 2000 points|"));
		Phone.key(Phone.RIGHT);
		assertEquals("8-Ball||Pass Follow Through in the challenges to unlock.|", ChallengeTest.shown());
		Phone.key(Phone.LEFT);
		Phone.key('5');
		Play.toAim(false);
		assertEquals(3, FormationManager.getSpeed(-1));
		assertTrue("a minute to play", clock() > 55000);
		int gain = pot(new int[] { Play.legalBall() });
		int score = FormationManager.getCurrent().score;
		assertTrue(score > 0);
		Play.toAim(false);
		Play.clear(new int[0]);
		Play.put(0, 0.0f, -50.0f);
		Play.shoot(0.0f, 300); // touches nothing: a foul ends the game
		ChallengeTest.waitPage(32);
		Phone.until("the score", new Phone.Check() { public boolean ok() { return ChallengeTest.labels(Phone.pageWidget().findChild(11, 8)).length() > 0; } });
		assertTrue(ChallengeTest.labels(Phone.pageWidget().findChild(11, 8)).startsWith("Score: " + score + "|"));
		Phone.key('5');
		ChallengeTest.waitPage(30);
		assertEquals(score, Counters.getCurrentValue());
		assertTrue(ChallengeTest.shown(), ChallengeTest.shown().startsWith("9-Ball||Best: " + score + "|"));
		assertGain(3, gain);
	}

	/** The clock stops while a shot runs, and runs meanwhile until the shot is taken: up to about a second less. */
	static void assertGain(int seconds, int ms) {
		assertTrue(seconds + " s expected, " + ms + " ms gained", ms <= seconds * 1000 && ms > seconds * 1000 - 1500);
	}

	@Test
	public void pots_addThreeSecondsATrickPotThirteenANewRackTwenty() throws Exception {
		Phone.key('5'); // 9-ball arcade again
		assertGain(3, pot(new int[] { Play.legalBall() }));
		int l = Play.legalBall();
		assertGain(13, pot(new int[] { l, l + 1 })); // a combination
		assertGain(13 + 20, pot(new int[] { Play.legalBall(), 9 })); // the 9 ends the rack
		for (int i = 1; i <= 9; i++) {
			assertFalse("racked again", BaseScreen.sprites[i].isFinished());
		}
	}
}
