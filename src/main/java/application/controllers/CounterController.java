/*
 * Runs the main counting screen, where each count field's text holds one category's tally and
 * keystrokes add to or subtract from a category and the running total. Key mappings, sound
 * switches, volume and the initial target are kept in the CounterData that Context shares with the
 * other windows. Settings must be loaded first, because the shortcut labels and sound volumes both
 * read CounterData. The megakary and NRBC tallies join the total only while their checkboxes are
 * selected, and checkbox changes and manual edits shift the total to stay in step. Before the
 * percentages window opens, percentages and raw counts are written into CounterData.
 */
package application.controllers;

import application.Main;
import application.model.Context;
import application.model.CounterData;
import application.model.Util;

import java.io.IOException;
import java.util.Optional;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.media.AudioClip;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Counts live only as text in the injected fields, so every update parses a field, changes the
 * integer and writes it back.
 */
public class CounterController {
	/**
	 * The three clips are built in setUpSoundEffects and take their volume from CounterData, both
	 * there and after the settings window closes.
	 */
	private AudioClip addSound;
	private AudioClip subSound;
	private AudioClip finishSound;
	/**
	 * total_count holds the sum of the included categories, and countGiven holds the target that
	 * triggers the completion alert.
	 */
	@FXML
	private TextField other_count, promono_count, prolymph_count, megakary_count, reactiveLymph_count, plasmaCell_count, baso_count, eos_count,
	nrbc_count, blast_count, promyelo_count, myelo_count, metamyelo_count, band_count, seg_count, lymph_count, mono_count, total_count, countGiven;
	@FXML
	private MenuItem settings_mi, close_mi;
	@FXML
	private Button mapKeyStrokes_btn, generatePercentages_btn, clearAll_btn, changeCount_btn;
	@FXML
	private TextArea outputText;
	@FXML
	private Button close_btn;
	/**
	 * True means keystrokes increment. The toggle key flips it, and updateBothCounts reads it to
	 * choose between the add and subtract sounds.
	 */
	private boolean setToAdd;
	@FXML
	private Label addSub_lbl, toggle_lbl;
	@FXML
	private Button cancel_btn;
	/**
	 * Selection decides whether these two categories feed total_count. The state is read at the
	 * moment of each key press, edit or toggle.
	 */
	@FXML
	private CheckBox nrbc_checkbox, megakary_checkbox;
	/**
	 * Each label shows the key currently mapped to its category, refreshed by setShortcutLabels.
	 */
	@FXML
	private Label other_shortcut, promono_shortcut, prolymph_shortcut, megakary_shortcut, reactiveLymph_shortcut, plasmaCell_shortcut, baso_shortcut
	, eos_shortcut, nrbc_shortcut, blast_shortcut, promyelo_shortcut, myelo_shortcut, metamyelo_shortcut, band_shortcut, seg_shortcut, lymph_shortcut,
	mono_shortcut, toggle_shortcut;

	// Called automatically after the FXML fields have been injected.
	// Used to set default count values and to keep the text fields out of the focus traversal.
	@FXML
	private void initialize() {
		other_count.setText("0");
		promono_count.setText("0");
		prolymph_count.setText("0");
		megakary_count.setText("0");
		reactiveLymph_count.setText("0");
		plasmaCell_count.setText("0");
		baso_count.setText("0");
		eos_count.setText("0");
		nrbc_count.setText("0");
		blast_count.setText("0");
		promyelo_count.setText("0");
		myelo_count.setText("0");
		metamyelo_count.setText("0");
		band_count.setText("0");
		seg_count.setText("0");
		lymph_count.setText("0");
		mono_count.setText("0");
		total_count.setText("0");
		// This 200 stays only if no saved settings load. A successful load overwrites it with the
		// stored initial count.
		countGiven.setText("200");
		// Must run before setShortcutLabels and setUpSoundEffects, since both read key mappings
		// and volume from the CounterData this may replace.
		loadDefaultSettings();		
		setShortcutLabels();
		disableTextField(other_count);
		disableTextField(promono_count);
		disableTextField(prolymph_count);
		disableTextField(megakary_count);
		disableTextField(reactiveLymph_count);
		disableTextField(plasmaCell_count);
		disableTextField(baso_count);
		disableTextField(eos_count);
		disableTextField(nrbc_count);
		disableTextField(blast_count);
		disableTextField(promyelo_count);
		disableTextField(myelo_count);
		disableTextField(metamyelo_count);
		disableTextField(band_count);
		disableTextField(seg_count);
		disableTextField(lymph_count);
		disableTextField(mono_count);
		disableTextField(total_count);
		total_count.setMouseTransparent(true);   // The total field ignores mouse clicks.
		disableTextField(countGiven);
		// The controller starts in add mode, matching the green ADD label set below.
		setToAdd = true;
		addSub_lbl.setText("ADD");
		addSub_lbl.setTextFill(Color.GREEN);
		// Runs last so the volume applied comes from whichever CounterData loadDefaultSettings
		// left in Context.
		setUpSoundEffects();
	}

	// Loads the sound effects and plays each once on mute.
	public void setUpSoundEffects() {
		// Paths resolve relative to the Main class. A missing resource makes getResource return
		// null, and toString then throws.
		addSound = new AudioClip(Main.class.getResource("resources/sounds/Beep1.wav").toString());
		subSound = new AudioClip(Main.class.getResource("resources/sounds/honk.wav").toString());
		finishSound = new AudioClip(Main.class.getResource("resources/sounds/high-beep.wav").toString());
		// Play each audio on mute the first time.		
		addSound.setVolume(0.0);
		subSound.setVolume(0.0);
		finishSound.setVolume(0.0);
		addSound.play();
		subSound.play();
		finishSound.play();
		// Restore audio to settings level.
		double volume = Context.getInstance().getCounterData().getVolume();
		addSound.setVolume(volume);
		subSound.setVolume(volume);
		finishSound.setVolume(volume);
	}

	// Loads previous settings if they are available, otherwise loads listed defaults.
	// Precondition - CounterData object has been instantiated.  Used to initialize the "countGiven" default total.
	private void loadDefaultSettings() {
		try {
			// Any failure here lands in the catch, whether the file is missing, unreadable or not
			// a CounterData.
			CounterData cData = (CounterData) Util.deserialize("donotedit.wbc");
			// Replacing the shared instance makes the loaded settings visible to every other
			// controller that goes through Context.
			Context.getInstance().setCounterData(cData);
			// The checkboxes take their saved initial state only on a successful load. In the
			// default path they keep whatever the FXML gave them.
			megakary_checkbox.setSelected(Context.getInstance().getCounterData().doesInitiallyIncludeMegakary());
			nrbc_checkbox.setSelected(Context.getInstance().getCounterData().doesInitiallyIncludeNRBC());
			countGiven.setText(Context.getInstance().getCounterData().getInitialCount() + "");
		} catch (Exception e) {
			// Populate with default values.
			Context.getInstance().getCounterData().setOther_key("q");
			Context.getInstance().getCounterData().setPromono_key("w");
			Context.getInstance().getCounterData().setProlymph_key("e");
			Context.getInstance().getCounterData().setMegakary_key("r");
			Context.getInstance().getCounterData().setReactiveLymph_key("t");
			Context.getInstance().getCounterData().setPlasmaCell_key("y");
			Context.getInstance().getCounterData().setBaso_key("u");
			Context.getInstance().getCounterData().setEos_key("i");
			Context.getInstance().getCounterData().setNrbc_key("o");
			Context.getInstance().getCounterData().setBlast_key("p");
			Context.getInstance().getCounterData().setPromyelo_key("z");
			Context.getInstance().getCounterData().setMyelo_key("x");
			Context.getInstance().getCounterData().setMetamyelo_key("c");
			Context.getInstance().getCounterData().setBand_key("v");
			Context.getInstance().getCounterData().setSeg_key("b");
			Context.getInstance().getCounterData().setLymph_key("n");
			Context.getInstance().getCounterData().setMono_key("m");
			Context.getInstance().getCounterData().setToggle_key("s");
			Context.getInstance().getCounterData().setInitialCount(200);
		}
	}

	// Opens MapKeys popup page.
	@FXML
	public void openMapKeysPage() {
		Stage stage = new Stage();
		try {
			// A load failure goes to the catch, and the labels are then not refreshed.
			Parent root = FXMLLoader.load(Main.class.getResource("fxml/MapKeys.fxml"));
			Scene scene = new Scene(root);
			stage.setScene(scene);
			stage.setTitle("Map Key Shortcuts");
			// The modal window with this owner blocks input to the counter window until it is
			// closed.
			stage.initModality(Modality.APPLICATION_MODAL);
			stage.initOwner(mapKeyStrokes_btn.getScene().getWindow());
			stage.setResizable(false);
			stage.showAndWait();
			// Runs only after showAndWait returns, so any mappings changed in the popup show up on
			// the labels at once.
			setShortcutLabels();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// Opens Settings popup page.
	@FXML
	public void openSettingsPage() {
		Stage stage = new Stage();
		try {
			Parent root = FXMLLoader.load(Main.class.getResource("fxml/Settings.fxml"));
			Scene scene = new Scene(root);
			stage.setScene(scene);
			stage.setTitle("Default Settings");
			// Modal but with no owner set, unlike the other popups opened here.
			stage.initModality(Modality.APPLICATION_MODAL);
			stage.setResizable(false);
			stage.showAndWait();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sits outside the try, so the clips are resynced with CounterData's volume even when the
		// page fails to load.
		updateVolume();
	}
	
	// Called by openSettingsPage() to update volume.
	private void updateVolume() {
		double volume = Context.getInstance().getCounterData().getVolume(); 
		addSound.setVolume(volume);
		subSound.setVolume(volume);
		finishSound.setVolume(volume);
	}

	// Clears all active cell count values to zero.
	@FXML
	public void clearAllCellVals() {
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle("Confirmation Dialog");
		alert.setHeaderText("Are you sure you want to clear all cell totals?");
		alert.setContentText("The current cell counts will all be reset to 0.");
		ButtonType yesType = new ButtonType("Clear all");
		ButtonType noType = new ButtonType("Cancel", ButtonData.CANCEL_CLOSE);
		alert.getButtonTypes().setAll(yesType, noType);
		Optional<ButtonType> result = alert.showAndWait();
		// Only the Clear all button resets anything. The target and the add/subtract mode are left
		// unchanged.
		if (result.get() == yesType) {
			other_count.setText("0");
			promono_count.setText("0");
			prolymph_count.setText("0");
			megakary_count.setText("0");
			reactiveLymph_count.setText("0");
			plasmaCell_count.setText("0");
			baso_count.setText("0");
			eos_count.setText("0");
			nrbc_count.setText("0");
			blast_count.setText("0");
			promyelo_count.setText("0");
			myelo_count.setText("0");
			metamyelo_count.setText("0");
			band_count.setText("0");
			seg_count.setText("0");
			lymph_count.setText("0");
			mono_count.setText("0");
			// Zeroing the total with the categories keeps the total equal to the sum of the
			// included counts.
			total_count.setText("0");
		}
	}

	// Allows user to edit the number of cells to be counted.
	@SuppressWarnings("unchecked")
	@FXML
	public void changeTotalCountGiven() {
		Dialog<String> dialog = new Dialog<>();
		dialog.setTitle("Change Count");
		dialog.setHeaderText("Change the number of cells to be counted");

		ButtonType okButtonType = new ButtonType("Ok", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(okButtonType, ButtonType.CANCEL);

		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 150, 10, 10));

		TextField countInput = new TextField(countGiven.getText());
		grid.add(new Label("New count:"), 0, 0);
		grid.add(countInput, 1, 0);

		Node okButton = dialog.getDialogPane().lookupButton(okButtonType);
		// OK stays disabled until the text changes to something valid, so reopening and confirming
		// the unchanged value needs an edit first.
		okButton.setDisable(true);

		countInput.textProperty().addListener((observable, oldValue, newValue) -> {
			// Any trimmed integer enables OK, signed values included, because no range check is
			// made here.
			okButton.setDisable(!isInteger(newValue.trim()) || newValue.isEmpty());
		});

		dialog.getDialogPane().setContent(grid);		
		// Deferred so the focus request runs after the dialog has been shown and laid out.
		Platform.runLater(() -> countInput.requestFocus());
		dialog.setResultConverter(dialogButton -> {
			if (dialogButton == okButtonType) {
				// Cancel, or closing the window, makes the converter return null, so showAndWait
				// gives an empty Optional and countGiven is left as it was.
				return countInput.getText().trim();
			}
			return null;
		});
		Optional<String> result = dialog.showAndWait();
		if (result.isPresent()) {
			countGiven.setText(result.get());
		}
		// Focus returns to the Change Count button once the dialog has closed.
		Platform.runLater(() -> changeCount_btn.requestFocus());
	}
	
	// Allows user to alter the count of a single cell
	@SuppressWarnings("unchecked")
	@FXML
	public void editSpecificCellCount(MouseEvent e) {
		// The clicked count field is the event source. Its FXML id is used in the header and
		// compared with "Megakary" and "NRBC" below.
		TextField currentCell = (TextField) e.getSource();
		Dialog<String> dialog = new Dialog<>();
		dialog.setTitle("Edit Cell Count");
		dialog.setHeaderText("Change the number of " + currentCell.getId() + " cells counted.");
		ButtonType okButtonType = new ButtonType("Update", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(okButtonType, ButtonType.CANCEL);
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 150, 10, 10));
		TextField countInput = new TextField(currentCell.getText());
		// The value before editing is saved so the total can be shifted by the difference, not
		// recalculated.
		int prevCountInt = Integer.parseInt(countInput.getText());
		grid.add(new Label("New count:"), 0, 0);
		grid.add(countInput, 1, 0);
		Node okButton = dialog.getDialogPane().lookupButton(okButtonType);
		okButton.setDisable(true);
		countInput.textProperty().addListener((observable, oldValue, newValue) -> {
			// Short-circuit evaluation means parseInt runs only after isInteger has accepted the
			// text, and negative values keep OK disabled.
			okButton.setDisable(!isInteger(newValue.trim()) || Integer.parseInt(newValue.trim()) < 0 || newValue.isEmpty());
		});
		dialog.getDialogPane().setContent(grid);
		Platform.runLater(() -> countInput.requestFocus());
		dialog.setResultConverter(dialogButton -> {
			if (dialogButton == okButtonType) {
				// This check ensures that the Total is only updated if the specific cell count is actually included in the total.
				if (!(currentCell.getId().equals("Megakary") && !megakary_checkbox.isSelected()) && !(currentCell.getId().equals("NRBC") && !nrbc_checkbox.isSelected())) {
					int totalCount = Integer.parseInt(total_count.getText());
					totalCount = totalCount + Integer.parseInt(countInput.getText().trim()) - prevCountInt;
					total_count.setText(totalCount + "");
				}
				return countInput.getText().trim();
			}
			return null;
		});
		Optional<String> result = dialog.showAndWait();
		if (result.isPresent()) {
			currentCell.setText(result.get());
		}		
		// After the dialog, focus goes to the percentages button, which keeps it off the count
		// fields.
		Platform.runLater(() -> generatePercentages_btn.requestFocus());
	}

	// Determines if a String contains an integer.
	// Returns true if String contains an integer.
	public boolean isInteger(String input) {
		// Checks in base 10. The result also guards the parseInt calls in the dialog listeners.
		return isInteger(input, 10);
	}

	/**
	 * Accepts an optional sign followed by digits that fit in an int. For example "42" and "-3"
	 * pass, while "", "12 3", "4.5" and values beyond int range fail.
	 */
	private static boolean isInteger(String s, int radix) {
		Scanner scanner = new Scanner(s.trim());
		// The token must be plain digits too: Scanner also takes a grouped "1,000", which
		// Integer.parseInt refuses.
		if (!scanner.hasNextInt(radix) || !scanner.hasNext("[-+]?\\p{javaDigit}+")) {
			scanner.close();
			return false;
		}
		// The integer token is consumed, and any token left after it means the input held more
		// than one value.
		scanner.nextInt(radix);
		boolean containedOnlyInt = !scanner.hasNext();
		scanner.close();
		return containedOnlyInt;
	}

	// Opens Close popup.
	@FXML 
	private void openClosePopup(ActionEvent e) throws IOException {
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle("Confirmation Dialog");
		alert.setHeaderText("Are you sure you want to close this program?");
		alert.setContentText("The current cell counts will not be saved.");
		ButtonType yesType = new ButtonType("Close");
		ButtonType noType = new ButtonType("Cancel", ButtonData.CANCEL_CLOSE);
		alert.getButtonTypes().setAll(yesType, noType);
		Optional<ButtonType> result = alert.showAndWait();	
		// Only the Close button exits. Platform.exit ends the JavaFX application without storing
		// the counts.
		if (result.get() == yesType) {
			Platform.exit();
		}
	}

	// Shows alert regarding about information of this program.
	@FXML
	public void openAboutPopup() {
		Dialog<String> dialog = new Dialog<>();
		dialog.getDialogPane().setMaxWidth(400);
		dialog.setTitle("WBC Counter");
		dialog.setHeaderText("About This Product - Version 1.5");		
		Hyperlink link = new Hyperlink("contact@wbc-counter.example");
		MenuItem copyItem = new MenuItem("copy");
		// The copy item puts the hyperlink's text on the system clipboard.
		copyItem.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {				
				final ClipboardContent content = new ClipboardContent();
				content.putString(link.getText()); 	
				Clipboard.getSystemClipboard().setContent(content);

			}
		});
		// The control shows this context menu on a secondary click, so the SECONDARY branch below
		// needs no code of its own.
		link.setContextMenu(new ContextMenu(copyItem));
		// A primary click opens a mailto URI through the HostServices held in CounterData.
		link.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouse) {
				
				if(mouse.getButton() == MouseButton.PRIMARY){
					//we clicked on the link

					Context.getInstance().getCounterData().getHostServices().showDocument("mailto:contact@wbc-counter.example");

				}else if(mouse.getButton() == MouseButton.SECONDARY){
					//open the context menu
				}

			}
		});
		ButtonType okButtonType = new ButtonType("Ok", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(okButtonType);
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 20, 20, 20));
		grid.add(new TextFlow(new Text("This White Blood Cell Counter application was developed by Jordan Blake in 2016. If you would like "
				+ "to report an issue or request additional features, you can contact him at "), link), 0, 0);
		dialog.getDialogPane().setContent(grid);
		// Every button maps to null, so showAndWait returns an empty Optional here.
		dialog.setResultConverter(dialogButton -> {
			if (dialogButton == okButtonType) {
				return null;
			}
			return null;
		});
		Optional<String> result = dialog.showAndWait();
		if (result.isPresent()) {
			countGiven.setText(result.get());
		}
		// Focus goes to the percentages button once the dialog closes.
		Platform.runLater(() -> generatePercentages_btn.requestFocus());
	}

	// Called when user input triggers KeyEvent. Determines which element should be affected based on which key was used.
	@FXML
	public void updateCount(KeyEvent pressedKey) {
		// The key's text is checked against each mapping in this fixed order and only the first
		// match acts, so if two categories share a key the earlier branch wins.
		if (pressedKey.getText().equals(Context.getInstance().getCounterData().getOther_key())) {
			updateBothCounts(other_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getPromono_key())) {
			updateBothCounts(promono_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getProlymph_key())) {
			updateBothCounts(prolymph_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getMegakary_key())) {
			// Megakary and NRBC use the overload that also takes the checkbox state, so their
			// presses change the total only while included.
			updateBothCounts(megakary_count, total_count, setToAdd, megakary_checkbox.isSelected());
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getReactiveLymph_key())) {
			updateBothCounts(reactiveLymph_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getPlasmaCell_key())) {
			updateBothCounts(plasmaCell_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getBaso_key())) {
			updateBothCounts(baso_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getEos_key())) {
			updateBothCounts(eos_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getNrbc_key())) {
			updateBothCounts(nrbc_count, total_count, setToAdd, nrbc_checkbox.isSelected());
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getBlast_key())) {
			updateBothCounts(blast_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getPromyelo_key())) {
			updateBothCounts(promyelo_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getMyelo_key())) {
			updateBothCounts(myelo_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getMetamyelo_key())) {
			updateBothCounts(metamyelo_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getBand_key())) {
			updateBothCounts(band_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getSeg_key())) {
			updateBothCounts(seg_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getLymph_key())) {
			updateBothCounts(lymph_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getMono_key())) {
			updateBothCounts(mono_count, total_count, setToAdd);
		} else if (pressedKey.getText().equals(Context.getInstance().getCounterData().getToggle_key())) {
			// Toggling flips the mode, the label and the field backgrounds together, so all three
			// always show the same mode.
			if (setToAdd) {
				setToAdd = false;
				addSub_lbl.setText("SUBTRACT");
				addSub_lbl.setTextFill(Color.RED);
				colorBackgroundRed();
			} else {
				setToAdd = true;
				addSub_lbl.setText("ADD");
				addSub_lbl.setTextFill(Color.GREEN);
				resetBackgroundColor();
			}
		}
		// This check runs after every key event, including the toggle and unmapped keys, so any
		// key pressed while the total is at or above the target repeats the sound and the alert.
		if (Integer.parseInt(total_count.getText()) >= Integer.parseInt(countGiven.getText())) {
			if (Context.getInstance().getCounterData().isFinishNoiseOn()) {
				finishSound.play();
			}
			reachedTargetCount();
		}
	}

	// Decides if count should be increased or reduced before returning value.
	private int adjustCount(int count, boolean add) {
		// Adding has no upper bound. Subtracting stops at zero, so 1 becomes 0 and 0 stays 0.
		if(add) {
			count++;
		} else {
			count = Integer.max(0, count - 1);
		}
		return count;
	}

	// Updates cell count along with overall total amount for those categories which are always counted.
	private void updateBothCounts(TextField cell, TextField total, boolean add) {
		// A subtract is skipped when the cell is already 0, so the total is never lowered for a
		// category that has nothing to remove.
		if (add || Integer.parseInt(cell.getText()) > 0) {
			// The sound follows the setToAdd field, not the add parameter. Every caller passes
			// setToAdd, so the two agree.
			if (setToAdd && Context.getInstance().getCounterData().isAddNoiseOn()) {
				addSound.play();
			} else if (!setToAdd && Context.getInstance().getCounterData().isSubNoiseOn()) {
				subSound.play();
			}
			cell.setText(adjustCount(Integer.parseInt(cell.getText()), add) + "");
			// The total moves by the same step as the cell, which keeps it equal to the sum of
			// included categories.
			total.setText(adjustCount(Integer.parseInt(total.getText()), add) + "");
		}
	}

	// Updates cell count along with overall total count.  Only updates overall total count if the category's checkbox is selected.
	private void updateBothCounts(TextField cell, TextField total, boolean add, boolean counted) {
		// When the category is included this simply uses the three-argument form. Otherwise only
		// the cell changes and the total is left alone.
		if (counted) {
			updateBothCounts(cell, total, add);
		} else {
			// The add sound plays on every add. The subtract sound plays only when there is
			// something to remove, and adjustCount keeps the cell at 0 or above.
			if (setToAdd && Context.getInstance().getCounterData().isAddNoiseOn()) {
				addSound.play();
			} else if (!setToAdd && Context.getInstance().getCounterData().isSubNoiseOn() && Integer.parseInt(cell.getText()) > 0) {
				subSound.play();
			}
			cell.setText(adjustCount(Integer.parseInt(cell.getText()), add) + "");
		}
	}
	
	// Used to determine if the NRBC count will be included into the total.
	public void nrbcCheckboxAdjust() {
		checkboxAdjustTotal(nrbc_count, nrbc_checkbox);
	}

	// Used to determine if the Megakaryocyte count will be included into the total.
	public void megakaryCheckboxAdjust() {
		checkboxAdjustTotal(megakary_count, megakary_checkbox);
	}

	// Called if user selects/deselects a checkbox to update whether that cell type will contribute to the overall Total count.
	private void checkboxAdjustTotal(TextField cell, CheckBox checkbox) {
		// isSelected already gives the new state, so unchecking removes the cell's current tally
		// from the total and checking adds it back.
		if (!checkbox.isSelected()) {
			int totalCount = Integer.parseInt(total_count.getText());
			totalCount -= Integer.parseInt(cell.getText());
			total_count.setText(totalCount + "");
		} else {
			int totalCount = Integer.parseInt(total_count.getText());
			totalCount += Integer.parseInt(cell.getText());
			total_count.setText(totalCount + "");
			// Only checking can reach the target. For example, total 98, NRBC 5 and target 100
			// gives 103 when NRBC is checked, so the alert shows. No finish sound plays on this
			// path.
			if (totalCount >= Integer.parseInt(countGiven.getText())) {
				reachedTargetCount();
			}
		}
	}

	// Disables the focus for a TextField.
	private void disableTextField(TextField textfield) {
		// Tab traversal skips the count fields, which keeps focus away from them while keys are
		// being pressed.
		textfield.setFocusTraversable(false);
		textfield.setMouseTransparent(false);
	}
	
	// Populates the shortcut labels with their respective mapped keys.
	private void setShortcutLabels() {
		// Called at start-up and again after the key mapping popup closes, so the labels always
		// show CounterData's current mappings.
		other_shortcut.setText(Context.getInstance().getCounterData().getOther_key());
		promono_shortcut.setText(Context.getInstance().getCounterData().getPromono_key());
		prolymph_shortcut.setText(Context.getInstance().getCounterData().getProlymph_key());
		megakary_shortcut.setText(Context.getInstance().getCounterData().getMegakary_key());
		reactiveLymph_shortcut.setText(Context.getInstance().getCounterData().getReactiveLymph_key());
		plasmaCell_shortcut.setText(Context.getInstance().getCounterData().getPlasmaCell_key());
		baso_shortcut.setText(Context.getInstance().getCounterData().getBaso_key());
		eos_shortcut.setText(Context.getInstance().getCounterData().getEos_key());
		nrbc_shortcut.setText(Context.getInstance().getCounterData().getNrbc_key());
		blast_shortcut.setText(Context.getInstance().getCounterData().getBlast_key());
		promyelo_shortcut.setText(Context.getInstance().getCounterData().getPromyelo_key());
		myelo_shortcut.setText(Context.getInstance().getCounterData().getMyelo_key());
		metamyelo_shortcut.setText(Context.getInstance().getCounterData().getMetamyelo_key());
		band_shortcut.setText(Context.getInstance().getCounterData().getBand_key());
		seg_shortcut.setText(Context.getInstance().getCounterData().getSeg_key());
		lymph_shortcut.setText(Context.getInstance().getCounterData().getLymph_key());
		mono_shortcut.setText(Context.getInstance().getCounterData().getMono_key());
		toggle_shortcut.setText(Context.getInstance().getCounterData().getToggle_key());	
	}
	
	// Displays alert showing that total count has been reached.
	private void reachedTargetCount() {
		Alert alert = new Alert(AlertType.INFORMATION);
		alert.setTitle("Count Complete");
		alert.setHeaderText(null);
		// The message shows the actual total, which can be above the target if counting went past
		// it.
		alert.setContentText("The count of " + total_count.getText() + " cells is complete.");
		alert.showAndWait();
	}

	// Opens popup page with value percentages for each cell relative to the total number.
	@FXML
	public void openPercentagesPage() {
		// Both stores run before the FXML loads, so CounterData already holds the current
		// percentages and counts while the window is built.
		storePercentages();
		storeCurrentCounts();
		Stage stage = new Stage();
		try {
			Parent root = FXMLLoader.load(Main.class.getResource("fxml/Percentages.fxml"));
			Scene scene = new Scene(root);
			stage.setScene(scene);
			stage.setTitle("Cell Count Percentages");
			stage.initModality(Modality.APPLICATION_MODAL);
			// Owned by the main window and modal, so counting pauses until this window is closed.
			stage.initOwner(generatePercentages_btn.getScene().getWindow());
			stage.setResizable(false);
			stage.showAndWait();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Stores percentages so they can be used by the Percentages controller class.
	private void storePercentages() {
		// A zero total would make the division below produce NaN, so every percentage, including
		// the total, is set to 0 instead.
		if (Integer.parseInt(total_count.getText()) == 0) {
			Context.getInstance().getCounterData().setOtherPercent(0);
			Context.getInstance().getCounterData().setPromonoPercent(0);
			Context.getInstance().getCounterData().setProlymphPercent(0);
			Context.getInstance().getCounterData().setMegakaryPercent(0);
			Context.getInstance().getCounterData().setReactiveLymphPercent(0);
			Context.getInstance().getCounterData().setPlasmaCellPercent(0);
			Context.getInstance().getCounterData().setBasoPercent(0);
			Context.getInstance().getCounterData().setEosPercent(0);
			Context.getInstance().getCounterData().setNrbcPercent(0);
			Context.getInstance().getCounterData().setBlastPercent(0);
			Context.getInstance().getCounterData().setPromyeloPercent(0);
			Context.getInstance().getCounterData().setMyeloPercent(0);
			Context.getInstance().getCounterData().setMetamyeloPercent(0);
			Context.getInstance().getCounterData().setBandPercent(0);
			Context.getInstance().getCounterData().setSegPercent(0);
			Context.getInstance().getCounterData().setLymphPercent(0);
			Context.getInstance().getCounterData().setMonoPercent(0);
			Context.getInstance().getCounterData().setTotalPercent(0);
		} else {
			// Percent is 100 × cell ÷ total in floating point. For example 30 segs out of a total
			// of 200 gives 15.0.
			double perCent = 100 * ((double) Integer.parseInt(other_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setOtherPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(promono_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setPromonoPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(prolymph_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setProlymphPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(megakary_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setMegakaryPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(reactiveLymph_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setReactiveLymphPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(plasmaCell_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setPlasmaCellPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(baso_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setBasoPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(eos_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setEosPercent(perCent);

			// Categories left out of the total are still divided by it. For example, 10 unchecked
			// NRBC against a total of 200 gives 5.0, so the category percentages can add up to
			// more than 100.
			perCent = 100 * ((double) Integer.parseInt(nrbc_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setNrbcPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(blast_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setBlastPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(promyelo_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setPromyeloPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(myelo_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setMyeloPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(metamyelo_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setMetamyeloPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(band_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setBandPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(seg_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setSegPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(lymph_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setLymphPercent(perCent);

			perCent = 100 * ((double) Integer.parseInt(mono_count.getText()) / Integer.parseInt(total_count.getText()));
			Context.getInstance().getCounterData().setMonoPercent(perCent);
			
			// The total is stored as exactly 100 rather than as the sum of the computed values.
			Context.getInstance().getCounterData().setTotalPercent(100);
		}
	}

	// Indicates if user is counting or subtracting with an evident background color change.
	private void colorBackgroundRed() {
		// Every one of the 18 count fields, total included, gets the same inline tint while
		// subtract mode is on.
		other_count.setStyle("-fx-control-inner-background: #FFE4E1");
		promono_count.setStyle("-fx-control-inner-background: #FFE4E1");
		prolymph_count.setStyle("-fx-control-inner-background: #FFE4E1");
		megakary_count.setStyle("-fx-control-inner-background: #FFE4E1");
		reactiveLymph_count.setStyle("-fx-control-inner-background: #FFE4E1");
		plasmaCell_count.setStyle("-fx-control-inner-background: #FFE4E1");
		baso_count.setStyle("-fx-control-inner-background: #FFE4E1");
		eos_count.setStyle("-fx-control-inner-background: #FFE4E1");
		nrbc_count.setStyle("-fx-control-inner-background: #FFE4E1");
		blast_count.setStyle("-fx-control-inner-background: #FFE4E1");
		promyelo_count.setStyle("-fx-control-inner-background: #FFE4E1");
		myelo_count.setStyle("-fx-control-inner-background: #FFE4E1");
		metamyelo_count.setStyle("-fx-control-inner-background: #FFE4E1");
		band_count.setStyle("-fx-control-inner-background: #FFE4E1");
		seg_count.setStyle("-fx-control-inner-background: #FFE4E1");
		lymph_count.setStyle("-fx-control-inner-background: #FFE4E1");
		mono_count.setStyle("-fx-control-inner-background: #FFE4E1");
		total_count.setStyle("-fx-control-inner-background: #FFE4E1");
	}

	// Resets the style of all count text fields to the default.
	private void resetBackgroundColor() {
		// An empty inline style hands each field back to its stylesheet look, removing the
		// subtract tint.
		other_count.setStyle("");
		promono_count.setStyle("");
		prolymph_count.setStyle("");
		megakary_count.setStyle("");
		reactiveLymph_count.setStyle("");
		plasmaCell_count.setStyle("");
		baso_count.setStyle("");
		eos_count.setStyle("");
		nrbc_count.setStyle("");
		blast_count.setStyle("");
		promyelo_count.setStyle("");
		myelo_count.setStyle("");
		metamyelo_count.setStyle("");
		band_count.setStyle("");
		seg_count.setStyle("");
		lymph_count.setStyle("");
		mono_count.setStyle("");
		total_count.setStyle("");
	}
	
	// Copies the current counts and checkbox states into the shared CounterData.
	private void storeCurrentCounts() {
		// Seventeen category tallies, both checkbox states, the target and the total are copied,
		// so the percentages window can work from raw counts as well as percentages.
		CounterData cd = Context.getInstance().getCounterData();
		cd.setnBand(Integer.parseInt(band_count.getText()));
		cd.setnBaso(Integer.parseInt(baso_count.getText()));
		cd.setnBlast(Integer.parseInt(blast_count.getText()));
		cd.setnEos(Integer.parseInt(eos_count.getText()));
		cd.setnLymph(Integer.parseInt(lymph_count.getText()));
		cd.setnMegakary(Integer.parseInt(megakary_count.getText()));
		cd.setnMetamyelo(Integer.parseInt(metamyelo_count.getText()));
		cd.setnMono(Integer.parseInt(mono_count.getText()));
		cd.setnMyelo(Integer.parseInt(myelo_count.getText()));
		cd.setnNrbc(Integer.parseInt(nrbc_count.getText()));
		cd.setnOther(Integer.parseInt(other_count.getText()));
		cd.setnPlasmaCell(Integer.parseInt(plasmaCell_count.getText()));
		cd.setnProlymph(Integer.parseInt(prolymph_count.getText()));
		cd.setnPromono(Integer.parseInt(promono_count.getText()));
		cd.setnPromyelo(Integer.parseInt(promyelo_count.getText()));
		cd.setnReactiveLymph(Integer.parseInt(reactiveLymph_count.getText()));
		cd.setnSeg(Integer.parseInt(seg_count.getText()));
		cd.setMegakaryIsIncluded(megakary_checkbox.isSelected());
		cd.setNrbcIsIncluded(nrbc_checkbox.isSelected());
		cd.setTargetCountCur(Integer.parseInt(countGiven.getText()));
		cd.setCurrentTotalCount(Integer.parseInt(total_count.getText()));
	}
	
}
