/*
 * Lists the selectable cues, each pairing a display name with its image file; toString returns the
 * display name so combo boxes show it.
 */
package com.zalnevan.client;

public enum CueStyle {
	DEFAULT("Default", "cue.png"),
	BLUE("Metallic Blue", "cue-blue.png"),
	BLACK("Black Chrome", "cue-black.png"),
	WHITE("White Diamond", "cue-white.png"),
	FLOWER("Flower Graffiti", "cue-flower.png"),
	SPIDER("Spider", "cue-spider.png"),
	COMPETITION_WINNER("Competition Winner", "cue-competition-winner.png");

	/**
	 * Order matters, since CueRenderer picks cues by index into values().
	 */
	private final String displayName;
	private final String fileName;
	
	private CueStyle(final String displayName, final String fileName) {
		this.displayName = displayName;
		this.fileName = fileName;
	}
	
	@Override
	public final String toString() {
		return this.displayName;
	}
	
	public final String getFileName() {
		return this.fileName;
	}
}
