package com.zalnevan.client;

/**
 * Simple representation of sounds to available sound names and whether they should be looped, used by
 * {@link SoundManager} to play the correct sounds
 * 
 */
public enum SoundEffect {

   /**
    * Every effect is loaded from the classpath at startup. A missing, unsupported or non-16-bit
    * file stops sound: some failures disable it, and others escape the SoundManager constructor.
    * BALL_BALL's format also sets the channel count. The looping flag decides which channels an
    * effect is offered to.
    */
   CUE_BALL("cueball.wav", true), BALL_BALL("ballball.wav", false), BALL_POCKET_DROP("ballpocketdrop.wav", true),
       BALL_POCKET_SMASH("ballpocketsmash.wav", true), BALL_CUSHION("ballcushion.wav", false),
      TOURNAMENT_INVITE_ALERT("tournamentinvitealert.wav", true),
      NEW_TOURNAMENT_ALERT("newtournamentalert.wav", true),
      SESSION_START_ALERT("sessionstartalert.wav", true),
      MESSAGE_BEEP("messagebeep.wav", true),
      TICK("tick.wav", true), TOCK("tock.wav", true), RACK_BALLS("rackballs.wav", true);

   // filename should be in the classpath
   private final String fileName;
   
   // whether the sound is looping
   private final boolean looping;
   
   // sound enums are strictly defined by data below
   SoundEffect(String theFileName, boolean theLooping) {
      fileName = theFileName;
      looping = theLooping;
   }
   
   /**
    * @return resource name of sound clip in classpath
    */
   public final String getFileName() {
      return fileName;
   }
   
   /**
    * @return true if the sound is looping
    */
   public final boolean isLooping() {
      return looping;
   }
}
