/*
 * Applet entry point exposing one static ModuleRegistry, which the standalone application also
 * returns.
 */
package com.zalnevan.client;

public class FunkySnookerApplet extends GameApplet {
	private static final long serialVersionUID = 18107L;
	public static final ActionRegistry registry = new ModuleRegistry();

	public final ActionRegistry getActionRegistry() {
		return registry;
	}
}
