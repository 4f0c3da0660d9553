/*
 * Shows a blocking warning alert that lists the output sets of the implementation and the
 * specification on separate lines; the constructor returns only after the user closes it.
 */
package view;

import javafx.scene.control.Alert;

public class TiocoFailedDialog {
	
	public TiocoFailedDialog(String outImpl, String outSpec) {
		Alert alert = new Alert(Alert.AlertType.WARNING);
		alert.setTitle("Tioco was violated");
		alert.setHeaderText(
				"output set of implementation: " +
		                outImpl + System.lineSeparator() +
				"output set of specification: " +
		                outSpec
		);
		alert.showAndWait();
	}
}
