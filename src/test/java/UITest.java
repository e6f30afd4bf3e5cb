/*
 * Drives the window built by FxTest and checks the form, the table, the drawn map and zoom. Search
 * tests store five quakes, set the pickers, slider and region field, fire Search in one fx call
 * and read back the listed ids. Map checks read single pixels of the 600 by 400 map image, where
 * found quakes get red rings and the selected one yellow rings.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.PixelReader;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 5 and 6: start, search, select, magnitude slider and map zoom. */
class UITest extends FxTest {
	// Where map_mark puts longitude 90 and -90 at latitude 0 on the 600 x 400 map.
	static final int EAST_X = 148, WEST_X = 451, EQUATOR_Y = 200;

	@SuppressWarnings("unchecked")
	TableView<UI.table_data> table() {
		return nodes(TableView.class).get(0);
	}

	Color pixel(int x, int y) {
		// Pixels are read from the image itself, so coordinates are image pixels whatever the
		// zoom's fit size is.
		PixelReader map = map().getImage().getPixelReader();
		return map.getColor(x, y);
	}

	/** Stores the quakes that the searches below look through, as an update does. */
	static void store() {
		// Each quake tests an edge: quake 2 at 23:59:59.9 on 2 March is inside a range ending that
		// day, quake 3 at midnight on 3 March is outside it, quake 4 (2.9) is below a 3.7 slider,
		// and quake 5 has depth 0 so is never listed.
		DATABASE.refresh_data(List.of(
				new UI.table_data(1, "2026-03-01 10:00:00.0", 0, 90, 10, 3.7f, "NORTHERN SUMATRA"),
				new UI.table_data(2, "2026-03-02 23:59:59.9", 0, -90, 20, 5.2f, "GALAPAGOS ISLANDS"),
				new UI.table_data(3, "2026-03-03 00:00:00.0", 10, 10, 30, 6.5f, "CHAD"),
				new UI.table_data(4, "2026-03-01 12:00:00.0", 20, 20, 15, 2.9f, "LIBYA"),
				new UI.table_data(5, "2026-03-01 13:00:00.0", 30, 30, 0, 5.0f, "EGYPT")));
	}

	/** Sets the form (null clears a date), presses Search and returns the ids the table then lists. */
	List<Integer> search(String from, String to, double magnitude, String region) throws Exception {
		return fx(() -> {
			nodes(DatePicker.class).get(0).setValue(from == null ? null : LocalDate.parse(from));
			nodes(DatePicker.class).get(1).setValue(to == null ? null : LocalDate.parse(to));
			nodes(Slider.class).get(0).setValue(magnitude);
			// Date pickers hold TextFields as editors too, so the region field is picked as the
			// one whose parent is a VBox.
			nodes(TextField.class).stream().filter(f -> f.getParent() instanceof VBox).findFirst().get().setText(region);
			// fire runs the Search handler at once on this thread, so the table already holds the
			// result on the next line.
			button("Search").fire();
			return table().getItems().stream().map(UI.table_data::getid).collect(Collectors.toList());
		});
	}

	@Test
	void startOpensTheWindowWithItsControlsAndAnEmptyTable() throws Exception {
		fx(() -> {
			assertEquals("Earthquake Check", stage.getTitle());
			assertTrue(stage.isShowing());
			for (DatePicker picker : nodes(DatePicker.class))
				assertEquals(LocalDate.now(), picker.getValue());
			assertEquals(6.0, nodes(Slider.class).get(0).getValue());
			List<String> labels = nodes(Label.class).stream().map(Label::getText).collect(Collectors.toList());
			// The value label reads "6", not "6.0", before the slider first moves.
			assertTrue(labels.containsAll(List.of("From", "To", "Region", "ML(\u2265)  ", "6", "By Sample Author ")), labels.toString());
			// button throws when no button has that text, so these two calls check that both
			// buttons exist.
			button("Search");
			button("update");
			assertEquals(List.of("UTC_date", "latitude", "longitude", "depth", "magnitude", "region"),
					table().getColumns().stream().map(TableColumn::getText).collect(Collectors.toList()));
			assertTrue(table().getItems().isEmpty());
			assertEquals(600, map().getImage().getWidth());
			assertEquals(600, map().getFitWidth());
			return null;
		});
	}

	@Test
	void searchListsMatchingQuakesAndRingsThemInRed() throws Exception {
		store();
		// Both ends of the date range are whole days, magnitude is inclusive and depth must be above 0.
		assertEquals(List.of(1, 2), search("2026-03-01", "2026-03-02", 3.7, ""));
		fx(() -> {
			// Rings of radius 1 to the magnitude truncated: 3 for the 3.7, 5 for the 5.2.
			assertEquals(Color.RED, pixel(EAST_X + 3, EQUATOR_Y));
			assertEquals(Color.WHITE, pixel(EAST_X + 4, EQUATOR_Y));
			assertEquals(Color.RED, pixel(WEST_X - 5, EQUATOR_Y));
			assertEquals("NORTHERN SUMATRA", table().getColumns().get(5).getCellData(0));
			return null;
		});
		// The region matches anywhere in the text; the map is redrawn without the last search's rings.
		assertEquals(List.of(2), search("2026-03-01", "2026-03-02", 0, "PAGOS"));
		fx(() -> {
			assertEquals(Color.WHITE, pixel(EAST_X + 3, EQUATOR_Y));
			assertEquals(Color.RED, pixel(WEST_X + 5, EQUATOR_Y));
			return null;
		});
	}

	@Test
	void searchWithAClearedDateLeavesThatEndOfTheRangeOpen() throws Exception {
		store();
		// Open start: 1, 2 and 4 fall on or before 2 March, 3 is later and 5 has depth 0. The
		// expected order is by id, not date, since 4 is dated before 2 yet listed after it.
		assertEquals(List.of(1, 2, 4), search(null, "2026-03-02", 0, ""));
		// Open end: only 2 and 3 fall on or after 2 March.
		assertEquals(List.of(2, 3), search("2026-03-02", null, 0, ""));
	}

	@Test
	void searchThatMatchesNothingLeavesTableEmptyAndMapUnmarked() throws Exception {
		store();
		// A matching search first draws rings, so the all-white check below shows that a new
		// search clears them.
		search("2026-03-01", "2026-03-02", 0, "");
		assertEquals(List.of(), search("2026-03-01", "2026-03-02", 0, "NOWHERE"));
		fx(() -> {
			for (int y = 0; y < 400; y++)
				for (int x = 0; x < 600; x++)
					assertEquals(Color.WHITE, pixel(x, y));
			return null;
		});
	}

	@Test
	void selectingARowRingsItInYellowOverTheRedMarks() throws Exception {
		store();
		search("2026-03-01", "2026-03-02", 0, "");
		fx(() -> {
			// Selecting runs the selection listener at once, so the highlight is already in the
			// image.
			table().getSelectionModel().select(0);
			// Magnitude 3: the yellow centre and rings of radius 8, 13 and 18; the red rings stay.
			assertEquals(Color.YELLOW, pixel(EAST_X, EQUATOR_Y));
			assertEquals(Color.YELLOW, pixel(EAST_X + 18, EQUATOR_Y));
			assertEquals(Color.RED, pixel(EAST_X + 3, EQUATOR_Y));
			assertEquals(Color.RED, pixel(WEST_X + 5, EQUATOR_Y));
			table().getSelectionModel().select(1);
			// Magnitude 5: rings of radius 10 to 30; the first highlight is gone.
			assertEquals(Color.YELLOW, pixel(WEST_X + 30, EQUATOR_Y));
			assertEquals(Color.WHITE, pixel(EAST_X + 18, EQUATOR_Y));
			assertEquals(Color.RED, pixel(EAST_X + 3, EQUATOR_Y));
			return null;
		});
	}

	@Test
	void sliderShowsItsValueWithOneDecimal() throws Exception {
		fx(() -> {
			Slider slider = nodes(Slider.class).get(0);
			// The one-decimal value label is taken as the third child of the slider's parent.
			Label value = (Label) slider.getParent().getChildrenUnmodifiable().get(2);
			slider.setValue(4.3);
			assertEquals("4.3", value.getText());
			slider.setValue(6);
			assertEquals("6.0", value.getText());
			return null;
		});
	}

	@Test
	void mouseWheelZoomsTheMapBetween10And30() throws Exception {
		fx(() -> {
			Node pane = nodes(ScrollPane.class).get(0);
			// Each notch changes the size by a tenth of the image, with the level held between 10
			// and 30: up 1 gives 660 by 440, 30 more stops at 30 (1800 by 1200), and 40 down stops
			// at 10 (600 by 400).
			scroll(pane, 1, 1);
			assertEquals(660, map().getFitWidth());
			assertEquals(440, map().getFitHeight());
			scroll(pane, 1, 30);
			assertEquals(1800, map().getFitWidth());
			assertEquals(1200, map().getFitHeight());
			scroll(pane, -1, 40);
			assertEquals(600, map().getFitWidth());
			assertEquals(400, map().getFitHeight());
			return null;
		});
	}

	static void scroll(Node target, double deltaY, int notches) {
		// Each event is one notch; its deltaY of plus or minus 40 sets the direction, and the
		// tests expect one zoom step per event.
		for (int i = 0; i < notches; i++)
			Event.fireEvent(target, new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, false, false,
					false, false, false, 0, deltaY * 40, 0, deltaY * 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
					ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
	}
}
