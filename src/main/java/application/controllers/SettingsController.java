package application.controllers;

import application.model.Context;
import application.model.CounterData;
import application.model.Util;

import java.io.IOException;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.util.StringConverter;

/**
 * Controller for the settings UI.
 * 
 */
public class SettingsController {

	@FXML
	private ChoiceBox<String> decimalPlaces_cb;
	private ObservableList<String> decimalOptions;
	@FXML
	private TextField countGiven;
	@FXML
	private Label countError_lbl;
	@FXML
	private CheckBox initMegakary_checkbox, initNrbc_checkbox, addNoise_checkbox, subNoise_checkbox,
			finishNoise_checkbox;
	@FXML
	private Slider volume_slider;
	@FXML
	private Button cancel_btn, save_btn;

	/**
	 * Initializes the settings UI with default values.
	 */
	@FXML
	public void initialize() {
		CounterData counterData = Context.getInstance().getCounterData();
		countError_lbl.setVisible(false);
		countGiven.setText(counterData.getInitialCount() + "");
		decimalOptions = FXCollections.observableArrayList("0 decimal places - XX%", "1 decimal place: XX.X%",
				"2 decimal places: XX.XX%", "3 decimal places: XX.XXX%");
		decimalPlaces_cb.setValue(counterData.getSelectedDecimalString());
		decimalPlaces_cb.setItems(decimalOptions);
		initMegakary_checkbox.setSelected(counterData.doesInitiallyIncludeMegakary());
		initNrbc_checkbox.setSelected(counterData.doesInitiallyIncludeNRBC());
		addNoise_checkbox.setSelected(counterData.isAddNoiseOn());
		subNoise_checkbox.setSelected(counterData.isSubNoiseOn());
		finishNoise_checkbox.setSelected(counterData.isFinishNoiseOn());
		initSlider();
	}

	/**
	 * Displays slider and initializes it to user's preferred value.
	 */
	private void initSlider() {
		volume_slider.setMin(0.0);
		volume_slider.setMax(10.0);
		volume_slider.setShowTickMarks(true);
		volume_slider.setShowTickLabels(true);
		// The stored volume is in 0.0–1.0 and the slider runs 0–10, so it is scaled by 10. For
		// example, 0.75 shows as 7.5.
		volume_slider.setValue(Context.getInstance().getCounterData().getVolume() * 10);

		volume_slider.setLabelFormatter(new StringConverter<Double>() {
			@Override
			public String toString(Double tickValue) {
				// Tick labels below the midpoint read "min" and the rest read "max"; tick labels
				// only use the toString direction.
				if (tickValue < 5.0)
					return "min";
				else
					return "max";
			}

			@Override
			public Double fromString(String string) {
				return null;
			}
		});
	}

	/**
	 * Return to main screen and maintain originally set values
	 */
	@FXML
	public void closePage() {
		((Stage) cancel_btn.getScene().getWindow()).close();
	}

	/**
	 * Queries user-selected options in the settings screen and saves selected values
	 * in the counterData object per requests or warns user of problems.
	 */
	@FXML
	public void saveSettings() {
		// Only closing the window depends on the count being valid. The other settings are still
		// stored and written to file even when the count is rejected, and the previous count is
		// then kept.
		boolean success = checkAndStoreInitialCount();
		storeDecimalPlaces();
		storeInitInclusions();
		storeSoundPrefs();
		try {
			// A failed write is shown and keeps the window open; the in-memory settings stay
			// changed.
			Util.serialize(Context.getInstance().getCounterData(), "donotedit.wbc");
		} catch (IOException e) {
			e.printStackTrace();
			new Alert(AlertType.ERROR, "The settings could not be saved: " + e.getMessage()).showAndWait();
			success = false;
		}
		// If success is true, we can close; if not, we will keep options open
		if (success) {
			((Stage) save_btn.getScene().getWindow()).close();
		}
	}

	/**
	 * Checks submitted initial count and stores it in CounterData object. Checks if
	 * the value in countGiven textfield is an integer. If it is, this method also
	 * stores the submitted value in the counterData object.
	 * 
	 * @return true if value in countGiven text field is an integer. False otherwise
	 */
	private boolean checkAndStoreInitialCount() {
		// If input is a non-negative integer, we can store it in counterData object
		// and return TRUE.
		if (isInteger(countGiven.getText().trim()) && Integer.parseInt(countGiven.getText().trim()) >= 0
				&& !countGiven.getText().isEmpty()) {
			Context.getInstance().getCounterData().setInitialCount(Integer.parseInt(countGiven.getText().trim()));
			return true;
		} else {
			// If input is not valid display error label, focus on countGiven again,
			// and return FALSE
			countError_lbl.setVisible(true);
			Platform.runLater(() -> countGiven.requestFocus());
			return false;
		}
	}

	/**
	 * Validates if string entered is an integer.
	 * 
	 * @param s value to validate.
	 * @return true if value entered is an integer. False otherwise.
	 */
	public boolean isInteger(String s) {
		return isInteger(s, 10);
	}

	/**
	 * Validates if a string value (sans white space) with a given radix is an
	 * integer.
	 * 
	 * @param s        value to validate for any given radix specified.
	 * @param radix    the base by which the number represented in given string s is
	 *                 to be understood.
	 * @return true if string s converted into given radix is an integer. False
	 *         otherwise.
	 */
	private static boolean isInteger(String s, int radix) {
		Scanner sc = new Scanner(s.trim());
		// The token must be plain digits too: Scanner also takes a grouped "1,000", which
		// Integer.parseInt refuses.
		if (!sc.hasNextInt(radix) || !sc.hasNext("[-+]?\\p{javaDigit}+")) {
			sc.close();
			return false;
		}
		// we know it starts with a valid int, now make sure
		// there's nothing left!
		sc.nextInt(radix);
		// Any token left after the first int, as in "12 34", makes the input invalid.
		boolean containedOnlyInt = !sc.hasNext();
		sc.close();
		return containedOnlyInt;
	}

	/**
	 * Stores the number of decimal places selected by user in the SettingsUI.
	 */
	private void storeDecimalPlaces() {
		String selectedString = decimalPlaces_cb.getValue();
		// The option text itself is kept so the choice boxes can show the same selection when
		// reopened.
		Context.getInstance().getCounterData().setSelectedDecimalString(selectedString);

		// If user has not selected anything set number of decimal places to 0, if not,
		// store the number selected.
		if (selectedString == null) {
			Context.getInstance().getCounterData().setDecimalPlaces(0);
		} else {
			// Saves the number of decimal places selected by user in the counterData object.
			Scanner scanner = new Scanner(selectedString);
			if (!scanner.hasNextInt()) {
				Context.getInstance().getCounterData().setDecimalPlaces(0);
			} else {
				int i = scanner.nextInt();
				scanner.close();
				Context.getInstance().getCounterData().setDecimalPlaces(i);
			}
		}
	}

	/**
	 * Stores user's cell inclusion preferences for reporting NRBCs and
	 * Megakary cells.
	 */
	private void storeInitInclusions() {
		Context.getInstance().getCounterData().setInitiallyIncludeMegakary(initMegakary_checkbox.isSelected());
		Context.getInstance().getCounterData().setInitiallyIncludeNRBC(initNrbc_checkbox.isSelected());
	}

	/**
	 * Stores user's sound preferences, including the three options and the volume
	 * setting.
	 */
	private void storeSoundPrefs() {
		Context.getInstance().getCounterData().setAddNoiseOn(addNoise_checkbox.isSelected());
		Context.getInstance().getCounterData().setSubNoiseOn(subNoise_checkbox.isSelected());
		Context.getInstance().getCounterData().setFinishNoiseOn(finishNoise_checkbox.isSelected());
		// This reverses the scaling used when the slider is shown. For example, slider 10 stores
		// 1.0.
		Context.getInstance().getCounterData().setVolume(volume_slider.getValue() / 10.0);
	}
}
