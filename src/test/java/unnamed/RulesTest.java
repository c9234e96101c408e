/*
 * Plays rules scenarios that depend on each other in name order. The a tests share the 9-ball
 * match that nineBallMatch breaks off, and a5 carries on the cue ball placement that a4 leaves
 * open. b1 quits that match to start 8-ball, and c1 reads b2's end-of-match messages before
 * starting blackball. Every setup uses Play.clear and Play.put, so ball positions are exact.
 * Checks are made on the flags Play.shoot returns (tested by masking), on FormationManager's turn
 * index and on BattleScreen's placement mode.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules and the ball physics, on two-player quick matches played through the game screen (9-ball, then 8-ball,
 * then blackball); each test sets the balls up for the player to shoot, then shoots with the phone keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	@BeforeClass
	public static void nineBallMatch() throws Exception {
		Phone.start("");
		// Presses 5 at most 40 times to get through the opening pages to the main menu, page 0.
		for (int i = 0; i < 40 && Phone.page() != 0; i++) {
			Phone.key('5');
		}
		Play.quickMatch(0, true);
		Play.toAim(true);
		Play.breakOff();
	}

	static Racer ball(int i) {
		return BaseScreen.sprites[i];
	}

	static boolean potted(int i) {
		return ball(i).isFinished();
	}

	@Test
	public void a1_straightHitPassesTheMotionOnAndAMissPassesTheTurn() throws Exception {
		Play.toAim(true);
		int l = Play.legalBall();
		Play.clear(new int[] { l });
		Play.put(0, 0.0f, -40.0f);
		Play.put(l, 0.0f, -20.0f);
		// The turn index is 0 or 1, so shooter ^ 1 is the other player.
		int shooter = FormationManager.getIndex();
		int flags = Play.shoot(0.0f, 700);
		// The object ball's centre is at y = -20, so the cue ball is expected about 7.42 short of
		// it, within 0.5.
		assertEquals("cue ball stops where it struck", -27.42f, ball(0).position.y, 0.5f);
		assertEquals(0.0f, ball(0).position.x, 0.5f);
		assertTrue("object ball went on up the line", ball(l).position.y > 0.0f && Math.abs(ball(l).position.x) < 0.5f);
		assertEquals("no foul", 0, flags & 0x800);
		// The object ball runs up the line at x = 0 and nothing is potted, so the turn passes
		// without a foul.
		assertEquals("turn passes", shooter ^ 1, FormationManager.getIndex());
	}

	@Test
	public void a2_cushionReflects() throws Exception {
		Play.toAim(true);
		Play.clear(new int[0]);
		Play.put(0, 0.0f, -40.0f);
		Play.shoot(45.0f, 700); // meets the +x cushion (x = 51.63) at y = 11.63
		float x = ball(0).position.x, y = ball(0).position.y;
		assertTrue("came back off the cushion: " + x, x < 40.0f);
		// After it meets the cushion at (51.63, 11.63), the mirrored path has y - 11.63 = 51.63 -
		// x. For example, x = 30 should give y of about 33.26, within 2.
		assertEquals("on the mirrored line", 51.63f - x, y - 11.63f, 2.0f);
	}

	@Test
	public void a3_legalPotGoesDownAndKeepsTheTurn() throws Exception {
		Play.toAim(true);
		int l = Play.legalBall();
		Play.clear(new int[] { l });
		Play.put(0, 0.0f, 0.0f);
		Play.put(l, 40.0f, 0.0f); // in front of the +x middle pocket
		int shooter = FormationManager.getIndex();
		int flags = Play.shoot(90.0f, 700);
		assertTrue("potted", potted(l));
		// 0x80800 is foul 0x800 together with turn-passes 0x80000, and both must be clear.
		assertEquals(0, flags & 0x80800);
		assertEquals("same player again", shooter, FormationManager.getIndex());
	}

	@Test
	public void a4_cueBallPottedIsAFoulWithBallInHand() throws Exception {
		Play.toAim(true);
		Play.clear(new int[0]);
		// With every object ball cleared away, the cue ball goes straight into the +x middle
		// pocket.
		Play.put(0, 20.0f, 0.0f);
		int shooter = FormationManager.getIndex();
		int flags = Play.shoot(90.0f, 700);
		// 0x20800 is cue-ball-potted 0x20000 together with foul 0x800.
		assertEquals("foul, cue ball potted", 0x20800, flags & 0x20800);
		assertEquals(shooter ^ 1, FormationManager.getIndex());
		assertEquals("ball in hand anywhere", 1, BattleScreen.placementMode);
		// Waiting for placement state 6 leaves a5 starting there.
		Phone.until("cue ball placement", new Phone.Check() { public boolean ok() { return BattleScreen.screenState == 6 && !Play.dialog(); } });
	}

	@Test
	public void a5_ballInHandOnAnotherBallIsRefused() throws Exception {
		// This state comes from a4, because no Play.toAim call comes first.
		assertEquals(6, BattleScreen.screenState);
		int l = Play.legalBall();
		// The cue ball is set only 3 units from the legal ball's centre, on top of it, so pressing
		// 5 must be refused.
		Play.put(0, ball(l).position.x + 3.0f, ball(l).position.y);
		Phone.key('5');
		assertEquals("still placing", 6, BattleScreen.screenState);
		// a4 moved every object ball to x = -47, so (0, -60) is free.
		Play.put(0, 0.0f, -60.0f);
		Phone.key('5');
		assertEquals("placed, aiming", 0, BattleScreen.screenState);
	}

	@Test
	public void a6_wrongBallFirstIsAFoul() throws Exception {
		Play.toAim(true);
		int l = Play.legalBall();
		// Play.put resets stateFlags, so ball w is put back at the chosen spot even if it had been
		// potted.
		int w = l + 1;
		Play.clear(new int[] { l, w });
		Play.put(0, 0.0f, -40.0f);
		Play.put(w, 0.0f, -20.0f);
		Play.put(l, 30.0f, 30.0f);
		int shooter = FormationManager.getIndex();
		int flags = Play.shoot(0.0f, 500);
		// 0x8800 is wrong-ball-first 0x8000 together with foul 0x800.
		assertEquals("foul, wrong ball first", 0x8800, flags & 0x8800);
		assertEquals(shooter ^ 1, FormationManager.getIndex());
		assertEquals(1, BattleScreen.placementMode);
	}

	@Test
	public void b1_firstLegalPotAfterTheBreakGivesTheGroup() throws Exception {
		Play.quit();
		Play.quickMatch(1, true);
		Play.toAim(true);
		Play.shoot(180.0f, 300); // a break that hits nothing: the incoming player gets the options (play on, re-rack...)
		Phone.waitPage(26);
		Phone.key('5');
		Phone.until("play on", new Phone.Check() { public boolean ok() { return Play.aiming(); } });
		assertTrue("table open", FormationManager.isTableOpen(FormationManager.getState()));
		// Finds the lowest-numbered ball that is not potted.
		int s = 1;
		while (potted(s)) {
			s++;
		}
		Play.clear(new int[] { s });
		Play.put(0, 0.0f, 0.0f);
		Play.put(s, 40.0f, 0.0f);
		int shooter = FormationManager.getIndex();
		Play.shoot(90.0f, 700);
		assertTrue(potted(s));
		assertEquals(shooter, FormationManager.getIndex());
		assertTrue("solids for the shooter", FormationManager.isLowGroup(-1));
	}

	@Test
	public void b2_blackPottedEarlyLosesTheFrame() throws Exception {
		Play.toAim(true);
		Play.clear(new int[] { 8 });
		Play.put(0, 0.0f, 0.0f);
		Play.put(8, 40.0f, 0.0f);
		int shooter = FormationManager.getIndex();
		Play.shoot(90.0f, 700);
		assertTrue(potted(8));
		assertEquals("frame to the opponent", shooter ^ 1, ActionList.frameWinner());
		Phone.until("match over", new Phone.Check() { public boolean ok() { return Play.dialog(); } });
		// In this match the lost frame also decides the match.
		assertEquals("match to the opponent", shooter ^ 1, ActionList.matchWinner());
	}

	@Test
	public void c1_blackballFoulGivesAFreeBall() throws Exception {
		// Reads the messages b2 leaves open at the end of its match.
		Play.toMenu();
		Play.quickMatch(2, true);
		Play.toAim(true);
		Play.breakOff();
		Play.toAim(true);
		Play.clear(new int[0]);
		Play.put(0, 0.0f, -50.0f);
		int shooter = FormationManager.getIndex();
		int flags = Play.shoot(0.0f, 300); // hits nothing
		assertEquals(0x800, flags & 0x800);
		assertTrue("free ball", FormationManager.isFreeBall(-1));
		Phone.waitPage(58);
		Phone.key('5'); // play on
		Phone.until("opponent aims", new Phone.Check() { public boolean ok() { return Play.aiming(); } });
		assertEquals(shooter ^ 1, FormationManager.getIndex());
		// Placement mode 2 here, against 1 after the fouls in a4 and a6, shows that the blackball
		// foul gave no ball in hand.
		assertEquals("no ball in hand", 2, BattleScreen.placementMode);
	}
}
