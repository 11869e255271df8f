/*
 * These tests check the percentages window built from the typed counts: the header text, the rows
 * of the list view, decimal places, per-cell counts, the locale's decimal separator, excluded
 * cells, the M:E ratio row and printing. Rows sit at fixed positions: 0 Eos, 4 Seg, 10 NRBC, 13
 * Megakary, 16 Other, 17 Total*, 18 M:E ratio. Printing is checked against a mocked PrinterJob, so
 * no printer is needed.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.Locale;

import javafx.print.JobSettings;
import javafx.print.PageLayout;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.testfx.util.WaitForAsyncUtils;

class PercentagesTest extends ProgramTest {

	@Test
	void rowsAndHeaderFromTheCountsTyped() {
		// Megakary is ticked first so that R counts into the total: 4 cells, giving Other 2/4 =
		// 50%, and Seg and Megakary 25% each.
		clickOn("#megakary_checkbox");
		type(KeyCode.Q, KeyCode.Q, KeyCode.B, KeyCode.R);
		clickOn("#generatePercentages_btn");
		assertEquals("# cells counted: 4\nCell count of 200 cells is INCOMPLETE.", lookup("#header_ta").queryAs(TextArea.class).getText());
		List<String> rows = rows();
		assertEquals(19, rows.size());
		assertEquals("Eos:  \t\t\t0%\t\t", rows.get(0));
		assertEquals("Seg:  \t\t\t25%\t\t", rows.get(4));
		assertEquals("Megakary: \t\t25%\t\t", rows.get(13));
		assertEquals("Other: \t\t\t50%\t\t", rows.get(16));
		assertEquals("Total*:\t\t\t100%", rows.get(17));
		clickOn("#return_btn");
		assertTrue(showing("WBC Counter"));
	}

	@Test
	void bothPrintButtonsPrintTheReportPage() throws Exception {
		type(KeyCode.Q, KeyCode.B, KeyCode.B, KeyCode.B);
		clickOn("#generatePercentages_btn");
		// The mocks are chained so that the code can read the page layout; the printable width of
		// 468 is later checked as each page's preferred width.
		PrinterJob job = mock(PrinterJob.class);
		JobSettings settings = mock(JobSettings.class);
		PageLayout layout = mock(PageLayout.class);
		when(job.getJobSettings()).thenReturn(settings);
		when(settings.getPageLayout()).thenReturn(layout);
		when(layout.getPrintableWidth()).thenReturn(468.0);
		when(layout.getPrintableHeight()).thenReturn(648.0);
		when(job.showPrintDialog(any())).thenReturn(true);
		when(job.printPage(any())).thenReturn(true);
		// No printer here: the default printer's job is the mock, on the thread that prints.
		MockedStatic<PrinterJob> printer = WaitForAsyncUtils.asyncFx(() -> {
			MockedStatic<PrinterJob> stub = mockStatic(PrinterJob.class);
			stub.when(PrinterJob::createPrinterJob).thenReturn(job);
			return stub;
		}).get();
		try {
			clickOn("#print_btn");
			enterInDialog("Patient 7");
			// The lookup is confined to the dialog pane, so the click lands on the dialog's Print
			// button.
			clickOn(lookup(".dialog-pane").lookup("Print").queryButton());
			clickOn("#printerSettings_btn");
			enterInDialog("Patient 7");
			clickOn("Continue to Print Options");
		} finally {
			WaitForAsyncUtils.asyncFx(printer::close).get();
		}
		ArgumentCaptor<Node> pages = ArgumentCaptor.forClass(Node.class);
		// Both paths print a page, name the job from the identifier and end the job. Only one path
		// shows the print dialog, with the percentages window as its owner.
		verify(job, times(2)).printPage(pages.capture());
		verify(job).showPrintDialog(window("Cell Count Percentages"));
		verify(settings, times(2)).setJobName("WBC Count Report - Patient 7");
		verify(job, times(2)).endJob();
		for (Node page : pages.getAllValues()) {
			// The printed page is a list: four header lines (identifier, count, completeness,
			// blank) followed by the 19 rows, so Seg moves to index 8 (3 of 4 cells = 75%) and
			// there are 23 lines in all.
			List<String> lines = ((ListView<?>) page).getItems().stream().map(String::valueOf).toList();
			assertEquals(List.of("Identifier: Patient 7", "# of cells counted: 4", "Cell count of 200 cells is INCOMPLETE.", ""),
					lines.subList(0, 4));
			assertEquals("Eos:  \t\t\t0%\t\t", lines.get(4));
			assertEquals("Seg:  \t\t\t75%\t\t", lines.get(8));
			assertEquals(23, lines.size());
			assertEquals(468.0, ((ListView<?>) page).getPrefWidth());
		}
	}

	@Test
	void zeroTotalGivesZeroRowsAbsentCellsAndNoRatio() {
		// With no counts every row reads 0%, unticked cells with a count of 0 read ABSENT, and the
		// ratio reads n/a.
		clickOn("#generatePercentages_btn");
		List<String> rows = rows();
		assertEquals("Seg:  \t\t\t0%\t\t", rows.get(4));
		assertEquals("NRBC: \t\t\tABSENT (not included in total count)", rows.get(10));
		assertEquals("Megakary: \t\tABSENT (not included in total count)", rows.get(13));
		assertEquals("Total*:\t\t\t0%", rows.get(17));
		assertEquals("M:E Ratio:\t\tn/a", rows.get(18));
	}

	@Test
	void decimalPlacesAndCellCountsChangeTheRows() {
		// Other 2 and Seg 1 give a total of 3, so Seg is 1/3 = 33.33% at two decimal places.
		type(KeyCode.Q, KeyCode.Q, KeyCode.B);
		clickOn("#generatePercentages_btn");
		clickOn("#decimalPlaces_cb").clickOn("2 decimal places: XX.XX%");
		assertEquals("Seg:  \t\t\t33.33%\t\t", rows().get(4));
		assertEquals("Total*:\t\t\t100.00%", rows().get(17));
		// Ticking the per-cell option appends each cell's count, as in "  1 cells".
		clickOn("#includeNcells_checkbox");
		assertEquals("Seg:  \t\t\t33.33%\t\t  1 cells", rows().get(4));
		assertEquals("Other: \t\t\t66.67%\t\t  2 cells", rows().get(16));
		Locale locale = Locale.getDefault(Locale.Category.FORMAT);
		// The German format locale uses a comma as the decimal separator (33,3%); the old locale
		// is restored in finally so that later tests are not affected.
		Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
		try {
			clickOn("#decimalPlaces_cb").clickOn("1 decimal place: XX.X%");
			assertEquals("Seg:  \t\t\t33,3%\t\t  1 cells", rows().get(4));
			assertEquals("Total*:\t\t\t100,0%", rows().get(17));
		} finally {
			Locale.setDefault(Locale.Category.FORMAT, locale);
		}
	}

	@Test
	void excludedNrbcReadsPresentAndGivesTheRatio() {
		// A counted but unticked NRBC reads PRESENT and stays out of the total, which is Seg 2 +
		// Other 1 = 100%, and the ratio row still shows a value, 2.00.
		type(KeyCode.O, KeyCode.B, KeyCode.B, KeyCode.Q);
		clickOn("#generatePercentages_btn");
		List<String> rows = rows();
		assertEquals("NRBC: \t\t\tPRESENT (not included in total count)", rows.get(10));
		assertEquals("Total*:\t\t\t100%", rows.get(17));
		assertEquals("M:E Ratio:\t\t2.00", rows.get(18));
	}

	private List<String> rows() {
		// List.copyOf takes an unmodifiable snapshot of the items as they are at this moment.
		return List.copyOf(lookup("#percentages_lv").<ListView<String>>query().getItems());
	}
}
