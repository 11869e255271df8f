package application;

import application.model.Context;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

	@Override
	public void start(Stage primaryStage) throws IOException {
		Parent root = FXMLLoader.load(Main.class.getResource("fxml/Counter.fxml"));
		// Set after the load, because loading may replace the CounterData with the saved one and
		// the host services are not saved with it.
		Context.getInstance().getCounterData().setHostServices(getHostServices());
		primaryStage.setScene(new Scene(root));
		primaryStage.setTitle("WBC Counter");
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
