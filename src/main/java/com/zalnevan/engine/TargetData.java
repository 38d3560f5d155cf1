package com.zalnevan.engine;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * Immutable holder for a target's layout and display values. The lists are stored as given and are
 * not copied.
 */
public final class TargetData {
  
  /**
   * Shared immutable empty list for targets with no groups or entries.
   */
  public static final List EMPTY = Collections.emptyList(); 

  private final String title;

  private final String subtitle;

  private final String code;

  private final Color color;

  private final List entries;

  private final int width;

  private final int height;

  private final double originX;

  private final double originY;

  private final double scaleX;

  private final double scaleY;

  private final List groups;

  private final boolean flagged;

  private final double offsetX;

  private final double offsetY;

  private final double radius;

  private final double angle;

  public TargetData(String title, int width, int height, String code, String subtitle, Color color, double originX,
      double originY, double scaleX, double scaleY, List groups, List entries, boolean flagged, double offsetX,
      double offsetY, double radius, double angle) {

    this.title = title;
    this.width = width;
    this.height = height;
    this.code = code;
    this.subtitle = subtitle;
    this.color = color;
    this.originX = originX;
    this.originY = originY;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.groups = groups;
    this.entries = entries;
    this.flagged = flagged;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.radius = radius;
    this.angle = angle;
  }

  public final Color getColor() {
    return color;
  }

  public final String getTitle() {
    return title;
  }

  public final String getSubtitle() {
    return subtitle;
  }

  public final String getCode() {
    return code;
  }

  /**
   * A null colour is what marks a target as colourless.
   */
  public final boolean isColorless() {
    
    if (color == null) {

      return true;
    }

    return false;
  }
  
	/**
	 * Always returns true.
	 */
	public static boolean isAvailable() {
		return true;
	}

  public final List getEntries() {
    return entries;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final double getOriginX() {
    return originX;
  }

  public final List getGroups() {
    return groups;
  }

  public final double getOffsetX() {
    return offsetX;
  }

  public final double getOffsetY() {
    return offsetY;
  }

  public final double getRadius() {
    return radius;
  }

  public final double getAngle() {
    return angle;
  }
  
  public final double getOriginY() {
    return originY;
  }

  public final double getScaleX() {
    return scaleX;
  }

  public final double getScaleY() {
    return scaleY;
  }

  public final boolean isFlagged() {
    return flagged;
  }
  
  /**
   * Always returns true.
   */
  public static boolean isCompatible() {
    return true;
  }
}
