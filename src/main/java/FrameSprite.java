import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FrameSprite {
	private int frameCount = 1;

	public Image frames[];

	/**
	 * Returns null when the resource cannot be read, and the caller stores that null as a frame.
	 */
	static final Image loadImage(String name) {
		Image im = null;
		name += ".png";
		try {
			im = Image.createImage(name);
		} catch (IOException ex) {
		}
		return im;
	}

	/**
	 * Centres the frame horizontally on x and puts its bottom edge on y. An out-of-range index
	 * draws nothing.
	 */
	public final void draw(Graphics g, int x, int y, int i) {
		if (i < getFrameCount())
			g.drawImage(frames[i], x - frames[i].getWidth() / 2, y
					- frames[i].getHeight(), 0);
	}

	public final int getFrameCount() {
		return frameCount;
	}

	// framesNames is a ';'-separated list of image names, without leading '/' and ".png"
	FrameSprite(String framesNames) {
		int i, n = 0;

		// A ';' in the last position is not counted as a separator.
		for (i = 0; i < framesNames.length(); i++) {
			if (framesNames.charAt(i) == ';' && i < framesNames.length() - 1)
				frameCount++;
		}
		frames = new Image[frameCount];

		String imn = "/";
		for (i = 0; i < framesNames.length(); i++) {
			if (framesNames.charAt(i) != ';') {
				imn += framesNames.charAt(i);
			} else if (i < framesNames.length() - 1) {
				frames[n++] = loadImage(imn);
				imn = "/";
			}
		}
		// The last name is loaded after the loop, as no counted ';' follows it.
		frames[n] = loadImage(imn);
	}
}
