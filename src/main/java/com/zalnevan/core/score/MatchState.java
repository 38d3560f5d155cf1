package com.zalnevan.core.score;

import com.zalnevan.engine.TargetData;

/**
 * Read-only view of a match's settings and targets.
 */
public interface MatchState {
  
  /**
   * Each element describes one target.
   */
  public TargetData[] getTargets();
  public double getDistance();

  public double getHitRadius();
  
  public double getPenalty();
  public double getScoreMultiplier();
  public double getTimeLimit();
  public double getReloadTime();
  public double getMoveSpeed();
  public String getMatchName();

  public int getRoundCount();

  public double getBonus();
  public double getDelay();
  public double getSpread();
  public double getRecoil();
  public double getTolerance();
  
  public boolean isReady();
}
