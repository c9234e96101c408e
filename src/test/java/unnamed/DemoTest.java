package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: with UNITYDEMOMODE: Y the splash says so and goes straight into a quick match instead of the menus. */
public class DemoTest {
	@Test
	public void demoSplashLeadsIntoAMatch() throws Exception {
		Phone.start("UNITYDEMOMODE: Y\n");
		for (int i = 0; i < 10 && Phone.page() != 2; i++) {
			Phone.key(Phone.FIRE); // English, sound on
		}
		assertEquals(Text.getString(-15).trim(), Phone.text(-1));
		Phone.key(Phone.FIRE);
		Phone.waitPage(3);
		Phone.key(Phone.FIRE);
		Phone.until("the match", new Phone.Check() { public boolean ok() { return MenuScreen.gameScreen.focused; } });
		assertEquals(-1, Phone.page());
		assertEquals(1, FormationManager.getMode(-1)); // US 8-ball, as the demo sets it up
	}
}
