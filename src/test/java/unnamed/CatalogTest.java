package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.ixtatec.wcp20103d.WCP20103D;

/** Job 11: with UNITYGAMECATALOGURL the main menu offers "More games", which hands the address to the phone. */
public class CatalogTest {
	static String shown;

	@Test
	public void moreGamesCallsPlatformRequestWithTheAddress() throws Exception {
		Message.addListener(new MessageListener() { // MicroEmulator reports platformRequest as a message
			public void showMessage(int level, String title, String text, Throwable t) { shown = text; }
		});
		Phone.start("UNITYGAMECATALOGURL: http://example.com/games\n");
		Phone.toMenu();
		Phone.choose(6);
		Phone.until("platformRequest", new Phone.Check() { public boolean ok() { return shown != null; } });
		assertTrue(shown, shown.endsWith(" http://example.com/games"));
		Phone.until("the game again", new Phone.Check() { public boolean ok() { return WCP20103D.appState == WCP20103D.APP_RUNNING; } });
		Phone.key(Phone.UP);
		assertEquals(0, Phone.page());
		assertEquals(8, Phone.item());
	}
}
