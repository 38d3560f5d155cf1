/*
 * Standalone frame entry point whose main shows a window and which reuses the applet's static
 * action registry.
 */
package com.zalnevan.client;

public class FunkySnookerApplication extends GameFrame {

	public static void main(String[] args) {
		FunkySnookerApplication window = new FunkySnookerApplication();
		window.setVisible(true);
	}

	public final ActionRegistry getActionRegistry() {
		return FunkySnookerApplet.registry;
	}
}
