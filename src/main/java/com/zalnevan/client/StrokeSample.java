/*
 * Records one drag step of a cue stroke and turns a list of steps into shot power. computePower
 * walks the list from the last index down to 0, so when the newest sample is stored first it
 * weighs most.
 */
package com.zalnevan.client;

import java.util.List;

final class StrokeSample
{

   private final double distance;

   private final long elapsedMillis;

   public StrokeSample(final double distance, final long elapsedMillis)
   {
      this.distance = distance;
      this.elapsedMillis = elapsedMillis;
   }

   private double speed()
   {
      // Elapsed time must be positive; the caller clamps it to at least 10.
      return distance / this.elapsedMillis;
   }

   /**
    * An empty list gives power 0.
    */
   public static double computePower(final List strokeSamples, final boolean exponentialSmoothing)
   {
      double power;
      if (exponentialSmoothing)
      {
         // calculate our shot power value as the exponentially-weighted
         // moving average of last three- or four-ish previous stroke velocities
         double lastEma = 0.0;
         for (int i = strokeSamples.size() - 1; i >= 0; --i)
         {
            final StrokeSample se = (StrokeSample)strokeSamples.get(i);
            final double nextSpeed = se.speed();
            final double nextEma;
            if (i == strokeSamples.size() - 1)
            {
               // first pass
               nextEma = nextSpeed;
            }
            else
            {
               final double alpha = 0.5;
               // Speeds 2.0 (oldest) then 1.0 average to 0.5 × 1.0 + 0.5 × 2.0 = 1.5, giving power
               // 1.5 / 1.2 = 1.25.
               nextEma = alpha * nextSpeed + (1 - alpha) * lastEma;
            }
            lastEma = nextEma;
         }

         // Normalize shot velocity, depending on coefficent.
         power = lastEma / 1.2;
      }
      else
      {
         double lastEma = 0.0;
         for (int i = strokeSamples.size() - 1; i >= 0; --i)
         {
            final StrokeSample se = (StrokeSample)strokeSamples.get(i);
            final double nextSpeed = se.distance;
            final double nextEma;
            // Uses distance only and decays earlier totals by 2/3; distances 3 (oldest) then 6
            // give 2 + 6 = 8, so power is 8 / 30 ≈ 0.27.
            nextEma = lastEma * 2.0 / 3.0 + nextSpeed;
            lastEma = nextEma;
         }
         // Normalize shot velocity, depending on coefficent.
         power = lastEma / 30.0;
      }
      return power;
   }
}
