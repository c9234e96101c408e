package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: sounds go through javax.microedition.media players (here onto the Speaker test device) only with sound on. */
public class SoundTest {
	@Test
	public void playersStartOnlyWithSoundOn() throws Exception {
		Phone.start("");
		Phone.toMenu(); // "Enable sound?" answered yes: the main menu starts its music
		// More than one sound line is opened by the time the menu shows.
		assertTrue(Speaker.clips > 1);
		Phone.until("music", new Phone.Check() { public boolean ok() { return Speaker.starts > 0; } });
		Phone.choose(5);
		Phone.waitPage(10);
		Phone.choose(13); // sound off stops the music
		assertFalse(Settings.soundOn);
		assertTrue(Speaker.stops > 0);
		int started = Speaker.starts;
		Phone.key(Phone.RIGHT_SOFT); // back to the main menu, which plays its music only with sound on
		Phone.waitPage(0);
		Phone.choose(5);
		Phone.waitPage(10);
		// With sound off, the return to the menu started no player.
		assertEquals(started, Speaker.starts);
		Phone.choose(13); // sound on again
		assertTrue(Speaker.starts > started);
	}
}
