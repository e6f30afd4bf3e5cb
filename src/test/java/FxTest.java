/*
 * Gives each UI test a fresh database file and a new UI on its own Stage, and hides every window
 * afterwards. Scene work goes through fx, which runs a callable on the JavaFX thread and blocks
 * for its result; nodes, button and map find controls in the stage's scene.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Opens the window on an empty database the way UI.main does: DATABASE.db_configuration(), then
 * new UI().start(stage) on the JavaFX thread. The test local.properties puts the database under
 * target/.
 */
abstract class FxTest {
	Stage stage;

	@BeforeAll
	static void startToolkit() {
		Locale.setDefault(Locale.US);
		try {
			// Platform.startup throws IllegalStateException once the toolkit is running, as it
			// already is for the second test class in the same JVM.
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
		// Without this the toolkit would exit when closeWindows hides the last window, and later
		// runLater calls would never run.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void openWindow() throws Exception {
		Files.deleteIfExists(Path.of("target/test-quakes.db"));
		DATABASE.db_configuration();
		fx(() -> {
			stage = new Stage();
			new UI().start(stage);
			return null;
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		fx(() -> {
			new ArrayList<>(Window.getWindows()).forEach(Window::hide);
			return null;
		});
	}

	static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get();
	}

	<T> List<T> nodes(Class<T> type) {
		return stage.getScene().getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast)
				.collect(Collectors.toList());
	}

	Button button(String text) {
		return nodes(Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	ImageView map() {
		return (ImageView) nodes(ScrollPane.class).get(0).getContent();
	}
}
