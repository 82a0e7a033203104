/*
 * Boots the game: the constructor stores the display and a static instance, startApp creates and
 * shows a GameCanvas, and quit ends the app through that static instance, so quit needs the
 * constructor to have run.
 */
package com.gardelin.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GardeLinMidlet extends MIDlet {
	private Display display = null;
	private GameCanvas screen = null;
	private static GardeLinMidlet instance = null;

	public GardeLinMidlet() {
		display = Display.getDisplay(this);
		instance = this;
	}

	public void pauseApp() {
	}

	public void startApp() {
		// A later startApp, such as a resume after pause, skips this and keeps the existing
		// canvas.
		if (screen == null) {
			screen=new GameCanvas(display);
			display.setCurrent(screen);
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	public static GardeLinMidlet getInstance() {
		return instance;
	}

	public static void quit() {
		// Clearing the static instance means a second quit call would fail on the null reference.
		instance.notifyDestroyed();
		instance.destroyApp(true);
		instance = null;
	}
}
