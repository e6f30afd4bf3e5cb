/*
 * Builds a fixed-size JavaFX window for browsing earthquake records: a side column of filters and
 * buttons, a results table, and a scrollable world map. Search reads the two dates, the region
 * text and the magnitude slider. It asks DATABASE.load_data for rows, puts them into the shared
 * Data list that backs the table, then redraws the map with a red disc per row. Selecting a table
 * row redraws from the latest red map with yellow rings around that row. Update runs
 * NETWORK.get_data and DATABASE.refresh_data on a background thread and reports the outcome in one
 * reused information dialog.
 */
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class UI extends Application {
	private Stage stage;
	private VBox row1_vb;
	private DatePicker fromDatePicker;
	private DatePicker toDatePicker;
	private ImageView title;
	/**
	 * The unmarked map loaded from Mercator.jpg; every redraw copies it, so it is never changed,
	 * and its width and height set the bounds for all drawing.
	 */
	private Image image;
	private ImageView imageView1;
	/**
	 * The map with the red marks from the latest search; map_mark_select copies it as its base, so
	 * it has to be rebuilt whenever Data changes.
	 */
	private Image marked_image;
	private Button search;
	private Button update;
	private TableView<table_data> table;
	private Label region_label;
	private TextField region_input;
	private Label slider_label;
	private Slider slider;
	private Label slider_value;
	private Label author;
	private Alert alert;
	/**
	 * Backs the table's rows and is the list map_mark walks, so the table and the red marks come
	 * from the same search result.
	 */
	final ObservableList<table_data> Data = FXCollections.observableArrayList();
	/**
	 * Shared by the date converter and the prompt text, so typed and displayed dates use one
	 * format, e.g. 2020-03-05.
	 */
	private final String pattern = "yyyy-MM-dd";

	public static void main(String[] args) {
		// Runs before launch, so the database setup is done before any button can call DATABASE.
		DATABASE.db_configuration();
		// Setting the US locale before the UI starts makes String.format print the slider value
		// with a dot as the decimal separator, and sets the locale the date pickers format with.
		Locale.setDefault(Locale.US);
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		// The field must be set before initUI, which puts the scene on this.stage.
		this.stage = stage;
		stage.setTitle("Earthquake Check");
		initUI();
		stage.show();
	}

	private void initUI() {
		VBox vbox = new VBox(20);
		Scene scene = new Scene(vbox, 780, 610);
		stage.setScene(scene);
		stage.setResizable(false);
		GridPane gridPane = new GridPane();
		gridPane.setVgap(5);
		gridPane.setHgap(5);
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		gridPane.setStyle("-fx-font-size: 12px ;-fx-background-color: white;");
		vbox.getChildren().add(gridPane);
		
		// row1_vb layout
		row1_vb = new VBox();
		row1_vb.setSpacing(10);
		row1_vb.setPadding(new Insets(0, 5, 5, 5	));
		row1_vb.setMinWidth(180);
		row1_vb.setMaxWidth(180);
		gridPane.add(row1_vb, 0, 1, 1, 1);
		title = new ImageView(new Image("title.png"));
		row1_vb.getChildren().add(title);
		title.setFitWidth(170);
		title.preserveRatioProperty().set(true);
		// date layout
		alert = new Alert(Alert.AlertType.INFORMATION);
		alert.setTitle("Information Dialog");
		fromDatePicker = new DatePicker();
		toDatePicker = new DatePicker();
		// Converts picker text to and from LocalDate in the yyyy-MM-dd pattern; empty or null text
		// becomes a null date. Text that does not match the pattern makes LocalDate.parse throw
		// DateTimeParseException.
		StringConverter<LocalDate> converter = new StringConverter<LocalDate>() {
	        DateTimeFormatter dateFormatter =
	            DateTimeFormatter.ofPattern(pattern);

	        @Override 
	        public String toString(LocalDate date) {
	            if (date != null) {
	                return dateFormatter.format(date);
	            } else {
	                return "";
	            } 
	        }

	        @Override 
	        public LocalDate fromString(String string) {
	            if (string != null && !string.isEmpty()) {
	                return LocalDate.parse(string, dateFormatter);
	            } else {
	                return null;
	            } 
	        }
	    };
	    fromDatePicker.setConverter(converter); 
	    fromDatePicker.setPromptText(pattern.toLowerCase()); 
	    // Both ends start at today, so a first search without edits asks for the range from today
	    // to today.
	    fromDatePicker.setValue(LocalDate.now());
	    toDatePicker.setConverter(converter); 
	    toDatePicker.setPromptText(pattern.toLowerCase()); 
	    toDatePicker.setValue(LocalDate.now());
		Label fromLabel = new Label("From");
		Label toLabel = new Label("To");
		GridPane.setHalignment(fromLabel, HPos.LEFT);
		GridPane.setHalignment(toLabel, HPos.LEFT);
		row1_vb.getChildren().addAll(fromLabel,fromDatePicker,toLabel,toDatePicker );
		// region layout
		region_label = new Label("Region");
		region_input = new TextField();
		region_input.setMaxWidth(165);
		row1_vb.getChildren().addAll(region_label, region_input);
		
		// magnitude layout
		slider_value = new Label("6");
		slider_label = new Label("ML(\u2265)  ");
		slider = new Slider();
		slider.setMaxWidth(100);
		HBox mag = new HBox();
		mag.getChildren().addAll(slider_label,slider,slider_value);
		row1_vb.getChildren().addAll(mag);
		// Range 0 to 10, with arrow keys stepping by 0.1; the label starts as "6" and after the
		// first move shows one decimal, e.g. 6.25 shows as 6.3.
		slider.setMin(0.0);
		slider.setMax(10.0);
		slider.setValue(6.0);
		slider.setMajorTickUnit(1);
		slider.setMinorTickCount(10);
		slider.setBlockIncrement(0.1);
		slider.valueProperty().addListener((observable, oldValue, newValue) -> {
			slider_value.setText(String.format("%.1f", newValue));
		});
		
		// search and update button layout
		HBox bt_box = new HBox();
		search = new Button("Search");
		bt_box.getChildren().add(search);
		row1_vb.getChildren().add(bt_box); 
		search.setOnAction(event -> {
			LocalDate fromDate = fromDatePicker.getValue();
			LocalDate toDate = toDatePicker.getValue();
			// A cleared date field leaves that end of the range open.
			String date1 = fromDate == null ? "0000-01-01" : fromDate.toString();
			String date2 = toDate == null ? "9999-12-31" : toDate.toString();
			// Depth is always passed as 0; the window has no field for it.
			float depth = 0;
			float magnitude = (float) slider.getValue();
			String region = region_input.getText();
            // Clearing Data also clears the table selection, which fires the selection listener
            // with a null item; that listener skips null.
            Data.clear();
            Data.addAll(DATABASE.load_data(date1, date2, magnitude, depth, region));
            // Must follow addAll because map_mark draws only the rows in Data; the result is kept
            // in marked_image as the base for later selection highlights.
            marked_image=map_mark();
            imageView1.setImage(marked_image);
        });
		update = new Button("update");
		bt_box.getChildren().add(update);
		bt_box.setSpacing(50);
		update.setOnAction(event -> {
			// The single alert is reused: it is shown without blocking, with an interim text that
			// the worker thread later replaces.
			alert.setContentText(" updating...");
			alert.show();
			// The fetch runs off the JavaFX thread so the window keeps drawing; the result is shown
			// back on it.
			Thread fetch = new Thread(() -> {
				try {
					// Only IOException is caught; on success the alert text changes, but the table
					// is not reloaded until Search is pressed again.
					DATABASE.refresh_data(NETWORK.get_data());
					Platform.runLater(() -> alert.setContentText("update successfully"));
				} catch (IOException e) {
					Platform.runLater(() -> alert.setContentText("failed to link to online source"));
				}
			});
			// A daemon thread does not keep the JVM running if the window is closed while the
			// fetch is still going.
			fetch.setDaemon(true);
			fetch.start();
		});
		
		// table data layout
		Pane pane = new Pane();
		table = new TableView<>();
		table.setMaxHeight(190);
		pane.getChildren().add(table);
		gridPane.add(pane, 0, 2, 2, 1);
		table.setEditable(false);
		// Fires with null when Data is cleared or the selection is removed, hence the check before
		// drawing.
		table.getSelectionModel().selectedItemProperty().addListener((observable, oldValue,newValue) -> {
			if(table.getSelectionModel().getSelectedItem()!=null)
				imageView1.setImage(map_mark_select(newValue));
		});
		// PropertyValueFactory finds each value by name, first through a method such as
		// latitudeProperty and then through a getter such as getUTC_date, so these strings must
		// match table_data's method names.
		TableColumn<table_data, String> UTC_date = new TableColumn<>("UTC_date");
		UTC_date.setCellValueFactory(new PropertyValueFactory<>("UTC_date"));
		UTC_date.setMinWidth(200);
		UTC_date.setResizable(false);
		TableColumn<table_data, String> latitude = new TableColumn<>("latitude");
		latitude.setCellValueFactory(new PropertyValueFactory<>("latitude"));
		latitude.setMinWidth(50);
		latitude.setResizable(false);
		TableColumn<table_data, String> longitude = new TableColumn<>("longitude");
		longitude.setCellValueFactory(new PropertyValueFactory<>("longitude"));
		longitude.setMinWidth(50);
		longitude.setResizable(false);
		TableColumn<table_data, String> depth = new TableColumn<>("depth");
		depth.setCellValueFactory(new PropertyValueFactory<>("depth"));
		depth.setMinWidth(50);
		depth.setResizable(false);
		TableColumn<table_data, String> magnitude = new TableColumn<>("magnitude");
		magnitude.setCellValueFactory(new PropertyValueFactory<>("magnitude"));
		magnitude.setMinWidth(50);
		magnitude.setResizable(false);
		TableColumn<table_data, String> region = new TableColumn<>("region");
		region.setCellValueFactory(new PropertyValueFactory<>("region"));
		region.setMinWidth(260);
		region.setResizable(false);
		// Table and map share Data, so refilling it updates the rows shown without further calls.
		table.setItems(Data);
		table.getColumns().addAll(UTC_date,latitude,longitude,depth,magnitude,region);
		
		// map image
		ScrollPane map_pane = new ScrollPane();
		// Loaded here, just before map_mark on the next lines, which reads its pixels and size.
		image = new Image( "Mercator.jpg");
		imageView1 = new ImageView();
		imageView1.setFitWidth(600);
		imageView1.setFitHeight(400);
		imageView1.preserveRatioProperty().set(true);
		// With Data still empty at startup, this just copies the plain map.
		marked_image=map_mark();
		imageView1.setImage(marked_image);
		// Zoom level 10 gives the same 600 by 400 fit size set above. Each level adds 60 px of
		// width and 40 of height, keeping the 3:2 ratio, up to 1800 by 1200 at level 30.
		DoubleProperty zoomProperty = new SimpleDoubleProperty(10);
		zoomProperty.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				imageView1.setFitWidth(zoomProperty.get() * 60);
				imageView1.setFitHeight(zoomProperty.get() * 40);
			}
		});
		// As a filter it sees every scroll over the pane before the pane handles it, and it does
		// not consume the event. Each event moves the zoom by one level within 10 to 30, whatever
		// the size of deltaY.
		map_pane.addEventFilter(ScrollEvent.ANY, new EventHandler<ScrollEvent>() {
			@Override
			public void handle(ScrollEvent event) {
				if (event.getDeltaY() > 0 && zoomProperty.get() < 30) {
					zoomProperty.set(zoomProperty.get() + 1);
				} else if (event.getDeltaY() < 0 && zoomProperty.get() > 10) {
					zoomProperty.set(zoomProperty.get() - 1);
				}
			}
		});
		map_pane.setMaxHeight(400);
		map_pane.setMaxWidth(600);
		map_pane.setMinHeight(400);
		gridPane.add(map_pane, 1, 0, 1, 2);
		map_pane.setContent(imageView1);
		
		author = new Label();
		gridPane.add(author, 0, 3);
		author.setStyle("-fx-font-size: 10px;");
		author.setText("By Sample Author ");
		
	}

	/**
	 * Copies the base map pixel by pixel into a new WritableImage, so image itself stays unmarked,
	 * then draws a red mark for each row in Data.
	 */
	private Image map_mark(){
		PixelReader pixelReader = image.getPixelReader();
		WritableImage wImage = new WritableImage((int) image.getWidth(), (int) image.getHeight());
		PixelWriter pixelWriter = wImage.getPixelWriter();
		Color color;
		for (int readY = 0; readY < image.getHeight(); readY++) {
			for (int readX = 0; readX < image.getWidth(); readX++) {
				color = pixelReader.getColor(readX, readY);
				pixelWriter.setColor(readX, readY, color);
			}
		}
		// convert lat-long to x-y
		for (table_data quake : Data) {
			float x = 0;
			float y = 0;
			// Mymath.latlongtomercator turns the row's longitude and latitude into two ints; the
			// call with 360 and 180 gives the value used as the full x span for scaling.
			int x_y[] = Mymath.latlongtomercator(quake.getlongitude(), quake.getlatitude());
			int n360_180[] = Mymath.latlongtomercator(360, 180);
			int magnitude = (int) quake.getmagnitude();
			int write_x;
			int write_y;
			// A negative first coordinate is shifted up by the full span, so every x falls in one
			// positive range before scaling.
			if (x_y[0] < 0) {
				x = n360_180[0] + x_y[0];
			} else
				x = x_y[0];
			// y counts down from 90, so larger second coordinates land nearer the top; e.g. a
			// second coordinate of 0 gives y = 90 and write_y = half the image height.
			y = 90 - x_y[1];
			write_x = (int) (image.getWidth() * x / n360_180[0]);
			write_y = (int) (image.getHeight() * y / 180);
			// The magnitude is truncated to int, and rings of radius 1 up to that value are drawn,
			// giving a filled red disc; e.g. 6.8 gives rings 1 to 6, and anything below 1 draws
			// nothing.
			for (int i = 1; i <= magnitude; i++) {
				wImage = write_map(wImage, i, write_x, write_y, Color.RED);
			}
		}
		return wImage;
	}
	private Image map_mark_select(table_data selected){
		// Starts from marked_image, the latest map with all red marks, so a new selection replaces
		// the previous yellow highlight instead of adding to it. marked_image always has the same
		// size as image because map_mark builds it that way.
		PixelReader pixelReader = marked_image.getPixelReader();
		WritableImage wImage = new WritableImage((int) image.getWidth(), (int) image.getHeight());
		PixelWriter pixelWriter = wImage.getPixelWriter();
		Color color;
		for (int readY = 0; readY < image.getHeight(); readY++) {
			for (int readX = 0; readX < image.getWidth(); readX++) {
				color = pixelReader.getColor(readX, readY);
				pixelWriter.setColor(readX, readY, color);
			}
		}
		float x = 0;
		float y = 0;
		int x_y[] = Mymath.latlongtomercator(selected.getlongitude(), selected.getlatitude());
		int n360_180[] = Mymath.latlongtomercator(360, 180);
		int magnitude = (int) selected.getmagnitude();
		int write_x;
		int write_y;
		if (x_y[0] < 0) {
			x = n360_180[0] + x_y[0];
		} else
			x = x_y[0];
		y = 90 - x_y[1];
		write_x = (int) (image.getWidth() * x / n360_180[0]);
		write_y = (int) (image.getHeight() * y / 180);
		// The center pixel is set only when strictly inside the image; a coordinate of exactly 0
		// is skipped, the same rule write_map uses.
		if (write_x > 0 && write_x < image.getWidth() && write_y > 0 && write_y < image.getHeight())
			pixelWriter.setColor(write_x, write_y, Color.YELLOW);
		// Rings start at radius 5 + magnitude and step by 5, so they stay outside the red disc of
		// the same row; e.g. magnitude 6 gives radii 11, 16, 21, 26, 31, 36, while a magnitude
		// below 1 leaves only the center dot.
		for (int i = 1; i <= magnitude; i++) {
			wImage = write_map(wImage, i * 5 + magnitude, write_x, write_y, Color.YELLOW);
		}
		return wImage;
	}

	/**
	 * Draws a circle outline of the given radius around (write_x, write_y) on wimage and returns
	 * the same object, which callers reassign. Bounds use the base image's size, which equals
	 * wimage's size for every caller.
	 */
	private WritableImage write_map(WritableImage wimage, int radius, int write_x, int write_y, Color color) {
		PixelWriter pixelWriter = wimage.getPixelWriter();
		int H;
		// This pass steps across x and takes H = floor(sqrt(r² − i²)) as the y offset, mirrored
		// into four quadrants; for radius 3 the offsets are (0,3), (1,2), (2,2), (3,0).
		for (int i = 0; i <= radius; i++) {
			H = (int) Math.sqrt(radius * radius - i * i);
			if (write_x + i < image.getWidth() && write_y - H > 0 && write_x + i > 0 && write_y - H < image.getHeight())
				pixelWriter.setColor(write_x + i, write_y - H, color);
			if (write_x - i > 0 && write_y - H > 0 && write_x - i < image.getWidth() && write_y - H < image.getHeight())
				pixelWriter.setColor(write_x - i, write_y - H, color);
			if (write_x + i < image.getWidth() && write_y + H < image.getHeight() && write_x + i > 0
					&& write_y + H > 0)
				pixelWriter.setColor(write_x + i, write_y + H, color);
			if (write_x - i > 0 && write_y + H < image.getHeight() && write_x - i < image.getWidth()
					&& write_y + H > 0)
				pixelWriter.setColor(write_x - i, write_y + H, color);
		}
		// The second pass swaps the axes, so the steep parts near the left and right of the
		// circle, which the first pass leaves with gaps, are filled too. Pixels outside the image,
		// or on row or column 0, are skipped.
		for (int i = 0; i <= radius; i++) {
			H = (int) Math.sqrt(radius * radius - i * i);
			if (write_x + H < image.getWidth() && write_y - i > 0 && write_x + H > 0 && write_y - i < image.getHeight())
				pixelWriter.setColor(write_x + H, write_y - i, color);
			if (write_x - H > 0 && write_y - i > 0 && write_x - H < image.getWidth() && write_y - i < image.getHeight())
				pixelWriter.setColor(write_x - H, write_y - i, color);
			if (write_x + H < image.getWidth() && write_y + i < image.getHeight() && write_x + H > 0
					&& write_y + i > 0)
				pixelWriter.setColor(write_x + H, write_y + i, color);
			if (write_x - H > 0 && write_y + i < image.getHeight() && write_x - H < image.getWidth()
					&& write_y + i > 0)
				pixelWriter.setColor(write_x - H, write_y + i, color);
		}
		return wimage;
	}
	// table_data class
	public static class table_data {
		/**
		 * Each table_data holds one earthquake row as JavaFX properties the table can read; id is
		 * kept but shown in no column. UTC_date has no matching property method, so its column
		 * reads it through getUTC_date.
		 */
		private SimpleStringProperty UTC_date;
		private int id;
		private SimpleFloatProperty latitude;
		private SimpleFloatProperty longitude;
		private SimpleFloatProperty depth;
		private SimpleFloatProperty magnitude;
		private SimpleStringProperty region;

		/**
		 * Each value gets its own property object; the setters change that object in place rather
		 * than replacing it.
		 */
		public table_data(int id, String date, float latitude, float longitude, float depth, float magnitude, String region) {
			this.id = id;
			UTC_date = new SimpleStringProperty(date);
			this.latitude = new SimpleFloatProperty(latitude);
			this.longitude = new SimpleFloatProperty(longitude);
			this.depth = new SimpleFloatProperty(depth);
			this.magnitude = new SimpleFloatProperty(magnitude);
			this.region = new SimpleStringProperty(region);
		}

		public void setid(int id) {
			this.id = id;
		}

		public int getid() {
			return id;
		}

		public void setUTC_date(String date) {
			UTC_date.set(date);
		}

		public void setlatitude(float latitude) {
			this.latitude.set(latitude);
		}

		public void setlongitude(float longitude) {
			this.longitude.set(longitude);
		}

		public void setdepth(float depth) {
			this.depth.set(depth);
		}

		public void setmagnitude(float magnitude) {
			this.magnitude.set(magnitude);
		}

		public void setregion(String region) {
			this.region.set(region);
		}

		public String getUTC_date() {
			return UTC_date.get();
		}

		public float getlatitude() {
			return latitude.get();
		}

		public float getlongitude() {
			return longitude.get();
		}

		public float getdepth() {
			return depth.get();
		}

		public float getmagnitude() {
			return magnitude.get();
		}

		public String getregion() {
			return region.get();
		}

		/**
		 * PropertyValueFactory reaches latitude, longitude, depth, magnitude and region through
		 * these methods, because its getter lookup expects a capital letter after get, which the
		 * lowercase getters above lack.
		 */
		public SimpleFloatProperty longitudeProperty() {
			return longitude;
		}

		public SimpleFloatProperty latitudeProperty() {
			return latitude;
		}

		public SimpleFloatProperty depthProperty() {
			return depth;
		}

		public SimpleFloatProperty magnitudeProperty() {
			return magnitude;
		}

		public SimpleStringProperty regionProperty() {
			return region;
		}
	}
}
