/*
 * Builds an advert panel for the server's applicationAdvert.do address, docks it on the frame's
 * west side and revalidates the frame so it shows.
 */
package com.zalnevan.client;

final class AdvertLoader implements Runnable {
	private GameFrame frame;

	AdvertLoader(final GameFrame frame) {
		this.frame = frame;
	}

	public final void run() {
		frame.advertPanel = new AdvertPanel(frame.getServerUrl().getProtocol() + "://" + frame.getServerUrl().getAuthority() + "/applicationAdvert.do");
		frame.getContentPane().add(frame.advertPanel, "West");
		frame.validate();
	}
}
