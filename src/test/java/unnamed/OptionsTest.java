package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the options page changes sound, hints, level and language; each change is saved. */
public class OptionsTest {
	@Test
	public void optionsAreSavedAndTheLanguageReloadsTheTexts() throws Exception {
		Phone.start("");
		Phone.toMenu();
		Phone.choose(5);
		Phone.waitPage(10);
		Phone.choose(13); // sound off
		Phone.choose(15); // hints off
		Phone.choose(103); // level 1
		assertEquals("Sound: Off", ((MenuItem) Phone.pageWidget().findChild(4, 13)).view.getText());

		Settings.soundOn = Settings.hintsOn = true; // as after a restart: read back what was saved
		Settings.level = 0;
		MenuScreen2.load();
		assertFalse(Settings.soundOn);
		assertFalse(Settings.hintsOn);
		assertEquals(1, Settings.level);

		Phone.choose(16);
		Phone.waitPage(6);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Français
		Phone.until("French texts", new Phone.Check() {
			public boolean ok() { return Phone.page() == 0 && "Menu principal".equals(Phone.text(8)); }
		});
		Settings.language = -1;
		MenuScreen2.load();
		assertEquals(1, Settings.language);
	}
}
