/*
 * Builds a screen-sized window with start, stop and reset buttons and an Options menu, then drives
 * a one-second Swing Timer. Its DrawTask counts ticks in counter, asks the panel for a random
 * picture at showImageTime, blacks it out showImageLength ticks later, and stops at runLength. All
 * state is static and shared by the listeners, the timer task and the start/stop helpers. Stopping
 * keeps counter, so a later start resumes the count. Only reset or the end of a run sets counter
 * back to zero.
 */
import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class RandomPicture {

	/**
	 * Tick count of the current run, kept across stop and start.
	 */
	private static int counter   	   = 0;
	/**
	 * Tick at which the picture appears.
	 */
	private static int showImageTime   = 10;
	/**
	 * Number of ticks the picture stays before being blacked out.
	 */
	private static int showImageLength = 5;
	/**
	 * Tick at which the run ends.
	 */
	private static int runLength  	   = 60;

	private static Timer      timer;
	/**
	 * Makes repeated start or stop presses no-ops, so only one timer runs at a time.
	 */
	private static boolean  timerStarted = false; 
	
	private static DrawTask task;
	
	/**
	 * True while a picture is up, so the black-out happens once per picture.
	 */
	private static boolean imageShown = false;
	
	// Screen resolution
	private static int width  = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	private static int height = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
	
	// Main window
	private static JFrame   frame;
	private static ImagePanel panel;
	
	// Toolbar buttons
	private static JButton bStart;
	private static JButton bStop;
	private static JButton bReset;
	
	public static void main(String[] args) {	
		initUI(); 
	}

	/*------------------------------------------------------------------------------------------\
	| UI																						|
	\------------------------------------------------------------------------------------------*/
	
	// Action listener to start button
	private static ActionListener startButtonListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			startTimer();
		}
	};	
	
	// Action listener to stop button
	private static ActionListener stopButtonListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			stopTimer();
		}
	};	
	
	// Action listener to reset button
	private static ActionListener resetButtonListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			stopTimer();
			panel.clearScreen();
			
			counter = 0;
		}
	};	
	
	// Action listener to set run length menu item
	private static ActionListener setRunLengthListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			String length = JOptionPane.showInputDialog(frame,
		            "Set run length",
		            null);
			
			if (length != null) {
				System.out.println("Set run length to: " + length);
				// DrawTask reads this field on every tick, so a new value takes effect in the
				// running count.
				runLength = Integer.parseInt(length);
			}
		}
	};	
	
	// Action listener to set show image length menu item
	private static ActionListener setShowImageLengthListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			String length = JOptionPane.showInputDialog(frame,
		            "Set show image length",
		            null);
			
			if (length != null) {
				System.out.println("Set show image length to: " + length);
				showImageLength = Integer.parseInt(length);
			}
		}
	};	
	
	// Action listener to set show image time menu item
	private static ActionListener setShowImageTimeListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			String time = JOptionPane.showInputDialog(frame,
		            "Set show image time",
		            null);
			
			// A value is accepted only when it is below the current run length. For example, with
			// runLength 60, entering 59 is taken and 60 is silently ignored.
			if (time != null && Integer.parseInt(time) < runLength) {
				System.out.println("Set show image time to: " + time);
				showImageTime = Integer.parseInt(time);
			}
		}
	};	
	
	private static void startTimer() {
		if (!timerStarted) {
			// A fresh task is created on each start, but counter is static, so the count continues
			// where it stopped.
			task     = new DrawTask();
			timer    = new Timer(1000, task);
			// Zero initial delay makes the first tick fire at once. With the defaults, the picture
			// therefore appears on tick 10, about nine seconds after start.
			timer.setInitialDelay(0);
			timer.start();
			timerStarted = true;
		}
	}
	
	private static void stopTimer() {
		if (timerStarted) {
			// counter and imageShown are left untouched, which is what lets start resume mid-run.
			timer.stop();
			timerStarted = false;
		}
	}
	
	private static void initUI() {
		// Toolbar
		JToolBar toolbar = new JToolBar();
		
		// Icons of toolbar's buttons 
		ImageIcon startButtonIcon = new ImageIcon(RandomPicture.class.getResource("/ui_start_button.png"));
		ImageIcon stopButtonIcon  = new ImageIcon(RandomPicture.class.getResource("/ui_stop_button.png"));
		ImageIcon resetButtonIcon = new ImageIcon(RandomPicture.class.getResource("/ui_reset_button.png"));
				
		// Toolbar buttons
		bStart = new JButton(startButtonIcon);
		bStop  = new JButton(stopButtonIcon);
		bReset = new JButton(resetButtonIcon);
		
		// Add action listeners to buttons
		bStart.addActionListener(startButtonListener);
		bStop.addActionListener(stopButtonListener);
		bReset.addActionListener(resetButtonListener);

		// Add buttons to toolbar
		toolbar.add(bStart);
		toolbar.add(bStop);
		toolbar.add(bReset);
		
		// Menubar and menus
		JMenuBar menubar = new JMenuBar();
		JMenu options = new JMenu("Options");
		
		JMenuItem setRunLengthMenuItem        = new JMenuItem("Set run length");
		JMenuItem setShowImageTimeMenuItem = new JMenuItem("Set show image time");
		JMenuItem setShowImageLengthMenuItem   = new JMenuItem("Set show image length");
		
		// Add action listeners to menu items
		setRunLengthMenuItem.addActionListener(setRunLengthListener);
		setShowImageTimeMenuItem.addActionListener(setShowImageTimeListener);
		setShowImageLengthMenuItem.addActionListener(setShowImageLengthListener);
		
		// Put menu items in Options menu
		options.add(setRunLengthMenuItem);
		options.add(setShowImageTimeMenuItem);
		options.add(setShowImageLengthMenuItem);
		
		menubar.add(options);
		
		// Main window properties
		frame = new JFrame("Random Picture");
		// The panel gets what the toolbar, the menu bar and the window frame leave of this area,
		// which is the size chooseImage reads.
		frame.setSize(width, height);
		
		// Panel that holds the image
		panel = new ImagePanel();
		// Added without a constraint, so it fills the center of the content pane's BorderLayout,
		// below the toolbar.
		frame.add(panel);
		
		// Add toolbar to main window
		frame.add(toolbar,BorderLayout.NORTH);
		
		// Add menubar
		frame.setJMenuBar(menubar);
		
		frame.setVisible(true);
		// A fixed window size keeps the panel size used by chooseImage and paintComponent stable.
		frame.setResizable(false);
		
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}
	
	/*------------------------------------------------------------------------------------------\
	| Timer task																				|
	\------------------------------------------------------------------------------------------*/
	
	private static class DrawTask implements ActionListener {  	 
		@Override
		public void actionPerformed(ActionEvent e) {
			counter++;
			System.out.println("Timer: " + counter + " s");
			
			// This check runs before the show check. With the defaults 10 + 5 = 15, the picture is
			// visible for ticks 10 to 14 and cleared on tick 15.
			if (imageShown && counter >= showImageTime + showImageLength) {
				panel.clearScreen();
				imageShown = false;
			}
			
			// Exact match, so a picture is chosen at most once per pass through the count.
			if (counter == showImageTime) {
				panel.chooseImage();
				imageShown = true;
			}
			
			// Stops the timer and zeroes counter before showing the message. The dialog blocks
			// this callback until it is dismissed.
			if (counter == runLength) {
				stopTimer();
				counter = 0;
				JOptionPane.showMessageDialog(frame, "Finished");
			}
		}
	}
}
