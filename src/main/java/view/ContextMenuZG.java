/*
 * Context menu with one item that opens a PNG save dialog and passes the chosen file to a callback
 * supplied by the caller, which does the saving.
 */
package view;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

public class ContextMenuZG extends ContextMenu {
	private FileChooser fileChooser = new FileChooser();

	public ContextMenuZG(Consumer<File> saveAsImageCallback) {
		fileChooser.setInitialFileName("img.png");
		ExtensionFilter extFilter = new ExtensionFilter("PNG images (*.png)", "*.png");
		fileChooser.getExtensionFilters().add(extFilter);

        MenuItem saveAsImg = new MenuItem("Save as image");

        saveAsImg.setOnAction(e -> openFileChooser().ifPresent(saveAsImageCallback));

        getItems().addAll(
        		saveAsImg
        );
	}
	
	private Optional<File> openFileChooser() {
		File file = fileChooser.showSaveDialog(null);
		if(file != null) {
			// A file is accepted only if its parent directory exists and its name ends in .png in
			// any case, such as IMG.PNG; otherwise the result is empty and the callback never
			// runs.
			if(file.getParentFile().exists() && file.getName().toLowerCase().endsWith(".png")) {
				return Optional.of(file);
			}
		}
		
		return Optional.empty();
	}
	
}
