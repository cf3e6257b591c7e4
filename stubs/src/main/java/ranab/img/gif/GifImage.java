// Stand-in for Rana Bhattacharyya's GIF encoder: an image to paint on, written as GIF by javax.imageio.
package ranab.img.gif;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifImage {

	private final BufferedImage image;

	public GifImage(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public Graphics2D getGraphics() {
		return image.createGraphics();
	}

	/** Writes the image as GIF and closes the stream. */
	public void encode(OutputStream out) throws IOException {
		try {
			if (!ImageIO.write(image, "gif", out))
				throw new IOException("No GIF writer");
		} finally {
			out.close();
		}
	}
}
