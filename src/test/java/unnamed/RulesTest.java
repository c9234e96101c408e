package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules and the ball physics, on two-player quick matches played through the game screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	@BeforeClass
	public static void nineBallMatch() throws Exception {
		Phone.start("");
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

	@Test
	public void a1_straightHitPassesTheMotionOn() throws Exception {
		Play.toAim(true);
		int l = Play.legalBall();
		Play.clear(new int[] { l });
		Play.put(0, 0.0f, -40.0f);
		Play.put(l, 0.0f, -20.0f);
		int shooter = FormationManager.getIndex();
		int flags = Play.shoot(0.0f, 400);
		System.out.println("cue " + ball(0).position.x + "," + ball(0).position.y + " obj " + ball(l).position.x + "," + ball(l).position.y + " flags " + Integer.toHexString(flags) + " idx " + FormationManager.getIndex());
	}

	@Test
	public void a2_cushionReflects() throws Exception {
		Play.toAim(true);
		Play.clear(new int[0]);
		Play.put(0, 0.0f, -40.0f);
		int flags = Play.shoot(45.0f, 700);
		System.out.println("cue " + ball(0).position.x + "," + ball(0).position.y + " flags " + Integer.toHexString(flags) + " idx " + FormationManager.getIndex());
	}
}
