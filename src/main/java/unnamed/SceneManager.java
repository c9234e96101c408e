/*
 * Holds the renderer and 25 camera layers in static fields and switches the view between them in
 * response to input, game state and shot events. init must run first: it creates the renderer and
 * every layer, each bound to the stage equal to its index, and most methods dereference them
 * without checks. handleEvent routes keys by battle screen state and forwards each key to all
 * layers; renderFrame ticks the layers each frame. After a shot, updateFrame reads the recorded
 * events in ActionList and, through computeBonus, handleLeadSegment and the apply methods,
 * schedules camera cuts on the renderer, with the shared dirty flag recording whether any were
 * scheduled.
 */
package unnamed;

public final class SceneManager
{
	public static Engine renderer;
	/**
	 * Index equals stage: a check of the current stage against 0x0D refers to layers[13].
	 */
	public static Camera[] layers = new Camera[25];
	public static float[] laneOffsets = new float[3];

	/**
	 * Set from the force argument in updateFrame and raised whenever a cut is scheduled; while
	 * false, computeBonus gates its cuts on a random roll.
	 */
	private static boolean dirty = false;

	static
	{
		float[] levels = new float[] {1.0f, 0.7f, 0.5f, 0.2f};
	}

	public static final void init(int width, int height)
	{
		laneOffsets[0] = -52.99414f;
		laneOffsets[1] = 0;
		laneOffsets[2] = 52.99414f;

		Engine.setAction(null);
		renderer = new Engine(width, height);

		for(int i = 0; i < 25; i++)
		{
			layers[i] = new Engine(width, height);
			layers[i].setStage(i);
		}

		// Starts on layer 15, the same layer updateCamera returns to.
		renderer.addLayer(layers[15], 0, 0, 1.0f, 0);
	}

	public static final Engine getRenderer()
	{
		return SceneManager.renderer;
	}

	public static final Camera getLayer(int index)
	{
		return SceneManager.layers[index];
	}

	public static final int getCameraStage()
	{
		return Engine.getCurrentStage();
	}

	private static void drawItemPreview()
	{
		// Nothing to preview unless input is awaited and a ball is selected; selection 0 or other
		// non-positive values use ball 0.
		if (!BattleScreen.waitingInput || BattleScreen.selectedBall == -1)
			return;

		if (BattleScreen.selectedBall > 0) {
			SceneManager.getLayer(16).setTarget(BaseScreen.sprites[BattleScreen.selectedBall].getPathPoint(0), false);
			SceneManager.getLayer(16).orbitToward(BaseScreen.sprites[BattleScreen.selectedBall].getPathDirection(0), 1);
		}
		else {
			SceneManager.getLayer(16).setTarget(BaseScreen.sprites[0].getPathPoint(0), false);
			SceneManager.getLayer(16).orbitToward(BaseScreen.sprites[0].getPathDirection(0), 1);
		}
		SceneManager.getRenderer().addLayer(SceneManager.getLayer(16), 0, -1, 1.0f, 0x30000000);
	}

	public static final void drawBackground() {
		SceneManager.getRenderer().addLayer(SceneManager.getLayer(1), 0, 0, 1.0f, 0x30000000);
	}

	public static final void drawScenery() {
		// Passes 0 when the current stage is 1 and -1 otherwise.
		int durationMs = (SceneManager.getCameraStage() == 0x01) ? 0 : -1;
		SceneManager.getRenderer().addLayer(SceneManager.getLayer(18), 0, durationMs, 1.0f, 0x30000000);
	}

	public static final void drawFloor() {
		int durationMs = (SceneManager.getCameraStage() == 0x01) ? 0 : -1;
		SceneManager.getRenderer().addLayer(SceneManager.getLayer(0), 0, durationMs, 1.0f, 0x30000000);
	}

	public static final void updateCamera()
	{	
		// No-op before init and when layer 15 is already current, so repeated calls do not restack
		// it.
		if (SceneManager.renderer == null || Engine.getCurrentStage() == 0x0F)
			return;

		SceneManager.getLayer(0x0F).addFollowAction(SceneManager.getRenderer(), 10, 30);
		SceneManager.getRenderer().addLayer(SceneManager.getLayer(0x0F), 0, -1, 1.0f, 0x30000000);
	}

	public static final void switchToPocket4CamOnTable()
	{
		// Each of these switches returns early when its layer is already current; the on-table and
		// off-table pocket-4 views share layer 13 and differ only in focus.
		if (Engine.getCurrentStage() == 0x0D)
			return;

		SceneManager.layers[0x0D].addFollowAction(SceneManager.getRenderer(), 5, 0xA);
		SceneManager.layers[0x0D].setFocus(0f, 52.99414f, -3.7109375f);
		SceneManager.renderer.addLayer(SceneManager.layers[0x0D], 0, -1, 1.0f, 0x30000000);
	}

	public static final void switchToPocket1CamOffTable()
	{
		if (Engine.getCurrentStage() == 0x0A)
			return;

		SceneManager.layers[0x0A].addFollowAction(SceneManager.getRenderer(), 5, 0xA);
		SceneManager.layers[0x0A].setFocus(211.97656f, 211.97656f, -25.976562f);
		SceneManager.renderer.addLayer(SceneManager.layers[0x0A], 0, -1, 1.0f, 0x30000000);
	}

	public static final void switchToPocket4CamOffTable() 
	{
		if (Engine.getCurrentStage() == 0x0D)
			return;

		SceneManager.layers[0x0D].addFollowAction(SceneManager.getRenderer(), 5, 0xA);
		SceneManager.layers[0x0D].setFocus(-211.97656f, 174.88066f, -25.976562f);
		SceneManager.renderer.addLayer(SceneManager.layers[0x0D], 0, -1, 1.0f, 0x30000000);
	}

	public static final void switchToPocket0CamOffTable() 
	{
		if (Engine.getCurrentStage() == 0x09)
			return;

		SceneManager.layers[0x09].addFollowAction(SceneManager.getRenderer(), 5, 0xA);
		SceneManager.layers[0x09].setFocus(0, -317.96484f, -35.329426f);
		SceneManager.renderer.addLayer(SceneManager.layers[0x09], 0, -1, 1.0f, 0x30000000);
	}

	public static final void drawEffects() {
		if (SceneManager.renderer == null || Engine.getCurrentStage() == 0x11)
			return;

		SceneManager.renderer.addLayer(SceneManager.layers[0x11], 0, -1, 1.0f, 0x30000000);
	}

	public static final void updateEffects() {
		// Stops at the first null layer, so before init nothing runs; the inner loop relies on
		// dispose removing the found action from its layer, since it repeats until none of kind 7
		// remain.
		for (int i = 0; i < 25 && SceneManager.layers[i] != null; i++) {
			Entity action;
			while ((action = SceneManager.layers[i].findAction(7, 0)) != null)
				action.dispose();
		}
	}

	public static int handleEvent(int key, int count, boolean repeat) {
		int total = 0;

		switch (BattleScreen.screenState) {
			case 0:
			case 5:
				switch (key) {
					case 1:
						if (repeat)
							break;
						// Key 1 toggles: from any stage but 18 it shows scenery (stage 18); from
						// stage 18 it shows the background (stage 1).
						if (SceneManager.getCameraStage() != 0x12) {
							SceneManager.drawScenery();
							break;
						}
						if (SceneManager.getCameraStage() != 0x01) {
							SceneManager.drawBackground();
						}
						break;
				}

				// Every key, handled above or not, is also offered to all layers and their results
				// are OR-ed together.
				for (int i = 0; i < 25; i++) {
					total |= SceneManager.layers[i].handleKey(key, count);
				}
				break;
			case 1:
				switch (key) {
					case 1:
						if (repeat)
							break;
						if (BattleScreen.screenState != 1 || (Hud.isPlaying() != true))
							break;
						// While playing, key 1 toggles between the floor (stage 0) and the
						// background (stage 1).
						if (SceneManager.getCameraStage() != 0x00) {
							SceneManager.drawFloor();
							break;
						}
						if (SceneManager.getCameraStage() != 0x01) {
							SceneManager.drawBackground();
						}
						break;
					case 3:
						if (repeat)
							break;
						if (BattleScreen.screenState != 1 || (Hud.isPlaying() != true))
							break;

						SceneManager.drawItemPreview();
						break;
				}

				for (int i = 0; i < 25; i++) {
					total |= SceneManager.layers[i].handleKey(key, count);
				}
				break;
			case 8:
				if (ScreenManager.debugPage == 0x0F && !repeat && key == 0x13) {
				}
				break;
		}

		return total;
	}

	public static final void renderFrame(int mode)
	{
		float speed;

		// The speed read here is overwritten and never used.
		if (BattleScreen.screenState == 5)
		{
			speed = BaseScreen.sprites[0].getSpeed();
			speed = 0.0f;
		}

		if (SceneManager.renderer.effect != null)
		{
			SceneManager.renderer.effect.start(mode, false);
			SceneManager.renderer.effect.setPaused(false);
		}

		// The frame step is set before the layers tick so every layer sees the same step.
		Engine.setFrameStep(mode);

		for (int i = 0; i < 25; i++)
			SceneManager.layers[i].onTick(mode);

		Engine.updateLayers();
		SceneManager.renderer.endFrame();
	}

	public static final boolean updateFrame(boolean force)
	{
		int leadTime = 0;
		int eventCount = ActionList.countOpen() + ActionList.countClosed();
		int accum = 0;

		SceneManager.dirty = force;

		// A foul schedules nothing, so only a forced call draws; with no events the lead segment
		// is used, otherwise the multi-event path.
		if (!ActionList.isFoul())
		{
			if (eventCount == 0)
			{
				leadTime = SceneManager.handleLeadSegment();
				accum = leadTime;
			}
			else if (eventCount > 0)
			{
				accum += SceneManager.computeBonus(eventCount);
			}
		}

		if (SceneManager.dirty)
		{
			SceneManager.renderer.addLayer(SceneManager.layers[2], accum, 0, 1.0f, 0);

			// Screen state 12 receives layer 2 without the renderer offset.
			if (BattleScreen.screenState != 12)
				SceneManager.renderer.applyOffset(accum);

			Engine.flush();
		}

		return SceneManager.dirty;
	}

	/**
	 * Builds one index array per moving event, filled from its end: the moving event itself in the
	 * last slot, then linked events found by scanning ActionList backward, at most five lookups. A
	 * 0x4000 link ends the walk unless another match follows; a 0x2000 link with a non-zero other
	 * end and origin flags the shot and may switch the search start, else a fallback index is
	 * stored and the walk ends.
	 */
	private static int computeBonus(int eventCount)
	{
		int head = ActionList.findMoving(0);
		int[][] indices = new int[eventCount][];
		boolean flagged = false;

		for (int i = 0; i < eventCount; i++)
		{
			GameEvent slot = ActionList.getSlot(head);

			if (!flagged)
				flagged = slot.isTrickShot();

			int count = slot.getValue(4) + 1;
			indices[i] = new int[count];

			int j = slot.getValue(4);
			if (j >= 0)
				indices[i][j--] = head;

			int k = ActionList.getCount() - 1;
			int origin = slot.getMainValue();
			int start = origin;
			int filled = 0;

			while (k >= 0 && filled < 5)
			{
				int next = ActionList.findNext(k, start, 0);
				k = next - 1;
				filled++;

				if (next == -1)
					continue;

				if (j >= 0)
					indices[i][j--] = next;

				GameEvent child = ActionList.getSlot(next);

				if ((child.flags & 0x4000) != 0)
				{
					if (start != 0)
						flagged = true;

					if (ActionList.findNext(k, start, 0) != -1)
						continue;
				}
				else if ((child.flags & 0x2000) != 0)
				{
					int newStart;

					if ((newStart = ActionList.otherEnd(next, origin)) != 0 && origin != 0)
					{
						flagged = true;

						if (ActionList.findNext(k, start, 0) == -1)
							start = newStart;
						continue;
					}
					else
					{
						int fallback;
						if ((fallback = ActionList.findNext(k, 0, 0)) != -1 && j >= 0)
							indices[i][j] = fallback;
					}
				}
				else
					continue;

				break;
			}

			head = ActionList.findMoving(head + 1);
		}

		int timestamp = 0;

		if (!SceneManager.dirty)
		{
			// Chance of a cut: 0.15, plus 0.35 when flagged, 0.2 per event when several, 0.35 for
			// the mode's key ball potted, 0.2 for a far first event. Two flagged events give 0.15
			// + 0.35 + 0.4 = 0.9; sums of 1 or more always pass.
			float probability = 0.15f;

			if (flagged)
				probability += 0.35f;

			if (eventCount > 1)
				probability += 0.2f * eventCount;

			if (FormationManager.getMode(-1) == 0 && ActionList.hasNinePotted())
			{
				probability += 0.35f;
			}
			else if (FormationManager.getMode(-1) == 1 || FormationManager.getMode(-1) == 2)
			{
				if (ActionList.hasBlackPotted())
					probability += 0.35f;
			}

			int nearest;
			if ((nearest = ActionList.findNextFrom(0, 0, 0)) != -1)
			{
				if (ActionList.getSlot(nearest).getLeft(0) > 105.98828f)
					probability += 0.2f;
			}

			if (probability < MathUtils.nextRandomFloat())
				return 0;
		}

		// Reached only when forced or when the roll passes; either way dirty is set afterwards.
		if (eventCount == 1)
		{
			timestamp += SceneManager.applyPlacement(indices[0], 0);
		}
		else if (eventCount > 1)
		{
			timestamp += SceneManager.applyAll(indices, 0);
		}

		SceneManager.dirty = true;
		return timestamp;
	}

	private static int applyPlacement(int[] indices, int offset)
	{
		// The last entry is the moving event the array was built from.
		GameEvent behind = ActionList.getSlot(indices[indices.length - 1]);
		int total = 0;

		SceneManager.renderer.setDelay(offset);

		// With both option bits set one random number is drawn and discarded, which shifts all
		// later rolls.
		if ((Settings.options & 0x01) != 0 && (Settings.options & 0x02) != 0)
			MathUtils.nextRandomFloat();

		total = SceneManager.applyDistanceEffect(behind, offset);
		SceneManager.dirty = true;
		return total;
	}

	private static final int handleLeadSegment()
	{
		int head = ActionList.findPocketEntryFrom(0);
		int nextSlot = -1;
		GameEvent action = null;
		int total = 0;

		// Walks pocket-entry events until one whose main value has another matching event; that
		// match is what gets scheduled.
		while (head > -1 && (nextSlot = ActionList.findAny((action = ActionList.getSlot(head)).getMainValue())) == -1)
		{
			if ((head = ActionList.findPocketEntryFrom(head + 1)) == -1)
				break;
		}

		if (head != -1 && nextSlot != -1)
		{
			SceneManager.renderer.setDelay(0);
			SceneManager.dirty = true;
			total = SceneManager.applyDistanceEffect(ActionList.getSlot(nextSlot), 0);
		}

		return total;
	}

	private static final int applyAll(int[][] indices, int start)
	{
		int total = start;

		// Each placement starts at the total so far: if the first returns 3000, the second starts
		// at 3000.
		for (int i = 0; i < indices.length; i++)
			total += SceneManager.applyPlacement(indices[i], total);

		return total;
	}

	private static final int applyTurnEffect(GameEvent slot, int durationMs)
	{
		float left = slot.getLeft(0) * 0.00390625f;
		// Only when the event's value, read at 1/256 scale, exceeds the first table parameter;
		// otherwise only the percent is returned.
		if (left > BaseScreen.tableParams[0])
		{
			float savedCueY = (FormationManager.snapshots[0].position.y);
			Vector3 edge = BaseScreen.sprites[0].getPathPoint(slot.getAlternate(0));
			float edgeY = edge.y;

			// When the saved cue y and the path point's y lie on opposite sides of zero, a 70%
			// roll picks layer 10 or 13 aimed at ball 0 and copies it into layer 20; otherwise
			// layer 20 copies layer 0 and turns toward the saved velocity.
			if (MathUtils.nextRandomFloat() < 0.7f && ((savedCueY < 0.0f && edgeY > 0.0f) || (savedCueY > 0.0f && edgeY < 0.0f)))
			{
				float option = MathUtils.nextRandomFloat();
				int layerId = (option > 0.5f) ? 1 : 4;

				SceneManager.getLayer(layerId + 9).setTarget(BaseScreen.sprites[0].position, true);
				SceneManager.getLayer(0x14).copyFrom(SceneManager.getLayer(layerId + 9), true);
			}
			else
			{
				SceneManager.getLayer(0x14).copyFrom(SceneManager.getLayer(0), true);
				SceneManager.getLayer(0x14).orbitToward(FormationManager.snapshots[0].velocity, 1.0f);
			}

			SceneManager.renderer.addLayer(SceneManager.getLayer(0x14), durationMs, 0, 1.0f, 0);
		}

		return slot.getPercent();
	}

	private static final int applyDistanceEffect(GameEvent slot, int durationMs)
	{
		int typeIndex = ActionList.findNextFrom(0, 0, 0x2000);
		int startOffset = durationMs;
		int totalDuration = 0;
		int percent;

		// Without a 0x2000 event the lead-in is the percent less 1000; with one it is the turn
		// effect's percent.
		if (typeIndex == -1)
		{
			percent = (slot.getPercent() - 0x3E8);
			totalDuration += percent;
		}
		else
		{
			totalDuration += SceneManager.applyTurnEffect(ActionList.getSlot(typeIndex), durationMs);
		}

		// Even odds between the layer at secondary value + 3 and the one at + 9, which aims at the
		// ball only after it has travelled more than 51.628906.
		if (MathUtils.nextRandomFloat() < 0.5f)
		{
			SceneManager.renderer.addLayer(SceneManager.layers[slot.getSecondaryValue() + 3], startOffset + totalDuration, 0, 1.0f, 0);
		}
		else
		{
			if (BaseScreen.sprites[slot.getMainValue()].slipTotal > 51.628906f)
				SceneManager.layers[slot.getSecondaryValue() + 9].setTarget(BaseScreen.sprites[slot.getMainValue()].position, true);

			SceneManager.renderer.addLayer(SceneManager.layers[slot.getSecondaryValue() + 9], startOffset + totalDuration, 0, 1.0f, 0);
		}

		// Callers get the percent plus 2000: a percent of 1500 with no turn event gives a 500
		// lead-in and returns 3500.
		return (slot.getPercent() + 2000);
	}
}
