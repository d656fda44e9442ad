/*
 * Checks that FrameSprite splits its name string at semicolons into one image per name, with a
 * trailing semicolon adding no frame, and that a frame index past the last draws nothing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FrameSpriteTest {
	@Test
	public void eachSemicolonSeparatedNameIsOneFrame() throws Exception {
		// Sets up the emulated device before any image is made.
		new Phone();
		FrameSprite sprite = new FrameSprite("b8;b1;b2");
		assertEquals(3, sprite.getFrameCount());
		for (Image frame : sprite.frames)
			assertNotNull(frame);
		assertEquals(1, new FrameSprite("b8").getFrameCount());
		sprite = new FrameSprite("b8;b1;");
		assertEquals(2, sprite.getFrameCount());
		assertNotNull(sprite.frames[1]);
	}

	@Test
	public void anIndexPastTheFramesDrawsNothing() throws Exception {
		new Phone();
		FrameSprite sprite = new FrameSprite("b8;b1;b2");
		Image image = Image.createImage(16, 8);
		int[] before = new int[16 * 8], after = new int[16 * 8];
		image.getRGB(before, 0, 16, 0, 0, 16, 8);
		// Index 3 is one past the last of the three frames, so the pixels stay as they were; index
		// 2 changes them.
		sprite.draw(image.getGraphics(), 8, 8, 3);
		image.getRGB(after, 0, 16, 0, 0, 16, 8);
		assertArrayEquals(before, after);
		sprite.draw(image.getGraphics(), 8, 8, 2);
		image.getRGB(after, 0, 16, 0, 0, 16, 8);
		assertFalse(java.util.Arrays.equals(before, after));
	}
}
