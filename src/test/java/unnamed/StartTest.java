package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.ixtatec.wcp20103d.WCP20103D;

/** Job 1: first run of the full game (no demo, no catalogue) from the splash to Exit. */
public class StartTest {
	@Test
	public void firstRunGoesThroughLanguageAndSoundToTheMainMenuAndExitSaves() throws Exception {
		Phone.start("");
		assertEquals(1, Phone.page());
		Phone.waitPage(11); // the splash ends by itself; /langs.utf8 lists en and fr
		assertTrue(WCP20103D.multiLang);
		Phone.key(Phone.DOWN);
		// DOWN from the first entry picks the second, language 1, which the load below expects.
		Phone.key(Phone.FIRE); // Français
		Phone.waitPage(4);
		assertEquals("Activer le son ?", Phone.text(8));
		Phone.key(Phone.FIRE);
		Phone.waitPage(2);
		// Text 110 trimmed is the full game's text.
		assertEquals(Text.getString(110).trim(), Phone.text(-1)); // not the demo text
		Phone.key(Phone.FIRE);
		Phone.waitPage(3);
		Phone.key(Phone.FIRE);
		Phone.waitPage(0);
		assertEquals("Menu principal", Phone.text(8));
		assertTrue(Phone.shows(1));
		assertFalse(Phone.shows(6)); // no UNITYGAMECATALOGURL: no "More games"

		// Deleted before Exit, so the load below can only read what Exit saved.
		RecordStore.deleteRecordStore("WCP20103D");
		Phone.key(Phone.RIGHT_SOFT); // Exit
		// destroyApp is done once screen is null.
		Phone.until("destroyApp", new Phone.Check() { public boolean ok() { return WCP20103D.screen == null; } });
		// Set to -1 so that only a load of the saved record can give 1.
		Settings.language = -1;
		MenuScreen2.load();
		assertEquals(1, Settings.language);
	}
}
