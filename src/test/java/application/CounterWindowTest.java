/*
 * These tests drive the counter window by key presses, clicks and dialogs, and read back the cell
 * fields, the total, the target and the add/subtract label. Each one starts from a fresh program
 * with no saved file. Counts are read from text fields by id through count(), and labels through
 * label(). After a dialog closes, backToCounter() hands the keyboard back to the counter window
 * before any further key is typed.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.model.Context;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class CounterWindowTest extends ProgramTest {

	@Test
	void startsWithZeroCountsDefaultTargetKeysAndAddMode() {
		// These ids are the text fields that count() reads; the cell name is the assertion
		// message, so a failure says which cell was wrong.
		for (String cell : new String[] { "Other", "Promono", "Prolymph", "Megakary", "ReactiveLymph", "PlasmaCell", "Baso",
				"Eos", "NRBC", "Blast", "Promyelo", "Myelo", "Metamyelo", "Band", "Seg", "Lymph", "Mono", "total_count" }) {
			assertEquals("0", count(cell), cell);
		}
		// countGiven holds the target count, 200 by default.
		assertEquals("200", count("countGiven"));
		String keys = "";
		for (String cell : new String[] { "other", "promono", "prolymph", "megakary", "reactiveLymph", "plasmaCell", "baso", "eos",
				"nrbc", "blast", "promyelo", "myelo", "metamyelo", "band", "seg", "lymph", "mono", "toggle" }) {
			// The labels are joined in the same order as the cells above, so each letter lines up
			// with its cell: q is Other, o NRBC, r Megakary, b Seg, m Mono, and the last letter,
			// s, is the add/subtract toggle.
			keys += label(cell + "_shortcut");
		}
		assertEquals("qwertyuiopzxcvbnms", keys);
		assertEquals("ADD", label("addSub_lbl"));
	}

	@Test
	void keyCountsCellAndTotal() {
		// Under the default keys Q counts Other and B counts Seg, so the total is 2 + 1 = 3.
		type(KeyCode.Q, KeyCode.Q, KeyCode.B);
		assertEquals("2", count("Other"));
		assertEquals("1", count("Seg"));
		assertEquals("3", count("total_count"));
	}

	@Test
	void toggleKeySubtractsAndFlipsBack() {
		// In subtract mode the cell fields get a tinted style, and one Q takes Other from 2 to 1
		// and the total from 2 to 1.
		type(KeyCode.Q, KeyCode.Q, KeyCode.S);
		assertEquals("SUBTRACT", label("addSub_lbl"));
		assertTrue(lookup("#Other").query().getStyle().contains("#FFE4E1"));
		type(KeyCode.Q);
		assertEquals("1", count("Other"));
		assertEquals("1", count("total_count"));
		type(KeyCode.S);
		assertEquals("ADD", label("addSub_lbl"));
		// Going back to add mode clears the style to an empty string.
		assertEquals("", lookup("#Other").query().getStyle());
	}

	@Test
	void subtractingFromZeroCellChangesNeitherCellNorTotal() {
		// W is Promono, which is still 0: two subtractions leave it at 0, and the total keeps the
		// 1 from Q.
		type(KeyCode.Q, KeyCode.S, KeyCode.W, KeyCode.W);
		assertEquals("0", count("Promono"));
		assertEquals("1", count("total_count"));
	}

	@Test
	void excludedNrbcAndMegakaryCountButTotalOnlyWhenTicked() {
		// O counts NRBC and R counts Megakary; both are unticked by default, so the total stays 0.
		type(KeyCode.O, KeyCode.O, KeyCode.R);
		assertEquals("2", count("NRBC"));
		assertEquals("1", count("Megakary"));
		assertEquals("0", count("total_count"));
		clickOn("#nrbc_checkbox");
		// Ticking adds the cell's current count (0 + 2 = 2, then + 1 = 3). Another R adds 1 to
		// both the cell and the total (4), and unticking NRBC takes its 2 off again (2).
		assertEquals("2", count("total_count"));
		clickOn("#megakary_checkbox");
		assertEquals("3", count("total_count"));
		type(KeyCode.R);
		assertEquals("4", count("total_count"));
		clickOn("#nrbc_checkbox");
		assertEquals("2", count("total_count"));
		// Subtracting an excluded cell stops at 0 and leaves the total alone.
		type(KeyCode.S, KeyCode.O, KeyCode.O, KeyCode.O);
		assertEquals("0", count("NRBC"));
		assertEquals("2", count("total_count"));
	}

	@Test
	void reachingTargetShowsCountComplete() {
		// With a target of 2 the window opens only when the second Q brings the total to 2.
		changeTarget("2");
		type(KeyCode.Q);
		assertFalse(showing("Count Complete"));
		type(KeyCode.Q);
		assertTrue(showing("Count Complete"));
	}

	@Test
	void tickingExcludedCellIntoTheTotalCanReachTarget() {
		changeTarget("2");
		// O goes to NRBC, which is unticked, so the total is only 1; ticking it gives 2, the
		// target, and the window opens with no further key.
		type(KeyCode.O, KeyCode.Q);
		assertFalse(showing("Count Complete"));
		clickOn("#nrbc_checkbox");
		assertEquals("2", count("total_count"));
		assertTrue(showing("Count Complete"));
	}

	private void changeTarget(String target) {
		// The change-count dialog takes the keyboard, so backToCounter() is needed before the next
		// typed key can reach the counter.
		clickOn("#changeCount_btn");
		enterInDialog(target);
		clickOn("Ok");
		backToCounter();
	}

	@Test
	void changeCountAcceptsOnlyAnInteger() {
		clickOn("#changeCount_btn");
		// A space or a thousands comma keeps Ok disabled.
		enterInDialog("1 5");
		assertTrue(disabled("Ok"));
		enterInDialog("1,000");
		assertTrue(disabled("Ok"));
		enterInDialog("150");
		assertFalse(disabled("Ok"));
		clickOn("Ok");
		assertEquals("150", count("countGiven"));
	}

	@Test
	void editCellMovesTotalByTheDifference() {
		// Seg is 2, Other 1 and the total 3; setting Seg to 5 moves the total by +3 to 6. A
		// negative or non-numeric value disables Update.
		type(KeyCode.B, KeyCode.B, KeyCode.Q);
		clickOn("#Seg");
		enterInDialog("-1");
		assertTrue(disabled("Update"));
		enterInDialog("x");
		assertTrue(disabled("Update"));
		enterInDialog("5");
		clickOn("Update");
		assertEquals("5", count("Seg"));
		assertEquals("6", count("total_count"));
	}

	@Test
	void spacesAroundAnEnteredCountAreDropped() {
		// " 3 " is read as 3 and "2 " as 2, so one more B brings Seg and the total to 3, the
		// target.
		changeTarget(" 3 ");
		assertEquals("3", count("countGiven"));
		clickOn("#Seg");
		enterInDialog("2 ");
		clickOn("Update");
		assertEquals("2", count("Seg"));
		assertEquals("2", count("total_count"));
		backToCounter();
		type(KeyCode.B);
		assertEquals("3", count("Seg"));
		assertTrue(showing("Count Complete"));
	}

	@Test
	void editingExcludedCellLeavesTotal() {
		// The total gets 1 from Q; editing the unticked NRBC and Megakary leaves it at 1.
		type(KeyCode.Q);
		clickOn("#NRBC");
		enterInDialog("4");
		clickOn("Update");
		clickOn("#Megakary");
		enterInDialog("3");
		clickOn("Update");
		assertEquals("4", count("NRBC"));
		assertEquals("3", count("Megakary"));
		assertEquals("1", count("total_count"));
	}

	@Test
	void clearAllAfterConfirmingAndCancelKeepsCounts() {
		// Q, O and M count Other, NRBC and Mono, so the total is 2; Clear all also zeroes NRBC,
		// which is not in the total.
		type(KeyCode.Q, KeyCode.O, KeyCode.M);
		clickOn("#clearAll_btn").clickOn("Cancel");
		assertEquals("1", count("Other"));
		assertEquals("2", count("total_count"));
		clickOn("#clearAll_btn").clickOn("Clear all");
		assertEquals("0", count("Other"));
		assertEquals("0", count("NRBC"));
		assertEquals("0", count("Mono"));
		assertEquals("0", count("total_count"));
	}

	@Test
	void aboutCopiesTheAddressAndHasHostServices() {
		clickOn("Help").clickOn("About");
		// Main sets the host services after the FXML load, so they must be present once the window
		// is up.
		assertNotNull(Context.getInstance().getCounterData().getHostServices());
		// Monocle makes no context menu request of a right click: send the one a desktop sends.
		Node link = lookup("contact@wbc-counter.example").query();
		Point2D at = link.localToScreen(5, 5);
		// The event carries local point (5, 5) and the matching screen point, and it is fired
		// inside interact so that it runs on the FX thread.
		interact(() -> link.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 5, 5, at.getX(), at.getY(), false, null)));
		clickOn("copy");
		// The system clipboard is read on the FX application thread; waitForAsyncFx runs the read
		// there and waits up to 2000 ms.
		assertEquals("contact@wbc-counter.example", WaitForAsyncUtils.waitForAsyncFx(2000, () -> Clipboard.getSystemClipboard().getString()));
		clickOn("Ok");
	}

	@Test
	void cancelOnCloseKeepsTheProgramOpen() {
		// The close button and File > Close both ask for confirmation, and Cancel leaves the main
		// window showing.
		clickOn("#close_btn");
		assertTrue(showing("Confirmation Dialog"));
		clickOn("Cancel");
		assertTrue(showing("WBC Counter"));
		clickOn("File").clickOn("Close").clickOn("Cancel");
		assertTrue(showing("WBC Counter"));
	}
}
