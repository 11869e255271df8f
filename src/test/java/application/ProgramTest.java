package application;

import application.model.Context;
import application.model.CounterData;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

/**
 * Starts the program through Main, as a user does, on a fresh machine state: no saved file and a
 * new CounterData, as in a new process.
 */
abstract class ProgramTest extends FxRobot {

	@BeforeEach
	void startProgram() throws Exception {
		Files.deleteIfExists(Path.of("donotedit.wbc"));
		restartProgram();
	}

	/** Starts the program again, keeping the saved file. */
	void restartProgram() throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.cleanupStages();
		Context.getInstance().setCounterData(new CounterData());
		FxToolkit.setupApplication(Main.class);
	}

	@AfterEach
	void closeWindows() throws Exception {
		FxToolkit.cleanupStages();
	}

	String label(String id) {
		return lookup("#" + id).queryLabeled().getText();
	}

	String count(String id) {
		return lookup("#" + id).queryAs(TextField.class).getText();
	}

	boolean showing(String title) {
		return listWindows().stream().anyMatch(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()) && w.isShowing());
	}

	boolean disabled(String button) {
		return lookup(button).queryButton().isDisabled();
	}

	/**
	 * Gives the keys back to the counter window after a dialog has closed, as a click on it does on
	 * a desktop; Monocle leaves no window with the keyboard.
	 */
	void backToCounter() {
		interact(() -> window("WBC Counter").requestFocus());
	}

	/** Clicks into the field and types the value in place of its text. */
	void retype(TextField input, String value) {
		clickOn(input).type(KeyCode.END).eraseText(input.getText().length()).write(value);
	}

	/** Types into the text field of the dialog that is showing. */
	void enterInDialog(String value) {
		retype(lookup(".dialog-pane .text-field").query(), value);
	}
}
