/*
 * Shows one picture at a time, starting with a black image loaded from the classpath. chooseImage
 * swaps in one of ten pictures picked at random, and clearScreen puts the black image back. A
 * picture larger than the panel in either direction is first scaled to exactly the panel size. The
 * width and height fields start as the screen size, and each chooseImage call replaces them with
 * the panel's current size. paintComponent reads those fields to center pictures that are smaller
 * in both directions, and every change ends with repaint.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {
	
	private BufferedImage image;
	
	private int width;
	private int height;
	
	public ImagePanel() {	
		try {
			URL url = RandomPicture.class.getResource("/black.png");
						
			// Screen size is used only until the first chooseImage call replaces it with the
			// panel's real size.
			width  = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			height = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		
			image = ImageIO.read(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void chooseImage() {
		width  = getWidth();
		height = getHeight();
		
		Random rn = new Random();
		// nextInt(10) yields 0 to 9, so number is 1 to 10, each equally likely, and the default
		// branch is never reached.
		int number = rn.nextInt(10) + 1;
		
		String fileName = "";
		
		switch (number) {
		case 1:
			fileName = "/image1.jpeg";
			break;
		case 2:
			fileName = "/image2.jpeg";
			break;
		case 3:
			fileName = "/image3.jpg";
			break;
		case 4:
			fileName = "/image4.jpg";
			break;
		case 5:
			fileName = "/image5.jpg";
			break;
		case 6:
			fileName = "/image6.png";
			break;
		case 7:
			fileName = "/image7.jpg";
			break;
		case 8:
			fileName = "/image8.jpg";
			break;
		case 9:
			fileName = "/image9.jpg";
			break;
		case 10:
			fileName = "/image10.jpg";
			break;
		default:
			break;
		}
		
		try {
			URL url = RandomPicture.class.getResource(fileName);
		
			image = ImageIO.read(url);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Both axes are scaled independently, so the aspect ratio is not kept. For example, a
		// 2000x1000 picture on a 1900x1000 panel becomes 1900x1000.
		if (image.getWidth() > width || image.getHeight() > height) resizeImage();
		
		repaint();
	}
	
	public void clearScreen() {
		try {
			URL url = RandomPicture.class.getResource("/black.png");
			image = ImageIO.read(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		repaint();
	}
	
	/*
	 * Resize image to fit screen resolution 
	 */
	private void resizeImage() {
		// TYPE_INT_RGB has no alpha channel, so transparent areas of a PNG come out opaque.
		BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		Graphics2D g = resizedImage.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);

		g.dispose();
		
		// Replace image with resized image
		image = resizedImage;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		int x = 0;
		int y = 0;
		
		// Only a picture strictly smaller in both directions is centered. For example, 800x600 on
		// 1900x1000 gives x=550, y=200. Anything else, including a resized picture, is drawn at
		// the top-left corner.
		if (image.getWidth() < width && image.getHeight() < height) {
			x = (width - image.getWidth()) / 2;
			y = (height - image.getHeight()) / 2;
		}
		
		// Note: coordinates are relative to panel
		g.drawImage(image, x, y, null);
	}

}
