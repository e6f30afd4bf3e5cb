import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** Job 4: the update button against the stand-in source in stubs/, which the test starts itself. */
class UpdateTest extends FxTest {

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Presses update with the source at the port and returns what the dialog says right after. */
	String press(int port) throws Exception {
		System.setProperty("quakes.source", "http://localhost:" + port + "/?view=");
		return fx(() -> {
			button("update").fire();
			return said();
		});
	}

	static String said() {
		return Window.getWindows().stream().map(window -> window.getScene().getRoot())
				.filter(root -> root instanceof DialogPane).map(root -> ((DialogPane) root).getContentText())
				.findFirst().get();
	}

	/** Waits for the update to end and returns what the dialog says then. */
	static String result() throws Exception {
		for (int tries = 0; tries < 100 && fx(UpdateTest::said).equals(" updating..."); tries++)
			Thread.sleep(100);
		return fx(UpdateTest::said);
	}

	static List<String> stored() {
		return DATABASE.load_data("2026-01-01", "2026-12-31", 0, 0, "").stream()
				.map(quake -> quake.getid() + " " + quake.getlatitude() + " " + quake.getlongitude())
				.sorted().collect(Collectors.toList());
	}

	@Test
	void updateStoresNewQuakesFromTheSourceStartingOnAnEmptyTable() throws Exception {
		Path source = Path.of("target/source-quakes.csv");
		Files.writeString(source, "11,2026-12-01 08:00:00.0,35.5,139.2,40,6.1,EASTERN HONSHU\n"
				+ "12,2026-12-02 09:30:00.5,-33.4,-71.6,25,5.4,CENTRAL CHILE, OFFSHORE\n");
		int port = freePort();
		QuakeSource.main(new String[] { source.toString(), String.valueOf(port) });

		press(port);
		assertEquals("update successfully", result());
		assertEquals(List.of("11 35.5 139.2", "12 -33.4 -71.6"), stored());

		// Only the quake newer than the latest stored one is read from the source.
		Files.writeString(source, "13,2026-12-03 01:00:00.0,-6.1,130.7,120,5.8,BANDA SEA\n", StandardOpenOption.APPEND);
		List<UI.table_data> fresh = NETWORK.get_data();
		assertEquals(List.of(13), fresh.stream().map(UI.table_data::getid).collect(Collectors.toList()));
		DATABASE.refresh_data(fresh);
		assertEquals(List.of("11 35.5 139.2", "12 -33.4 -71.6", "13 -6.1 130.7"), stored());
	}

	@Test
	void updateKeepsTheWindowDrawingWhileTheSourceIsSilentThenSaysItFailed() throws Exception {
		try (ServerSocket source = new ServerSocket(0)) {
			assertEquals(" updating...", press(source.getLocalPort()));
		}
		// The source has gone away without an answer.
		assertEquals("failed to link to online source", result());
		assertEquals(List.of(), stored());
	}
}
