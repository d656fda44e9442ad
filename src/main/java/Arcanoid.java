/*
 * MIDlet that shows a single game canvas. The constructor builds the canvas and turns on the
 * device light. Each startApp makes the canvas current, then calls its start and run in that
 * order.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Arcanoid extends MIDlet implements
		CommandListener {
	private Display display;

	private GameCanvas game;

	public Arcanoid() {
		display = Display.getDisplay(this);
		game = new GameCanvas(this);
        // Sets light 0 to level 100 through Nokia's DeviceControl.
        DeviceControl.setLights(0, 100);
	}

	public final void pauseApp() {
	}

	public final void startApp() {
		display.setCurrent(game);
		game.start();
		game.run();
	}

	public final void destroyApp(boolean unconditional) {
	}

	public final void commandAction(Command c, Displayable d) {
	}
}
