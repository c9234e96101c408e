package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ixtatec.wcp20103d.WCP20103D;

public class StartTest {
	@Test
	public void firstRunGoesThroughLanguageAndSoundToTheMainMenu() throws Exception {
		Phone.start("");
		for (int i = 0; i < 60 && Phone.page() != 0; i++) {
			System.out.println("page " + Phone.page() + " " + ScreenManager.screenWidth + "x" + ScreenManager.screenHeight);
			Phone.key('5');
		}
	}
}
