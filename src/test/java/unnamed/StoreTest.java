package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Error paths under jobs 1-3: a short, foreign or missing settings record leaves the defaults; an unknown text id shows itself. */
public class StoreTest {
	@Test
	public void badRecordsGiveDefaultsAndUnknownTextsShowTheirId() throws Exception {
		Phone.start(""); // nothing chosen yet: Settings hold their defaults
		RecordStore rs = RecordStore.openRecordStore("WCP20103D", true);
		rs.setRecord(1, new byte[] { 1, 0, 0 }, 0, 3); // version 1, English, sound off, then nothing
		rs.closeRecordStore();
		MenuScreen2.load();
		assertEquals(0, Settings.language);
		assertFalse(Settings.soundOn);
		// Fields past the three bytes keep their defaults.
		assertTrue(Settings.hintsOn && Settings.keys[11]);
		assertEquals(0, Settings.level);
		assertFalse(Settings.teamChosen || Checker.isAchieved(0) || Checker.isUnlocked(6));
		// After the short record, eof() is true and readInt() gives 0.
		assertTrue(MenuScreen2.eof());
		assertEquals(0, MenuScreen2.readInt());

		rs = RecordStore.openRecordStore("WCP20103D", true);
		rs.setRecord(1, new byte[] { 9, 1, 1 }, 0, 3); // another version's record is not read
		rs.closeRecordStore();
		MenuScreen2.load();
		assertEquals(0, Settings.language);
		// A missing store also leaves the defaults.
		RecordStore.deleteRecordStore("WCP20103D");
		MenuScreen2.load();
		assertTrue(MenuScreen2.eof());
		assertEquals(0, Settings.language);

		// Unknown ids, negative ones included, show as '#' followed by the id.
		assertEquals("#999", Text.getString(999));
		assertEquals("#-99", Text.getString(-99));
	}
}
