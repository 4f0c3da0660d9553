/*
 * Launches JavaFX from main; the runtime then calls start, which loads the window layout from the
 * FXML resource, titles the stage and shows it.
 */
package main;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The JavaFX application: shows the main window, whose controller is {@link viewmodel.MainWindow}.
 */
public class App extends Application
{
    public static void main( String[] args ) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws IOException {
        // A failing load throws IOException out of start.
        Parent root = FXMLLoader.load(App.class.getResource("/viewmodel/MainWindow.fxml"));
        stage.setTitle("TIOCO Tester");
        stage.setScene(new Scene(root));
        stage.show();
    }
}
