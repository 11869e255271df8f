package application.controllers;

import application.model.Context;
import application.model.CounterData;

import java.util.Optional;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.print.PageLayout;
import javafx.print.PrinterJob;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Controller for the percentages UI. This controller is responsible for
 * displaying and printing the percentages of the current count.
 *
 */
public class PercentagesController {

	@FXML
	private TextArea header_ta;
	@FXML
	private ListView<String> percentages_lv;
	@FXML
	private ChoiceBox<String> decimalPlaces_cb;
	private ObservableList<String> decimalOptions;
	@FXML
	private CheckBox includeNcells_checkbox;
	@FXML
	private Button return_btn, print_btn, printerSettings_btn;
	private double totalPercentage;

	/**
	 * Initializes the percentages UI with default values.
	 */
	public void initialize() {
		// The listener is attached before the choice box gets its value and items, so later
		// selection changes rebuild the list. The list is still built explicitly below.
		setChoiceBoxListener();
		initializeDecimalChoiceBox();
		// Clicks pass through the header, so it cannot be focused or selected with the mouse.
		header_ta.setMouseTransparent(true);
		header_ta.setText(getHeaderListView());
		percentages_lv.setItems(getPopulatedList());
		// Deferred because a focus request only takes effect once the window is showing.
		Platform.runLater(() -> print_btn.requestFocus());
	}

	/**
	 * Initializes the choicebox for selecting the desired number of decimal places
	 * to display.
	 */
	private void initializeDecimalChoiceBox() {
		decimalOptions = FXCollections.observableArrayList("0 decimal places - XX%", "1 decimal place: XX.X%",
				"2 decimal places: XX.XX%", "3 decimal places: XX.XXX%");

		decimalPlaces_cb.setValue(Context.getInstance().getCounterData().getSelectedDecimalString());
		decimalPlaces_cb.setItems(decimalOptions);
	}

	/**
	 * Closes the percentages window.
	 */
	@FXML
	public void closePage() {
		((Stage) return_btn.getScene().getWindow()).close();
	}

	/**
	 * Populates list for updating listview on screen.
	 * 
	 * @return the new list used to populate percentages listview.
	 */
	private ObservableList<String> getPopulatedList() {
		CounterData counterData = Context.getInstance().getCounterData();

		String decimalPlaces;
		// A null choice box value means no choice has been made yet, so the list falls back to
		// whole percentages.
		if (decimalPlaces_cb.getValue() == null)
			decimalPlaces = "0";
		else
			decimalPlaces = decimalPlaces_cb.getValue().substring(0, 1);

		String promonoCell, prolymphCell, megakCell, rlymphCell, pcellCell, basoCells, eosCells, nrbcCells, blastCells,
				promyeloCells, myeloCells, metamyeloCells, bandCells, segCells, lymphCells, monoCells, otherCells;

		// When the box is ticked, the raw cell count is shown after each percentage, padded to
		// width 3; otherwise each cell column is left empty.
		if (includeNcells_checkbox.isSelected()) {
			promonoCell = String.format("%3d cells", counterData.getnPromono());
			prolymphCell = String.format("%3d cells", counterData.getnProlymph());
			megakCell = String.format("%3d cells", counterData.getnMegakary());
			rlymphCell = String.format("%3d cells", counterData.getnReactiveLymph());
			pcellCell = String.format("%3d cells", counterData.getnPlasmaCell());
			basoCells = String.format("%3d cells", counterData.getnBaso());
			eosCells = String.format("%3d cells", counterData.getnEos());
			nrbcCells = String.format("%3d cells", counterData.getnNrbc());
			blastCells = String.format("%3d cells", counterData.getnBlast());
			promyeloCells = String.format("%3d cells", counterData.getnPromyelo());
			myeloCells = String.format("%3d cells", counterData.getnMyelo());
			metamyeloCells = String.format("%3d cells", counterData.getnMetamyelo());
			bandCells = String.format("%3d cells", counterData.getnBand());
			segCells = String.format("%3d cells", counterData.getnSeg());
			lymphCells = String.format("%3d cells", counterData.getnLymph());
			monoCells = String.format("%3d cells", counterData.getnMono());
			otherCells = String.format("%3d cells", counterData.getnOther());
		} else {
			promonoCell = "";
			prolymphCell = "";
			megakCell = "";
			rlymphCell = "";
			pcellCell = "";
			basoCells = "";
			eosCells = "";
			nrbcCells = "";
			blastCells = "";
			promyeloCells = "";
			myeloCells = "";
			metamyeloCells = "";
			bandCells = "";
			segCells = "";
			lymphCells = "";
			monoCells = "";
			otherCells = "";
		}

		ObservableList<String> results = FXCollections.observableArrayList();

		String eosPercentStr = String.format("%." + decimalPlaces + "f", counterData.getEosPercent());
		results.add("Eos:  \t\t\t" + eosPercentStr + "%" + "\t\t" + eosCells);
		String basoPercentStr = String.format("%." + decimalPlaces + "f", counterData.getBasoPercent());
		results.add("Baso: \t\t\t" + basoPercentStr + "%" + "\t\t" + basoCells);
		String monoPercentStr = String.format("%." + decimalPlaces + "f", counterData.getMonoPercent());
		results.add("Mono: \t\t\t" + monoPercentStr + "%" + "\t\t" + monoCells);
		String lymphPercentStr = String.format("%." + decimalPlaces + "f", counterData.getLymphPercent());
		results.add("Lymph: \t\t\t" + lymphPercentStr + "%" + "\t\t" + lymphCells);
		String segPercentStr = String.format("%." + decimalPlaces + "f", counterData.getSegPercent());
		results.add("Seg:  \t\t\t" + segPercentStr + "%" + "\t\t" + segCells);
		String bandPercentStr = String.format("%." + decimalPlaces + "f", counterData.getBandPercent());
		results.add("Band: \t\t\t" + bandPercentStr + "%" + "\t\t" + bandCells);
		String metamyeloPercentStr = String.format("%." + decimalPlaces + "f", counterData.getMetamyeloPercent());
		results.add("Metamyelo: \t\t" + metamyeloPercentStr + "%" + "\t\t" + metamyeloCells);
		String myeloPercentStr = String.format("%." + decimalPlaces + "f", counterData.getMyeloPercent());
		results.add("Myelo: \t\t\t" + myeloPercentStr + "%" + "\t\t" + myeloCells);
		String promyeloPercentStr = String.format("%." + decimalPlaces + "f", counterData.getPromyeloPercent());
		results.add("Promyelo: \t\t" + promyeloPercentStr + "%" + "\t\t" + promyeloCells);
		String blastPercentStr = String.format("%." + decimalPlaces + "f", counterData.getBlastPercent());
		results.add("Blast: \t\t\t" + blastPercentStr + "%" + "\t\t" + blastCells);

		// This placeholder is only read when NRBC is included, and in that case it is overwritten
		// first.
		String nrbcPercentStr = "0.0";
		if (Context.getInstance().getCounterData().getNrbcIsIncluded()) {
			nrbcPercentStr = String.format("%." + decimalPlaces + "f", counterData.getNrbcPercent());
			results.add("NRBC: \t\t\t" + nrbcPercentStr + "%" + "\t\t" + nrbcCells);
		} else if (Context.getInstance().getCounterData().getNrbcPercent() == 0.0) {
			results.add("NRBC: \t\t\tABSENT (not included in total count)");
		} else {
			results.add("NRBC: \t\t\tPRESENT (not included in total count)");
		}

		String pcellPercentStr = String.format("%." + decimalPlaces + "f", counterData.getPlasmaCellPercent());
		results.add("Plasma Cell: \t\t" + pcellPercentStr + "%" + "\t\t" + pcellCell);
		String rlymphPercentStr = String.format("%." + decimalPlaces + "f", counterData.getReactiveLymphPercent());
		results.add("Reactive Lymph: \t" + rlymphPercentStr + "%" + "\t\t" + rlymphCell);

		String megakPercentStr = "0.0";
		if (Context.getInstance().getCounterData().getMegakaryIsIncluded()) {
			megakPercentStr = String.format("%." + decimalPlaces + "f", counterData.getMegakaryPercent());
			results.add("Megakary: \t\t" + megakPercentStr + "%" + "\t\t" + megakCell);
		} else if (Context.getInstance().getCounterData().getMegakaryPercent() == 0.0) {
			results.add("Megakary: \t\tABSENT (not included in total count)");
		} else {
			results.add("Megakary: \t\tPRESENT (not included in total count)");
		}

		String prolymphPercentStr = String.format("%." + decimalPlaces + "f", counterData.getProlymphPercent());
		results.add("Prolymph: \t\t" + prolymphPercentStr + "%" + "\t\t" + prolymphCell);
		String promonoPercentStr = String.format("%." + decimalPlaces + "f", counterData.getPromonoPercent());
		results.add("Promono: \t\t" + promonoPercentStr + "%" + "\t\t" + promonoCell);
		String otherPercentStr = String.format("%." + decimalPlaces + "f", counterData.getOtherPercent());
		results.add("Other: \t\t\t" + otherPercentStr + "%" + "\t\t" + otherCells);

		// The total adds the rounded strings rather than the raw percentages, so it matches the
		// rows on screen. For example, three rows of 33.333 shown with 0 places read "33" each and
		// total 99%, not 100%. This also recomputes the totalPercentage field on every rebuild.
		// The strings are read back in the locale that formatted them, so "12,5" reads as 12.5.
		totalPercentage = parsePercent(eosPercentStr) + parsePercent(basoPercentStr)
				+ parsePercent(monoPercentStr) + parsePercent(lymphPercentStr)
				+ parsePercent(segPercentStr) + parsePercent(bandPercentStr)
				+ parsePercent(metamyeloPercentStr) + parsePercent(myeloPercentStr)
				+ parsePercent(promyeloPercentStr) + parsePercent(blastPercentStr)
				+ parsePercent(pcellPercentStr) + parsePercent(rlymphPercentStr)
				+ parsePercent(prolymphPercentStr) + parsePercent(promonoPercentStr)
				+ parsePercent(otherPercentStr);

		// Optional categories are added to the total only when included, matching the rows that
		// show a percentage.
		if (Context.getInstance().getCounterData().getNrbcIsIncluded()) {
			totalPercentage += parsePercent(nrbcPercentStr);
		}

		if (Context.getInstance().getCounterData().getMegakaryIsIncluded()) {
			totalPercentage += parsePercent(megakPercentStr);
		}

		String totalPercentageStr = String.format("%." + decimalPlaces + "f", totalPercentage);
		results.add("Total*:" + "\t\t\t" + totalPercentageStr + "%");
		String ratio;
		// The NRBC count is the divisor, so a zero count gives "n/a" instead of dividing by zero.
		if (counterData.getnNrbc() <= 0) {
			ratio = "n/a";
		} else {
			// Myeloid cells divided by erythroid (NRBC) cells
			double ratioNum = 0;
			ratioNum += counterData.getnSeg() + counterData.getnBand() + counterData.getnMetamyelo()
					+ counterData.getnMyelo() + counterData.getnPromyelo();
			// ratioNum is a double, so this divides without truncating. For example, 30 myeloid
			// cells over 12 NRBC gives 2.50.
			ratioNum /= counterData.getnNrbc();
			ratio = String.format("%.2f", ratioNum);
		}
		results.add("M:E Ratio:\t\t" + ratio);

		return results;
	}

	/**
	 * Reads a percentage formatted by String.format in the default locale.
	 */
	private static double parsePercent(String percentStr) {
		return new Scanner(percentStr).nextDouble();
	}

	/**
	 * Provides change listener to ChoiceBox.
	 */
	@FXML
	public void setChoiceBoxListener() {
		decimalPlaces_cb.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> percentages_lv.setItems(getPopulatedList()));
	}

	/**
	 * Updates percentageslistview to populate with stored values.
	 */
	@FXML
	public void updateListView() {
		percentages_lv.setItems(getPopulatedList());
	}

	/**
	 * Builds the header shown above the percentages list.
	 * 
	 * @return string of header to be displayed in the header textarea.
	 */
	public String getHeaderListView() {
		int currCount = Context.getInstance().getCounterData().getCurrentTotalCount();
		int initCount = Context.getInstance().getCounterData().getTargetCountCur();
		String results = "";
		results += "# cells counted: " + currCount + "\n";
		// The count counts as complete once it reaches or passes the target count.
		if (currCount >= initCount)
			results += "Cell count of " + initCount + " cells is complete.";
		else
			results += "Cell count of " + initCount + " cells is INCOMPLETE.";
		return results;
	}

	/**
	 * Selects whole text when focused on.
	 * 
	 * @param e the MouseEvent triggered by selecting this control.
	 */
	@FXML
	public void selectAll(MouseEvent e) {
		// The event source is cast to TextField, so this handler may only be wired to text fields.
		TextField sourceTextField = (TextField) e.getSource();
		sourceTextField.selectAll();
	}

	/**
	 * Prints current report for differential counts.
	 */
	@FXML
	public void printReport() {
		String identifier = getIdentifierPopup("Print");

		// Null means the dialog was cancelled or closed. An empty identifier is still a non-null
		// string, so printing goes ahead.
		if (identifier == null)
			return; // skip printing if user cancels

		PrinterJob printerJob = PrinterJob.createPrinterJob(); // Create a printer job for the default printer
		// createPrinterJob gives null when no printer is available, so nothing is printed.
		if (printerJob == null) {
			return;
		}

		ListView<String> node = generatePrintablePage(printerJob, identifier);

		printerJob.getJobSettings().setJobName("WBC Count Report - " + identifier);
		boolean success = printerJob.printPage(node);

		// On a failed page the method returns without calling endJob.
		if (!success) {
			return;
		}
		printerJob.endJob();
	}
	
	/**
	 * Sets up print job for printing report and allows user to designate printer and print parameters.
	 */
	@FXML
	public void printReportSetup() {
		String identifier = getIdentifierPopup("Continue to Print Options");
		
		if (identifier == null)
			return; // skip printing if user cancels

		PrinterJob printerJob = PrinterJob.createPrinterJob(); // Create a printer job for the default printer
		if (printerJob == null) {
			return;
		}
		
		// The dialog comes before the page is generated so that the page is sized with the layout
		// chosen in it.
		boolean proceed = printerJob.showPrintDialog(print_btn.getScene().getWindow()); 
        if (!proceed) return; 

		ListView<String> node = generatePrintablePage(printerJob, identifier);

		printerJob.getJobSettings().setJobName("WBC Count Report - " + identifier);

		boolean success = printerJob.printPage(node);

		if (!success) {
			return;
		}
		printerJob.endJob();
	}

	/**
	 * Generates view to print for a differential count report.
	 * 
	 * @param printerJob the printerJob set by the type of printing desired.
	 * @param identifier the identifier to add to the generated report.
	 * @return ListView of report generated.
	 */
	public ListView<String> generatePrintablePage(PrinterJob printerJob, String identifier) {
		PageLayout pageLayout = printerJob.getJobSettings().getPageLayout();

		// Create a ListView
		ObservableList<String> reportLines = getPopulatedList();
		// Report header lines are inserted at the top, ahead of the percentage rows. Index 3 is a
		// blank separator line.
		reportLines.add(0, "Identifier: " + identifier);

		int currCount = Context.getInstance().getCounterData().getCurrentTotalCount();
		int initCount = Context.getInstance().getCounterData().getTargetCountCur();
		reportLines.add(1, "# of cells counted: " + currCount);
		if (currCount >= initCount)
			reportLines.add(2, "Cell count of " + initCount + " cells is complete.");
		else
			reportLines.add(2, "Cell count of " + initCount + " cells is INCOMPLETE.");
		reportLines.add(3, "");
		ListView<String> sourceForReport = new ListView<String>(reportLines);

		// The list is limited to the printable area of the job's page layout, so it follows the
		// paper and margins set on the job.
		sourceForReport.setMaxWidth(pageLayout.getPrintableWidth());
		sourceForReport.setMaxHeight(pageLayout.getPrintableHeight());
		sourceForReport.setPrefWidth(pageLayout.getPrintableWidth());
		sourceForReport.setPrefHeight(pageLayout.getPrintableHeight());

		return sourceForReport;
	}

	/**
	 * Gives popup for storing identifier to report.
	 * 
	 * @param buttonText one of two strings that this method will display on
	 *                   the confirm button: "Continue to Print Options" or "Print".
	 * @return returns string entered into user input.
	 */
	public String getIdentifierPopup(String buttonText) {
		Dialog<String> dialog = new Dialog<>();
		dialog.setTitle("Identifier");
		dialog.setHeaderText("Enter an identifier to include on this count (optional)");
		dialog.setContentText("(i.e. name, session number, etc)");
		ButtonType typeToSelect = new ButtonType(buttonText, ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(typeToSelect, ButtonType.CANCEL);

		GridPane gridPane = new GridPane();
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(20, 150, 10, 10));

		TextField txtfIdentifier = new TextField("");

		gridPane.add(new Label("Identifier:"), 0, 0);
		gridPane.add(txtfIdentifier, 1, 0);
		dialog.getDialogPane().setContent(gridPane);

		// Request focus on txtfIdentifier field by default.
		Platform.runLater(() -> txtfIdentifier.requestFocus());

		// This results in the identifier value when typeToSelect is clicked.
		dialog.setResultConverter(button -> {
			// Only the confirm button yields text; Cancel and closing the window both yield null.
			if (button == typeToSelect)
				return txtfIdentifier.getText();
			if (button == ButtonType.CANCEL)
				return null;
			return null;
		});

		Optional<String> result = dialog.showAndWait();
		// An empty Optional comes from a null result, so callers see cancel as null.
		if (result.isPresent()) {
			return result.get();
		} else {
			return null;
		}
	}
}
