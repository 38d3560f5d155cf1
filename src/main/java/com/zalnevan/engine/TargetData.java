/*
 * Holds the fixed settings of one table variant: image names, size, colour, physics constants,
 * cushion and pocket lists and an optional inner rectangle. Every field is final and set once by
 * the constructor. The lists stay as the references passed in, and their getters hand them back
 * directly.
 */
package com.zalnevan.engine;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

public final class TargetData {
  
  /**
   * Shared immutable empty list for targets with no cushions or pockets.
   */
  public static final List EMPTY = Collections.emptyList(); 

  private final String quarterImageName;

  private final String markingsImageName;

  private final String lightingImageName;

  private final Color color;

  private final List pockets;

  private final int width;

  private final int height;

  private final double rollingFriction;

  private final double maxPower;

  private final double ballRestitution;

  private final double cushionRestitution;

  private final List cushions;

  private final boolean hasInnerArea;

  /**
   * The constructor stores the four inner bounds whatever hasInnerArea is; nothing here relates
   * the bounds to the flag.
   */
  private final double innerLeft;

  private final double innerRight;

  private final double innerTop;

  private final double innerBottom;

  /**
   * Parameter order differs from field order: width and height come right after the quarter image
   * name, and the lighting image name comes before the markings one, so check argument positions
   * in each call.
   */
  public TargetData(String quarterImageName, int width, int height, String lightingImageName, String markingsImageName, Color color, double rollingFriction,
      double maxPower, double ballRestitution, double cushionRestitution, List cushions, List pockets, boolean hasInnerArea, double innerLeft,
      double innerRight, double innerTop, double innerBottom) {

    this.quarterImageName = quarterImageName;
    this.width = width;
    this.height = height;
    this.lightingImageName = lightingImageName;
    this.markingsImageName = markingsImageName;
    this.color = color;
    this.rollingFriction = rollingFriction;
    this.maxPower = maxPower;
    this.ballRestitution = ballRestitution;
    this.cushionRestitution = cushionRestitution;
    this.cushions = cushions;
    this.pockets = pockets;
    this.hasInnerArea = hasInnerArea;
    this.innerLeft = innerLeft;
    this.innerRight = innerRight;
    this.innerTop = innerTop;
    this.innerBottom = innerBottom;
  }

  public final Color getColor() {
    return color;
  }

  public final String getQuarterImageName() {
    return quarterImageName;
  }

  public final String getMarkingsImageName() {
    return markingsImageName;
  }

  public final String getLightingImageName() {
    return lightingImageName;
  }

  /**
   * True only when no colour was given.
   */
  public final boolean isColorless() {
    
    if (color == null) {

      return true;
    }

    return false;
  }
  
	/**
	 * Always returns true and reads no state.
	 */
	public static boolean isAvailable() {
		return true;
	}

  public final List getPockets() {
    return pockets;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final double getRollingFriction() {
    return rollingFriction;
  }

  /**
   * Returns the list given to the constructor itself, so changes made to that list show here.
   */
  public final List getCushions() {
    return cushions;
  }

  public final double getInnerLeft() {
    return innerLeft;
  }

  public final double getInnerRight() {
    return innerRight;
  }

  public final double getInnerTop() {
    return innerTop;
  }

  public final double getInnerBottom() {
    return innerBottom;
  }
  
  public final double getMaxPower() {
    return maxPower;
  }

  public final double getBallRestitution() {
    return ballRestitution;
  }

  public final double getCushionRestitution() {
    return cushionRestitution;
  }

  public final boolean hasInnerArea() {
    return hasInnerArea;
  }
  
  /**
   * Always returns true, like isAvailable.
   */
  public static boolean isCompatible() {
    return true;
  }
}
