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
		int id = -1;
		for (int i = 0; i < Widget.chainLength(); i++) {
			Widget w = Widget.chainAt(i);
			if (w != null && w.kind == 5) {
				id = w.id;
			}
		}
		return id;
	}

	/** Presses and releases a MIDP key code ('5', Phone.FIRE ...), leaving the game a few frames for each. */
	static void key(int code) throws InterruptedException {
		WCP20103D.screen.keyPressed(code);
		Thread.sleep(150);
		WCP20103D.screen.keyReleased(code);
		Thread.sleep(150);
	}

	static void keys(int code, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}
}
