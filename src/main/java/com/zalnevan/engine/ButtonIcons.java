package com.zalnevan.engine;

import com.zalnevan.client.GameClientView;
import com.zalnevan.client.RenderLoop;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class ButtonIcons {
	
	private final List<ImagePair> extraIcons;
	private final ImagePair normalIcon, hoverIcon, pressedIcon, disabledIcon, selectedIcon;

	public ButtonIcons(GameClientView clientView) {
		// Sheet frames 0 to 4 are the five fixed buttons. Practice game buttons take frames from 5 onward,
		// one per getPracticeGames() entry, in the same order.
		BufferedImage spriteSheet = clientView.loadBufferedImage("buttons.png", false);
		
		normalIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 0));
		hoverIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 1));
		pressedIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 2));
		disabledIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 3));
		selectedIcon = new ImagePair(RenderLoop.getFrame(spriteSheet, 4));
		
		extraIcons = new ArrayList<ImagePair>();
		for(int i = 0; i < clientView.getPracticeGames().size(); i++) {
			BufferedImage frame = RenderLoop.getFrame(spriteSheet, i + 5);
			extraIcons.add(new ImagePair(frame));
		}
	}

	/**
	 * Returns the internal list itself, so callers share it.
	 */
	public final List<ImagePair> getPracticeGameIcons() {
		return extraIcons;
	}

	public final ImagePair getConcedeIcon() {
		return normalIcon;
	}

	public final ImagePair getPushOutIcon() {
		return hoverIcon;
	}

	public final ImagePair getRetakeIcon() {
		return pressedIcon;
	}

	public final ImagePair getAppearanceIcon() {
		return disabledIcon;
	}

	public final ImagePair getRackIcon() {
		return selectedIcon;
	}
}
