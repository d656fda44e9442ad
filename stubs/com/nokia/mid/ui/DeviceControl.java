// Stand-in for the Nokia UI API's DeviceControl: the emulator has no display light, so
// setting it does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int num, int level) {
	}
}
