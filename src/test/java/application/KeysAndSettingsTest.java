/*
 * These tests cover the key-mapping window and the Default Settings window: editing, saving,
 * cancelling and input checks, what is written to donotedit.wbc, and what comes back on restart.
 * Every test starts with no saved file. restartProgram() keeps the file but installs a new
 * CounterData, so any value seen after a restart was loaded from the file. The tests read the
 * saved file directly with Util.deserialize as a CounterData.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.model.Context;
import application.model.CounterData;
import application.model.Util;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

class KeysAndSettingsTest extends ProgramTest {

	@Test
	void savedKeysAreCountedAndShown() throws Exception {
		clickOn("#mapKeyStrokes_btn");
		setKey("#other_key", "a");
		clickOn("#saveShortcuts_btn");
		assertFalse(showing("Map Key Shortcuts"));
		assertEquals("a", label("other_shortcut"));
		backToCounter();
		// Once Other is mapped to a, Q counts nothing: A gives Other 1 and the total 1.
		type(KeyCode.A, KeyCode.Q);
		assertEquals("1", count("Other"));
		assertEquals("1", count("total_count"));
		// Saving the shortcuts writes the file at once, as the deserialized key shows.
		assertEquals("a", ((CounterData) Util.deserialize("donotedit.wbc")).getOther_key());
	}

	@Test
	void savedSettingsAreWritten() throws Exception {
		openSettings();
		setSettingsCount("150");
		clickOn("#decimalPlaces_cb").clickOn("2 decimal places: XX.XX%");
		// The right arrow on the focused slider thumb moves the volume, and the saved value is
		// checked as 1.0 within 0.001.
		clickOn("#initNrbc_checkbox").clickOn("#addNoise_checkbox").clickOn("#volume_slider .thumb").type(KeyCode.RIGHT);
		clickOn("#save_btn");
		assertFalse(showing("Default Settings"));
		CounterData saved = (CounterData) Util.deserialize("donotedit.wbc");
		assertEquals(150, saved.getInitialCount());
		assertEquals(2, saved.getDecimalPlaces());
		// NRBC and add-noise were ticked; Megakary and subtract-noise were left as they were.
		assertTrue(saved.doesInitiallyIncludeNRBC());
		assertFalse(saved.doesInitiallyIncludeMegakary());
		assertTrue(saved.isAddNoiseOn());
		assertFalse(saved.isSubNoiseOn());
		assertEquals(1.0, saved.getVolume(), 0.001);
	}

	@Test
	void keysTargetAndInclusionComeBackAtTheNextStart() throws Exception {
		clickOn("#mapKeyStrokes_btn");
		setKey("#toggleAdd_key", "k");
		clickOn("#saveShortcuts_btn");
		openSettings();
		setSettingsCount("120");
		clickOn("#initMegakary_checkbox").clickOn("#save_btn");
		// The CounterData is new after the restart, so the target, the k toggle and the ticked
		// Megakary can only come from the file.
		restartProgram();
		assertEquals("120", count("countGiven"));
		assertEquals("k", label("toggle_shortcut"));
		assertTrue(lookup("#megakary_checkbox").queryAs(CheckBox.class).isSelected());
		assertFalse(lookup("#nrbc_checkbox").queryAs(CheckBox.class).isSelected());
		type(KeyCode.K);
		assertEquals("SUBTRACT", label("addSub_lbl"));
	}

	@Test
	void keysSavedBeforeAnySettingsKeepTheDefaultTarget() throws Exception {
		clickOn("#mapKeyStrokes_btn");
		setKey("#other_key", "a");
		clickOn("#saveShortcuts_btn");
		restartProgram();
		assertEquals("a", label("other_shortcut"));
		// Saving only the keys still leaves the default target of 200 in the file.
		assertEquals("200", count("countGiven"));
	}

	@Test
	void keyUsedTwiceIsRefusedByNameAndNothingSaved() {
		clickOn("#mapKeyStrokes_btn");
		// w is already Promono's key, so Save is refused with a message that names the key; the
		// window stays open, the model keeps q and no file is written.
		setKey("#other_key", "w");
		clickOn("#saveShortcuts_btn");
		assertTrue(showing("Map Key Shortcuts"));
		assertTrue(lookup("#errorMessage").query().isVisible());
		assertEquals("Invalid Entry: The shortcut key 'w' is used more than once.", label("errorMessage"));
		assertEquals("q", Context.getInstance().getCounterData().getOther_key());
		assertFalse(Files.exists(Path.of("donotedit.wbc")));
	}

	@Test
	void emptyOrTwoCharacterKeyIsRefused() {
		clickOn("#mapKeyStrokes_btn");
		// The length check runs as the user types: a two-character key and an empty key both
		// disable Save.
		setKey("#other_key", "ab");
		assertTrue(disabled("#saveShortcuts_btn"));
		setKey("#other_key", "");
		assertTrue(disabled("#saveShortcuts_btn"));
		// A valid edit elsewhere enables Save again; Save itself still finds the empty key.
		setKey("#promonocyte_key", "w");
		clickOn("#saveShortcuts_btn");
		assertTrue(showing("Map Key Shortcuts"));
		// Save repeats the length check itself, so the empty Other key is caught even though the
		// button is enabled.
		assertEquals("Invalid Entry: Each shortcut key should be exactly 1 char long.", label("errorMessage"));
		assertTrue(lookup("#errorMessage").query().isVisible());
		assertFalse(Files.exists(Path.of("donotedit.wbc")));
	}

	@Test
	void cancelDiscardsEditedKeys() {
		clickOn("#mapKeyStrokes_btn");
		setKey("#other_key", "a");
		// Cancel closes the window without changing the shown label, the model or the file.
		clickOn("#cancel_btn");
		assertFalse(showing("Map Key Shortcuts"));
		assertEquals("q", label("other_shortcut"));
		assertEquals("q", Context.getInstance().getCounterData().getOther_key());
		assertFalse(Files.exists(Path.of("donotedit.wbc")));
	}

	@Test
	void invalidInitialCountShowsErrorAndKeepsSettingsOpen() {
		openSettings();
		// The main window also uses the id countGiven, so lookups in the settings window start
		// from its own scene root.
		Label error = from(window("Default Settings").getScene().getRoot()).lookup("#countError_lbl").query();
		assertFalse(error.isVisible());
		// Both a negative count and one with a letter show the error and keep the window open, and
		// the model keeps the default of 200.
		for (String invalid : new String[] { "-5", "12a" }) {
			setSettingsCount(invalid);
			clickOn("#save_btn");
			assertTrue(error.isVisible(), invalid);
			assertTrue(showing("Default Settings"), invalid);
		}
		assertEquals(200, Context.getInstance().getCounterData().getInitialCount());
	}

	private void setKey(String field, String key) {
		retype(lookup(field).query(), key);
	}

	private void openSettings() {
		clickOn("File").clickOn("Default Settings");
	}

	private void setSettingsCount(String value) {
		retype(from(window("Default Settings").getScene().getRoot()).lookup("#countGiven").query(), value);
	}
}
