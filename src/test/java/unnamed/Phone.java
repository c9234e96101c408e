package unnamed;

import java.io.File;
import java.io.FileWriter;

import com.ixtatec.wcp20103d.WCP20103D;

/** Test helper: runs the MIDlet in MicroEmulator's headless mode in this JVM and presses its keys. */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Starts the game from a JAD made of game.jad plus the extra attribute lines, and waits for the first page. */
	static void start(String extraJadLines) throws Exception {
		File jad = File.createTempFile("wcp", ".jad");
		jad.deleteOnExit();
		StringBuffer sb = new StringBuffer();
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader("src/test/resources/game.jad"));
		for (String l; (l = in.readLine()) != null;) {
			sb.append(l).append('\n');
		}
		in.close();
		FileWriter w = new FileWriter(jad);
		w.write(sb.toString() + extraJadLines);
		w.close();
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
				"--propertiesjad", jad.getPath(),
				"com.ixtatec.wcp20103d.WCP20103D" });
		until("first page", new Check() { public boolean ok() { return page() >= 0; } });
	}

	interface Check {
		boolean ok();
	}

	/** Waits up to 10 s for the check; fails the test with the description otherwise. */
	static void until(String what, Check c) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (c.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + " (page " + page() + ")");
	}

	static void waitPage(final int id) throws InterruptedException {
		until("page " + id, new Check() { public boolean ok() { return page() == id; } });
	}

	/** The menu page (kind 5) deepest in the focused chain, -1 when none. */
	static int page() {
		Widget w = pageWidget();
		return w == null ? -1 : w.id;
	}

	static Widget pageWidget() {
		Widget page = null;
		for (int i = 0; i < Widget.chainLength(); i++) {
			Widget w = Widget.chainAt(i);
			if (w != null && w.kind == 5) {
				page = w;
			}
		}
		return page;
	}

	/** Text of the open page's label with this id (8 = title, -1 = first label). */
	static String text(int id) {
		return ((LabelWidget) pageWidget().findChild(7, id)).getText();
	}

	/** Id of the selected item of the open page's list, -1 when none. */
	static int item() {
		Widget list = pageWidget() == null ? null : pageWidget().findChild(2, -1);
		return list == null || list.focus == null ? -1 : list.focus.id;
	}

	/** Is this item listed on the open page? */
	static boolean shows(int item) {
		return pageWidget().findChild(4, item) != null;
	}

	/** Moves down the open page's list to the item and presses fire on it. */
	static void choose(int item) throws InterruptedException {
		for (int i = 0; i < 30 && item() != item; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** From the first run's splash to the main menu, keeping each first answer (English, sound on). */
	static void toMenu() throws InterruptedException {
		for (int i = 0; i < 20 && page() != 0; i++) {
			key(FIRE);
		}
		waitPage(0);
	}

	/** Presses and releases a MIDP key code ('5', Phone.FIRE ...), leaving the game a few frames for each. */
	static void key(int code) throws InterruptedException {
		ScreenManager screen = WCP20103D.screen; // null once the MIDlet has ended
		screen.keyPressed(code);
		Thread.sleep(150);
		screen.keyReleased(code);
		Thread.sleep(150);
	}

	static void keys(int code, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}
}
