package unnamed;

/** Test helper: plays a quick match with the phone keys and sets up shots on the game's own balls. */
final class Play {
	/**
	 * Z is the same for every ball, so put() keeps all balls at one height whatever x and y it is
	 * given.
	 */
	static final float Z = -3.7109375f; // height of a ball centre on the cloth

	/** From the main menu: Quick Match, rules 0 9-ball / 1 8-ball / 2 blackball, one or two players, characters, VS. */
	static void quickMatch(int rules, boolean twoPlayers) throws Exception {
		Settings.hintsOn = false;
		Phone.waitPage(0);
		Phone.key('5');
		Phone.keys(Phone.DOWN, rules);
		Phone.key('5');
		// One player is the first entry and two players the second, so this presses DOWN 0 or 1
		// times.
		Phone.keys(Phone.DOWN, twoPlayers ? 1 : 0);
		Phone.key('5');
		Phone.key('5');
		if (twoPlayers) {
			Phone.key(Phone.RIGHT); // the first player's character is taken
			Phone.key('5');
		}
		Phone.waitPage(13);
		// Presses '5' at most 20 times, so a page 13 that never closes falls through to the check
		// below instead of looping forever.
		for (int i = 0; i < 20 && Phone.page() == 13; i++) {
			Phone.key('5');
		}
		// The match has begun once no page is open and an action is current.
		Phone.until("the match", new Phone.Check() { public boolean ok() { return Phone.page() < 0 && ActionList.currentOrNull() != null; } });
	}

	static boolean dialog() {
		return MenuScreen.gameScreen.findChild(6) != null;
	}

	/** True when a human is to aim (state 0) with no message or page open. */
	static boolean aiming() {
		return Phone.page() < 0 && !dialog() && BattleScreen.screenState == 0 && FormationManager.getCurrentController() == 0
				&& ActionList.currentShot() != null && !ActionList.currentShot().isDone();
	}

	/** Dismisses messages and option pages, places the cue ball where it lies, lets the CPU play, until a human aims. */
	static void toAim(boolean pastLag) throws Exception {
		// 600 rounds of up to 100 ms each give up after roughly a minute, plus the key presses.
		for (int i = 0; i < 600; i++) {
			// With pastLag a human aim counts only once the lag is over; without it, aiming at the
			// lag returns too.
			if (aiming() && (!pastLag || ActionList.currentLag() == null)) {
				return;
			}
			// && binds tighter than ||, so state 6 counts only with controller 0: a human placing
			// the cue ball, where '5' places it where it lies.
			if (dialog() || Phone.page() >= 0 || BattleScreen.screenState == 6 && FormationManager.getCurrentController() == 0) {
				Phone.key('5');
			} else if (aiming()) {
				// This is reached only with pastLag while the lag is still current: it is shot
				// straight at +y.
				shoot(0.0f, 1266); // the lag
			} else {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("no human turn to aim (state " + BattleScreen.screenState + ", page " + Phone.page() + ")");
	}

	/** Puts ball i on the table at (x, y), at rest. */
	static void put(int i, float x, float y) {
		Racer b = BaseScreen.sprites[i];
		b.setPosition(x, y, Z);
		b.setVelocity(0.0f, 0.0f, 0.0f);
		// clear() and legalBall() treat a ball with no 0xe bits as on the table, so clearing the
		// flags also brings a potted ball back into play.
		b.stateFlags = 0;
	}

	/** Moves every ball on the table but the ones listed to a row along the -x cushion, out of the way. */
	static void clear(int[] keep) {
		float y = -90.0f;
		// Index 0 is the cue ball and is never moved.
		for (int i = 1; i < FormationManager.mode; i++) {
			boolean k = false;
			for (int j = 0; j < keep.length; j++) {
				k |= keep[j] == i;
			}
			if (!k && (BaseScreen.sprites[i].stateFlags & 0xe) == 0) {
				put(i, -47.0f, y);
				// Rows start at y = -90 and step by 9: -90, -81, ... and the 15th ball sits at 36.
				y += 9.0f;
			}
		}
	}

	/** Lowest ball the shooter may hit first. */
	static int legalBall() {
		// Gives -1 when no ball whose bit is set in the rules state is still on the table.
		for (int i = 1; i < 16; i++) {
			if (FormationManager.testBit(i, FormationManager.getState()) && (BaseScreen.sprites[i].stateFlags & 0xe) == 0) {
				return i;
			}
		}
		return -1;
	}

	/** Heading from the cue ball to ball i. */
	static float at(int i) {
		Racer c = BaseScreen.sprites[0], b = BaseScreen.sprites[i];
		// atan2(dx, dy) makes 0 = +y and 90 = +x, as shoot() takes it. A ball at (10, 10) from a
		// cue ball at (0, 0) gives 45.
		return (float) Math.toDegrees(Math.atan2(b.position.x - c.position.x, b.position.y - c.position.y));
	}

	/** The break: full power at the legal ball (the apex of the rack). */
	static int breakOff() throws Exception {
		return shoot(at(legalBall()), 1900);
	}

	static int shots() {
		// shoot() takes a rise in this sum as the shot being over.
		return FormationManager.getSlot(0).count + FormationManager.getSlot(1).count;
	}

	/** Aims at heading degrees (0 = +y, 90 = +x), goes to the power bar, sets the power and fires; returns the flags the
	 * rules gave the shot (0x800 foul, 0x8000 wrong ball first, 0x20000 cue ball potted, 0x80000 turn passes...) once played. */
	static int shoot(float heading, int power) throws Exception {
		GameEvent shot = ActionList.currentShot();
		int before = shots();
		BaseScreen.setAimHeading(heading);
		if (BattleScreen.screenState != 1) {
			Phone.key('5');
		}
		Phone.until("power bar", new Phone.Check() { public boolean ok() { return BattleScreen.screenState == 1 && gaugeReady(); } });
		BattleScreen.shotPower = power;
		BaseScreen.setAimHeading(heading);
		Phone.key('5');
		// Stays 0 when the shot ends before 0x200000 is seen on it.
		int flags = 0;
		// 300 rounds of about 50 ms give up after roughly 15 s.
		for (int i = 0; i < 300; i++) {
			// Flags are read only once bit 0x200000 is set; the last value seen is the one
			// returned.
			if ((shot.flags & 0x200000) != 0) {
				flags = shot.flags;
			} else if (shots() > before || ActionList.currentOrNull() == null || ActionList.currentShot() != shot) {
				return flags;
			}
			if (dialog() || ScreenManager.menuScreen.findChild(6) != null) {
				Phone.key('5'); // the foul message (or an achievement's) holds the shot until it is read
			} else {
				Thread.sleep(50);
			}
		}
		throw new AssertionError("shot not over (state " + BattleScreen.screenState + ")");
	}

	/** Leaves the cue ball and the ball to hit alone, the ball straight before the +x middle pocket, and shoots it in. */
	static int potLegalBall() throws Exception {
		int l = legalBall();
		clear(new int[] { l });
		put(0, 0.0f, 0.0f);
		// With the cue ball at the origin, the ball lies 32.5 along +x, on the heading 90 line.
		put(l, 32.5f, 0.0f);
		shoot(90.0f, 700);
		return l;
	}

	/** The power gauge has the keys: it is focused and nothing on its way is still opening. */
	static boolean gaugeReady() {
		int n = Widget.chainLength();
		for (int i = 0; i < n; i++) {
			if (Widget.chainAt(i) == null || Widget.chainAt(i).isAnimating()) {
				return false;
			}
		}
		// An empty chain is not ready.
		return n > 0 && Widget.chainAt(n - 1) instanceof PowerGauge;
	}

	/** "Yes" on the in-game menu's "Quit the match?": back to the main menu. */
	static void quit() throws Exception {
		// Lag allowed: quitting works from any human aim.
		toAim(false);
		quitDialog();
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitPage(0);
	}

	/** In-game menu (right soft key), "Quit Match": the confirm dialog opens. */
	static void quitDialog() throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitPage(14);
		// Presses UP until item 88 is selected, at most 20 times; '5' is pressed either way.
		for (int i = 0; i < 20 && item() != 88; i++) {
			Phone.key(Phone.UP);
		}
		Phone.key('5');
		Phone.until("quit dialog", new Phone.Check() { public boolean ok() { return dialog(); } });
	}

	/** The selected menu item (kind 4) in the focused chain, -1 when none. */
	static int item() {
		// Searches from the end, so the last kind-4 widget in the chain wins.
		for (int i = Widget.chainLength() - 1; i >= 0; i--) {
			if (Widget.chainAt(i) != null && Widget.chainAt(i).kind == 4) {
				return Widget.chainAt(i).id;
			}
		}
		return -1;
	}

	/** Reads the end-of-match messages until the main menu. */
	static void toMenu() throws Exception {
		for (int i = 0; i < 50 && Phone.page() != 0; i++) {
			if (dialog()) {
				Phone.key('5');
			} else {
				Thread.sleep(100);
			}
		}
		Phone.waitPage(0);
	}
}
