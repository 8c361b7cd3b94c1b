/*
 * Starts the program once and then drives its window through an ordered series of tests. Standard
 * output is copied into a buffer, and each test checks the lines printed there. Tests also check
 * painted pixels, which are captured by painting the panel into an image. Clicks, painting and
 * dialog answers all run on the Swing event thread, while the test thread polls for results. The
 * frame, the panel, its background colour and the buffer are static, so they are shared across
 * tests, and only the buffer is cleared before each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/*
 * Drives the real window as a user would. The Options tests set a short run (4 s, picture at 1 s for 2 s)
 * that the Start, Stop and Reset tests then use.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RandomPictureTest {

	/**
	 * These are indexes into the list returned by all(frame, JButton.class), so the toolbar must
	 * hold the buttons in this order.
	 */
	private static final int START = 0, STOP = 1, RESET = 2;

	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static JFrame frame;
	private static ImagePanel panel;
	/**
	 * The background colour without alpha; it separates margins from picture and a placeholder
	 * from an empty panel.
	 */
	private static int background;

	@BeforeAll
	static void startProgram() {
		PrintStream console = System.out;
		// A tee that sends each byte to the real console and to out, with autoflush on.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				out.write(b);
			}
		}, true));
		RandomPicture.main(new String[0]);
		// Relies on the program's window being the first frame listed once main returns.
		frame = (JFrame) Frame.getFrames()[0];
		panel = all(frame, ImagePanel.class).get(0);
		background = panel.getBackground().getRGB() & 0xffffff;
	}

	@BeforeEach
	void clearOutput() {
		out.reset();
	}

	@Test @Order(1)
	void startOpensWindowWithToolbarMenuAndBlackPanel() throws Exception {
		assertEquals("Random Picture", frame.getTitle());
		List<JButton> buttons = all(frame, JButton.class);
		assertEquals(3, buttons.size());
		for (JButton button : buttons) assertTrue(button.getIcon().getIconWidth() > 0);
		JMenu options = frame.getJMenuBar().getMenu(0);
		assertEquals("Options", options.getText());
		List<String> items = new ArrayList<>();
		for (int i = 0; i < options.getItemCount(); i++) items.add(options.getItem(i).getText());
		assertEquals(List.of("Set run length", "Set show image time", "Set show image length"), items);
		assertEquals(0, centre());
	}

	@Test @Order(2)
	void setRunLengthTakesTypedValueAndCancelKeepsIt() throws Exception {
		set(0, "4");
		set(0, null);
		assertEquals(List.of("Set run length to: 4"), lines());
	}

	@Test @Order(3)
	void setShowImageTimeIsRefusedUnlessBelowRunLength() throws Exception {
		set(1, "1");
		set(1, "4");
		set(1, null);
		assertEquals(List.of("Set show image time to: 1"), lines());
	}

	@Test @Order(4)
	void setShowImageLengthTakesTypedValueAndCancelKeepsIt() throws Exception {
		set(2, "2");
		set(2, null);
		assertEquals(List.of("Set show image length to: 2"), lines());
	}

	@Test @Order(5)
	void startShowsPictureThenBlackThenFinishes() throws Exception {
		press(START);
		// Shown at 1 s for 2 s, the picture appears at tick 1, goes black at tick 3 (1 + 2) and
		// the run ends at tick 4.
		waitForPicture();
		assertEquals("Timer: 1 s", last());
		waitFor(() -> centre() == 0);
		assertEquals("Timer: 3 s", last());
		finish();
		assertEquals("Timer: 4 s", last());
	}

	@Test @Order(6)
	void stopPausesCountAndStartGoesOn() throws Exception {
		press(START);
		waitFor(() -> !lines().isEmpty());
		press(STOP);
		// A 1.5 s sleep is longer than one tick, so a running timer would have printed a second
		// line.
		Thread.sleep(1500);
		assertEquals(List.of("Timer: 1 s"), lines());
		press(START);
		waitFor(() -> lines().size() == 2);
		assertEquals("Timer: 2 s", last());
		finish();
	}

	@Test @Order(7)
	void resetStopsClearsAndCountsFromOne() throws Exception {
		press(START);
		waitForPicture();
		press(RESET);
		assertEquals(0, centre());
		// Nothing is cleared after the first tick, so a later tick would add a second line.
		Thread.sleep(1200);
		assertEquals(List.of("Timer: 1 s"), lines());
		out.reset();
		press(START);
		waitFor(() -> !lines().isEmpty());
		press(RESET);
		assertEquals(List.of("Timer: 1 s"), lines());
		out.reset();
		// Ticks wait for the event thread: none comes between Start and a Reset held down for 1.2 s
		SwingUtilities.invokeAndWait(() -> {
			all(frame, JButton.class).get(START).doClick();
			// A doClick with a time holds the button down on the event thread, blocking it for
			// 1200 ms.
			all(frame, JButton.class).get(RESET).doClick(1200);
		});
		Thread.sleep(1200);
		assertEquals(List.of(), lines());
	}

	@Test @Order(8)
	void picturesAreCentredWhenSmallerAndFillThePanelWhenLarger() throws Exception {
		boolean smaller = false, larger = false;
		// Twenty random choices are expected to include at least one picture smaller than the
		// panel and one larger.
		for (int i = 0; i < 20; i++) {
			SwingUtilities.invokeAndWait(panel::chooseImage);
			BufferedImage shot = shot();
			int[] row = shot.getRGB(0, shot.getHeight() / 2, shot.getWidth(), 1, null, 0, shot.getWidth());
			int[] column = shot.getRGB(shot.getWidth() / 2, 0, 1, shot.getHeight(), null, 0, 1);
			int left = margin(row, 0, 1), right = margin(row, row.length - 1, -1);
			int top = margin(column, 0, 1), bottom = margin(column, column.length - 1, -1);
			// A spare pixel can split unevenly: 201 spare pixels give margins of 100 and 101.
			assertTrue(Math.abs(left - right) <= 1 && Math.abs(top - bottom) <= 1, left + " " + right + " " + top + " " + bottom);
			smaller |= left > 0 && top > 0;
			larger |= left == 0 && top == 0;
		}
		assertTrue(smaller && larger);
	}

	// Pixels of the panel's background from one end of a line of pixels
	private static int margin(int[] line, int from, int step) {
		int n = 0;
		// The n < length bound stops the loop on a line made only of background, so a five-pixel
		// line of background returns 5.
		for (int i = from; n < line.length && (line[i] & 0xffffff) == background; i += step) n++;
		return n;
	}

	/**
	 * Searches depth first in getComponents order, and each match comes before its own children.
	 */
	private static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	// Whole lines only: a line being printed is left out until it ends
	private static List<String> lines() {
		String text = out.toString();
		// Cuts after the last newline, so "a\nb" gives ["a"].
		return text.substring(0, text.lastIndexOf('\n') + 1).lines().toList();
	}

	private static String last() {
		List<String> lines = lines();
		return lines.get(lines.size() - 1);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms up to 100 times (about 5 s), then asserts once more so a timeout fails
		// the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private static void press(int button) throws Exception {
		SwingUtilities.invokeAndWait(all(frame, JButton.class).get(button)::doClick);
	}

	private static BufferedImage shot() {
		BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			// Painting on the event thread keeps the panel from changing mid-paint.
			SwingUtilities.invokeAndWait(() -> panel.paint(shot.getGraphics()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return shot;
	}

	private static int centre() {
		BufferedImage shot = shot();
		return shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2) & 0xffffff;
	}

	// A placeholder fills the centre: a small one is centred, a large one shrunk to the panel
	private static void waitForPicture() throws InterruptedException {
		waitFor(() -> {
			int centre = centre();
			return centre != 0 && centre != background;
		});
	}

	private static JDialog dialog() throws InterruptedException {
		JDialog[] showing = new JDialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) showing[0] = (JDialog) window;
			return showing[0] != null;
		});
		return showing[0];
	}

	// Answers an Options dialog: types the value and presses OK, or presses Cancel when it is null
	private static void set(int item, String value) throws Exception {
		// The dialog is modal, so invokeAndWait would block until it closed; invokeLater lets this
		// thread find and answer it.
		SwingUtilities.invokeLater(frame.getJMenuBar().getMenu(0).getItem(item)::doClick);
		JDialog dialog = dialog();
		SwingUtilities.invokeAndWait(() -> {
			if (value != null) all(dialog, JTextField.class).get(0).setText(value);
			// In component order, OK comes first and Cancel second.
			all(dialog, JButton.class).get(value == null ? 1 : 0).doClick();
		});
		waitFor(() -> !dialog.isShowing());
		// An empty task lets queued events, such as the print that follows the dialog, run before
		// lines() is read.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static void finish() throws Exception {
		JDialog dialog = dialog();
		assertEquals("Finished", all(dialog, JOptionPane.class).get(0).getMessage());
		SwingUtilities.invokeAndWait(all(dialog, JButton.class).get(0)::doClick);
		waitFor(() -> !dialog.isShowing());
	}
}
