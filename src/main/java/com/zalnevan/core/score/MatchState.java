package com.zalnevan.core.score;

import com.zalnevan.engine.TargetData;

/**
 * Read-only view of a match's settings and table variants.
 */
public interface MatchState {
  
  /**
   * Each element describes one table variant.
   */
  public TargetData[] getTableVariants();
  public double getRightCushionX();

  public double getTopCushionY();
  
  public double getBottomCushionY();
  public double getBlackSpotX();
  public double getBaulkLineX();
  public double getCentreY();
  public double getCentreX();
  public String getMatchName();

  public int getRedCount();

  public double getPinkSpotX();
  public double getMaxBallX();
  public double getMaxBallY();
  public double getMinBallY();
  public double getDRadius();
  
  public boolean isPowerSnooker();
}
