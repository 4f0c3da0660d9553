/*
 * Paints the Swing component of a SwingNode into an RGB image and writes it to a file as PNG,
 * wrapping I/O failures in an unchecked exception.
 */
package view;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javafx.embed.swing.SwingNode;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JComponent;

public abstract class ViewUtil {
	
	public static void savePaneAsImage(SwingNode pane, File file) {
		try {
			JComponent content = pane.getContent();
			// The image takes the component's current size, so it captures the view as it is laid
			// out right now.
			final BufferedImage bufferedImage = new BufferedImage(content.getWidth(), content.getHeight(),
			        BufferedImage.TYPE_INT_RGB);

			Graphics2D graphics = bufferedImage.createGraphics();
			content.paint(graphics);

			Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("png");
			ImageWriter writer = iter.next();
			try (FileImageOutputStream fos = new FileImageOutputStream(file)) {
				writer.setOutput(fos);

				IIOImage img = new IIOImage(bufferedImage, null, null);

				writer.write(null, img, writer.getDefaultWriteParam());
			} finally {
				// The writer is disposed whether writing succeeded or threw.
				writer.dispose();
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
}
