/*
 * Wraps a JavaFX open-file dialog that filters for .xml files and exposes only its title and the
 * open call, which returns null when the user cancels.
 */
package view;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

public class FileChooserUppaal {
	private final FileChooser fileChooser = new FileChooser();
	
	public FileChooserUppaal() {
		ExtensionFilter extFilter = new ExtensionFilter("UPPAAL XML files (*.xml)", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter);
	}
		
	public final void setTitle(String title) {
		fileChooser.setTitle(title);
	}
	
	public File showOpenDialog(Window ownerWindow) {
		return fileChooser.showOpenDialog(ownerWindow);
	}
}
