/*
 * Sets up a windowless MicroEmulator device once, then for each Phone builds the Arcanoid MIDlet
 * and a GameCanvas on it, and paints the canvas into a 176 by 208 offscreen image, one call per
 * frame. Key helpers pair keyPressed with keyReleased around some number of frames. get, set and
 * at reach GameCanvas's private fields by reflection, so tests can both check and arrange the
 * game's state. Calls the MIDlet makes on its host are recorded in hostCalls, shared by every
 * Phone.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's default device with no window, the MIDlet made as the host makes
 * it, and its GameCanvas driven frame by frame; private state is read and set by reflection.
 */
class Phone {
	/**
	 * Static because the host proxy is installed once; tests clear it before the call they check.
	 */
	static final List<String> hostCalls = new ArrayList<String>();

	final GameCanvas game;
	private final Graphics screen;

	Phone() throws Exception {
		// The device and host are set up once per JVM and kept for later Phones; only the MIDlet
		// context, MIDlet and canvas are new each time.
		if (DeviceFactory.getDevice() == null) {
			final ClassLoader loader = Phone.class.getClassLoader();
			EmulatorContext context = new EmulatorContext() {
				final DisplayComponent component = new NoUiDisplayComponent();
				final InputMethod input = new J2SEInputMethod();
				final FontManager fonts = new J2SEFontManager();
				final DeviceDisplay display = new J2SEDeviceDisplay(this);

				public DisplayComponent getDisplayComponent() {
					return component;
				}

				public InputMethod getDeviceInputMethod() {
					return input;
				}

				public DeviceDisplay getDeviceDisplay() {
					return display;
				}

				public FontManager getDeviceFontManager() {
					return fonts;
				}

				public InputStream getResourceAsStream(String name) {
					// Class loader resource names take no leading slash, so an absolute MIDP name
					// is made relative.
					return loader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			DeviceFactory.setDevice(DeviceImpl.create(context, loader, DeviceImpl.DEFAULT_LOCATION,
					J2SEDevice.class));
			// The host: records which of its calls the MIDlet makes.
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(loader,
					new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
						hostCalls.add(method.getName());
						return null;
					}));
		}
		// A fresh context on this thread comes before the MIDlet is built, and the MIDlet is made
		// current before the canvas is built on it.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		Arcanoid midlet = new Arcanoid();
		MIDletBridge.setCurrentMIDlet(midlet);
		game = new GameCanvas(midlet);
		screen = Image.createImage(176, 208).getGraphics();
	}

	/** A Phone whose game has gone through the logo and loading to the main menu. */
	static Phone atMenu() throws Exception {
		Phone phone = new Phone();
		// One frame of logo, six of loading and one more, as the start test steps through them.
		phone.frames(8);
		return phone;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			game.paint(screen);
	}

	/** Presses the key of a game action (Canvas.FIRE, UP, ...) for one frame. */
	void press(int action) {
		hold(action, 1);
	}

	void hold(int action, int frames) {
		// The game action becomes this canvas's key code, which stays down through the given
		// frames.
		int key = game.getKeyCode(action);
		game.keyPressed(key);
		frames(frames);
		game.keyReleased(key);
	}

	void key(int keyCode) {
		// Press and release come with no frame between them, so only the key handlers see the key.
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
	}

	int state() {
		return get("screenState");
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) {
		try {
			return (T) field(name).get(game);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	void set(String name, Object value) {
		try {
			field(name).set(game, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	int at(String array, int i) {
		// Returns an element of the live array; the set below writes into that array, so changes
		// reach the game directly.
		return ((int[]) get(array))[i];
	}

	void set(String array, int i, int value) {
		((int[]) get(array))[i] = value;
	}

	private static Field field(String name) {
		try {
			// Only fields declared in GameCanvas itself are found; a missing name or an access
			// failure becomes an AssertionError that fails the test.
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}
}
