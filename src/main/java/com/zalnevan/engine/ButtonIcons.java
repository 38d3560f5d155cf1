/*
 * Cuts the buttons sprite sheet into ImagePair icons once, when constructed: one icon for each of
 * the five fixed game buttons and one per practice game. Frames are fetched by index through
 * RenderLoop.getFrame. The practice list keeps the order of the view's practice games, so index i
 * in both lists refers to the same game.
 */
package com.zalnevan.engine;

import com.zalnevan.client.GameClientView;
import com.zalnevan.client.RenderLoop;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class ButtonIcons {
	
	private final List<ImagePair> practiceGameIcons;
	private final ImagePair concedeIcon, pushOutIcon, retakeIcon, appearanceIcon, rackIcon;

	public ButtonIcons(GameClientView clientView) {
		// Sheet frames 0 to 4 are the five fixed buttons. Practice game buttons take frames from 5 onward,
		// one per getPracticeGames() entry, in the same order.
		BufferedImage spriteSheet = clientView.loadBufferedImage("buttons.png", false);
		
		concedeIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 0));
		pushOutIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 1));
		retakeIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 2));
		appearanceIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 3));
		rackIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 4));
		
		practiceGameIcons = new ArrayList<ImagePair>();
		// The practice game count is read from the view only here, so a game added later gets no
		// icon.
		for(int i = 0; i < clientView.getPracticeGames().size(); i++) {
			BufferedImage frame = RenderLoop.getFrame(spriteSheet, i + 5);
			practiceGameIcons.add(new ImagePair(frame));
		}
	}

	/**
	 * Returns the internal list itself, so a change made by any caller is seen by every other
	 * caller.
	 */
	public final List<ImagePair> getPracticeGameIcons() {
		return practiceGameIcons;
	}

	public final ImagePair getConcedeIcon() {
		return concedeIcon;
	}

	public final ImagePair getPushOutIcon() {
		return pushOutIcon;
	}

	public final ImagePair getRetakeIcon() {
		return retakeIcon;
	}

	public final ImagePair getAppearanceIcon() {
		return appearanceIcon;
	}

	public final ImagePair getRackIcon() {
		return rackIcon;
	}
}
