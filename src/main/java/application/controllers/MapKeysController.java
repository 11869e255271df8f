/*
 * Backs a JavaFX dialog that lets the user reassign the single-character shortcut keys stored in
 * the counter data held by the Context singleton. initialize copies each stored key into its text
 * field, validateBox reacts to an edit of one field, and validateAllBoxes checks every field,
 * rejects duplicate keys, writes the keys back through updateShortcuts, serializes the counter
 * data to a file and closes the window. closePage closes the window without writing anything, so
 * unsaved edits are discarded. Validation must pass before updateShortcuts runs, because the
 * setters receive the field text unchecked.
 */
package application.controllers;

import application.model.Context;
import application.model.Util;

import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class MapKeysController {

    /**
     * One FXML-injected field per shortcut; validateAllBoxes checks them and joins their text in
     * this same declaration order, from other_key through toggleAdd_key.
     */
    @FXML private TextField other_key;
    @FXML private TextField promonocyte_key;
    @FXML private TextField prolymphocyte_key;
    @FXML private TextField megakaryocytes_key;
    @FXML private TextField reactiveLymphocytes_key;
    @FXML private TextField plasmaCells_key;
    @FXML private TextField basophils_key;
    @FXML private TextField eosinophils_key;
    @FXML private TextField nrbc_key;
    @FXML private TextField blasts_key;
    @FXML private TextField promyelocytes_key;
    @FXML private TextField myelocytes_key;
    @FXML private TextField metamyelocytes_key;
    @FXML private TextField bands_key;
    @FXML private TextField segmentedNeutrophilis_key;
    @FXML private TextField lymphocytes_key;
    @FXML private TextField monocytes_key;
    @FXML private TextField toggleAdd_key;

    /**
     * Shared by validation and save failures, so its text is rewritten before each use rather than
     * kept between runs.
     */
    @FXML private Label errorMessage;
    @FXML private Button saveShortcuts_btn;
    @FXML private Button cancel_btn;

    /**
     * Runs after FXML injection, so every annotated field is already set when the getters below
     * are copied in.
     */
    @FXML
    public void initialize()
    {
        // runLater queues the focus request on the FX thread to run after initialize and the
        // current loading step have finished, rather than during loading.
        Platform.runLater(()->saveShortcuts_btn.requestFocus());

        // The shared counter data is read once here; later changes to it while the dialog is open
        // do not reach these fields.
        other_key.setText(Context.getInstance().getCounterData().getOther_key());
        promonocyte_key.setText(Context.getInstance().getCounterData().getPromono_key());
        prolymphocyte_key.setText(Context.getInstance().getCounterData().getProlymph_key());
        megakaryocytes_key.setText(Context.getInstance().getCounterData().getMegakary_key());
        reactiveLymphocytes_key.setText(Context.getInstance().getCounterData().getReactiveLymph_key());
        plasmaCells_key.setText(Context.getInstance().getCounterData().getPlasmaCell_key());
        basophils_key.setText(Context.getInstance().getCounterData().getBaso_key());
        eosinophils_key.setText(Context.getInstance().getCounterData().getEos_key());
        nrbc_key.setText(Context.getInstance().getCounterData().getNrbc_key());
        blasts_key.setText(Context.getInstance().getCounterData().getBlast_key());
        promyelocytes_key.setText(Context.getInstance().getCounterData().getPromyelo_key());
        myelocytes_key.setText(Context.getInstance().getCounterData().getMyelo_key());
        metamyelocytes_key.setText(Context.getInstance().getCounterData().getMetamyelo_key());
        bands_key.setText(Context.getInstance().getCounterData().getBand_key());
        segmentedNeutrophilis_key.setText(Context.getInstance().getCounterData().getSeg_key());
        lymphocytes_key.setText(Context.getInstance().getCounterData().getLymph_key());
        monocytes_key.setText(Context.getInstance().getCounterData().getMono_key());
        toggleAdd_key.setText(Context.getInstance().getCounterData().getToggle_key());
    }

    /**
     * Checks only the field that fired the event: save stays disabled and focus returns to that
     * field until it holds exactly one character. validateAllBoxes rechecks every field before
     * anything is saved.
     */
    @FXML
    public void validateBox(Event event)
    {
        saveShortcuts_btn.setDisable(true);

        // The cast expects this handler to be wired only to TextField controls; any other source
        // throws ClassCastException.
        TextField source = (TextField) event.getSource();
        if (!isCharacter(source.getText()))
        {
            saveShortcuts_btn.setDisable(true);
            Platform.runLater(()->source.requestFocus());
        }
        else
            saveShortcuts_btn.setDisable(false);
    }

    /**
     * Runs on the save action and stops at the first problem found, so at most one error is shown
     * per click.
     */
    @FXML
    public void validateAllBoxes(ActionEvent event)
    {
        // Reset on every run because an earlier run may have left a duplicate-key or save-failure
        // message in the label; it stays hidden unless a check below fails.
        errorMessage.setText("Invalid Entry: Each shortcut key should be exactly 1 char long.");
        errorMessage.setVisible(false);

        // Fields are checked in declaration order and only the first invalid one gets focus.
        // Example: other_key empty and bands_key holding "ab" puts focus on other_key, and
        // bands_key is not reported until other_key is fixed.
        if (!isCharacter(other_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->other_key.requestFocus());
        }
        else if (!isCharacter(promonocyte_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->promonocyte_key.requestFocus());
        }
        else if (!isCharacter(prolymphocyte_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->prolymphocyte_key.requestFocus());
        }
        else if (!isCharacter(megakaryocytes_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->megakaryocytes_key.requestFocus());
        }
        else if (!isCharacter(reactiveLymphocytes_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->reactiveLymphocytes_key.requestFocus());
        }
        else if (!isCharacter(plasmaCells_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->plasmaCells_key.requestFocus());
        }
        else if (!isCharacter(basophils_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->basophils_key.requestFocus());
        }
        else if (!isCharacter(eosinophils_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->eosinophils_key.requestFocus());
        }
        else if (!isCharacter(nrbc_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->nrbc_key.requestFocus());
        }
        else if (!isCharacter(blasts_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->blasts_key.requestFocus());
        }
        else if (!isCharacter(promyelocytes_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->promyelocytes_key.requestFocus());
        }
        else if (!isCharacter(myelocytes_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->myelocytes_key.requestFocus());
        }
        else if (!isCharacter(metamyelocytes_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->metamyelocytes_key.requestFocus());
        }
        else if (!isCharacter(bands_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->bands_key.requestFocus());
        }
        else if (!isCharacter(segmentedNeutrophilis_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->segmentedNeutrophilis_key.requestFocus());
        }
        else if (!isCharacter(lymphocytes_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->lymphocytes_key.requestFocus());
        }
        else if (!isCharacter(monocytes_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->monocytes_key.requestFocus());
        }
        else if (!isCharacter(toggleAdd_key.getText()))
        {
            errorMessage.setVisible(true);
            Platform.runLater(()->toggleAdd_key.requestFocus());
        }
        else
        {
            // Every field is known to be exactly one character here, so keys is 18 characters
            // long, one per key.
            String keys = other_key.getText() + promonocyte_key.getText() + prolymphocyte_key.getText() + megakaryocytes_key.getText() + reactiveLymphocytes_key.getText() + plasmaCells_key.getText() + basophils_key.getText() + eosinophils_key.getText()
                    + nrbc_key.getText() + blasts_key.getText() + promyelocytes_key.getText() + myelocytes_key.getText() + metamyelocytes_key.getText() + bands_key.getText() + segmentedNeutrophilis_key.getText() + lymphocytes_key.getText()
                    + monocytes_key.getText() + toggleAdd_key.getText();

            // Strip the last key each pass and check whether it still appears among the remaining keys
            boolean duplicateFound = false;
            // Runs once per character. Because the remainder is checked after each removal, the
            // reported key is the duplicate found furthest toward the end: with other and toggle
            // both 'x', the first pass reports 'x'. The last pass leaves an empty remainder, so it
            // can never report a duplicate.
            for(int i = keys.length()-1 ; i>=0 ; i--)
            {
                // Example: keys "a","b","a" give keys="aba". The first pass takes lastKey="a" and
                // leaves "ab", which contains "a", so a duplicate is found. The comparison is
                // case-sensitive, so "A" and "a" count as different keys.
                String lastKey = keys.substring(keys.length()-1);
                keys = keys.substring(0, keys.length()-1);

                if(keys.contains(lastKey))
                {
                    errorMessage.setText("Invalid Entry: The shortcut key '"+lastKey+"' is used more than once.");
                    errorMessage.setVisible(true);
                    duplicateFound = true;
                    break;
                }
            }

            if(!duplicateFound)
            {
                // Must come before serialize so that the object written to the file already
                // carries the new keys.
                updateShortcuts();
                try {
                    // If writing fails, the window stays open and says so. The new keys remain in
                    // memory for this run.
                    Util.serialize(Context.getInstance().getCounterData(),"donotedit.wbc");
                } catch (IOException e) {
                    // The stack trace goes to standard error, while the label shows the exception
                    // message to the user.
                    e.printStackTrace();
                    errorMessage.setText("The shortcut keys could not be saved: " + e.getMessage());
                    errorMessage.setVisible(true);
                    return;
                }
                // Any node in the dialog would yield the same window; the cast expects that window
                // to be a Stage.
                Stage stage = (Stage) saveShortcuts_btn.getScene().getWindow();
                stage.close();
            }

        }
    }

    /**
     * Closes the dialog without calling updateShortcuts or writing the file, so the counter data
     * keeps the keys it had before the dialog opened.
     */
    @FXML
    public void closePage()
    {
        Stage stage = (Stage) cancel_btn.getScene().getWindow();
        stage.close();
    }

    /**
     * Copies each field into its matching setter with no checks of its own; validateAllBoxes only
     * calls it after every field has passed the length and duplicate checks.
     */
    @FXML
    private void updateShortcuts()
    {
        Context.getInstance().getCounterData().setOther_key(other_key.getText());
        Context.getInstance().getCounterData().setPromono_key(promonocyte_key.getText());
        Context.getInstance().getCounterData().setProlymph_key(prolymphocyte_key.getText());
        Context.getInstance().getCounterData().setMegakary_key(megakaryocytes_key.getText());
        Context.getInstance().getCounterData().setReactiveLymph_key(reactiveLymphocytes_key.getText());
        Context.getInstance().getCounterData().setPlasmaCell_key(plasmaCells_key.getText());
        Context.getInstance().getCounterData().setBaso_key(basophils_key.getText());
        Context.getInstance().getCounterData().setEos_key(eosinophils_key.getText());
        Context.getInstance().getCounterData().setNrbc_key(nrbc_key.getText());
        Context.getInstance().getCounterData().setBlast_key(blasts_key.getText());
        Context.getInstance().getCounterData().setPromyelo_key(promyelocytes_key.getText());
        Context.getInstance().getCounterData().setMyelo_key(myelocytes_key.getText());
        Context.getInstance().getCounterData().setMetamyelo_key(metamyelocytes_key.getText());
        Context.getInstance().getCounterData().setBand_key(bands_key.getText());
        Context.getInstance().getCounterData().setSeg_key(segmentedNeutrophilis_key.getText());
        Context.getInstance().getCounterData().setLymph_key(lymphocytes_key.getText());
        Context.getInstance().getCounterData().setMono_key(monocytes_key.getText());
        Context.getInstance().getCounterData().setToggle_key(toggleAdd_key.getText());

    }
    /**
     * True only for a non-null string of length one. Length counts UTF-16 code units, so a
     * character that needs a surrogate pair has length two and is rejected, while a single space
     * passes.
     */
    private boolean isCharacter(String s)
    {
        if(s!=null && s.length()==1)
            return true;

        return false;
    }

    /**
     * Selecting the whole text on click lets the next keystroke replace the current key rather
     * than add a second character, which validateBox would then reject.
     */
    @FXML
    public void selectAll(MouseEvent event)
    {
        ((TextField)event.getSource()).selectAll();
    }

}
