package com.zalnevan.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Uses several output lines configured in constructor to produce different sounds as required.
 * If no channel accepts a sound, the sound gets dropped
 * <p>
 * {@link SoundClip}
 * <p>
 * {@link SoundEffect}
 * <p>
 */
public final class SoundManager extends Thread {
    
   // link back to main client
   private final GameClientView client;
   
   // cause manager to stop processing
   private final AtomicBoolean stopped = new AtomicBoolean();
   
   // SP true if an exception on start up means no sound will be produced - true means this happened, but
   // requirement to display error message to player means initial value has to be false until exception
   private final AtomicBoolean disabled = new AtomicBoolean();
   
   // SP true if sounds are currently active, false means they are currently silenced
   private final AtomicBoolean enabled = new AtomicBoolean();
   
   // SP true if the private message alert is active
   private final AtomicBoolean privateMessageAlertEnabled = new AtomicBoolean(true);
   
   // SP true if sounds for game session tick are active
   private final AtomicBoolean tickSoundsEnabled = new AtomicBoolean(true);
   
   // SP true if we allow the alert before a game session starts
   private final AtomicBoolean sessionStartAlertEnabled = new AtomicBoolean(true);
   
   // SP true if we allow the alert before an idle logout
   private final AtomicBoolean idleLogoutAlertEnabled = new AtomicBoolean(true);
   
   // sound clips loaded at start up
   private final EnumMap clips = new EnumMap(SoundEffect.class);
   
   // output channels which play the clips
   private AudioStreamer[] channels;
   
   /**
    * Starts manager thread which handles sounds to be played - falls back through possible mixer
    * channels to find one which works
    * 
    * @param theClient used for making sub requests to controller
    */
   public SoundManager(GameClientView theClient) {
     
     super("SoundManager");
     client = theClient;

     // default to on
     enabled.set(true);
     
     // Lookup order: the default mixer first, then each listed mixer until one is returned. With
     // none, sound stays disabled and no channels are built.
     Mixer defaultMixer = null;
     try {
        // null gets the default mixer
        defaultMixer = AudioSystem.getMixer(null);
     }
     catch (IllegalArgumentException e) { 
       // check all other mixers and see if something works
       Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
       for (Mixer.Info info : mixerInfos) {
          try {
             defaultMixer = AudioSystem.getMixer(info);
             if (defaultMixer != null) {
               break;
             }
          }
          catch (IllegalArgumentException e2) { }
       }
    }

    // no mixer found
    if (defaultMixer == null) {
       disabled.set(true);
       return;
    }
    
    int numChannels;
    try {
       // if this doesn't work, there is nowhere to copy the sounds from or to
       // use the ball to ball sound's format for example
       numChannels = maxSimultaneousSounds(defaultMixer, loadClip(SoundEffect.BALL_BALL).getFormat());
    }
    catch (LineUnavailableException e) {
       reportError(e);
       return;
    }
    catch (IOException e) {
       reportError(e);
       return;
    }
    catch (IllegalArgumentException e) {
       // thrown by AudioSystem.getMaxLines when it doesn't like us trying to get lines with our passed format
       reportError(e);
       return;
    }
    catch (Exception e) {
       // Failures other than the line, I/O and argument ones above escape the constructor instead
       // of disabling sound.
       throw new RuntimeException("Problem creating sound", e);
    }
    
    channels = new AudioStreamer[numChannels];
    
    try {
       // pre-load sound clips
       loadClips();

       for (int i = 0; i < numChannels; i++) {
          // the flag is set for channels from index 6 on
          channels[i] = new AudioStreamer(defaultMixer, i >= 6);
       }
    } catch (LineUnavailableException e) {
       reportError(e);
    } catch (IOException e) {
       // thrown by AudioSystem.getAudioInputStream
       reportError(e);
    } catch (IllegalArgumentException e) {
      // thrown by AudioSystem.getMaxLines
      reportError(e);
    } 
 }
 
   // display a error message and disable sound
 private void reportError(Throwable e) {
    // Nothing in this class clears disabled once it is set.
    System.out.println("Sounds disabled (message from system: " + e.getMessage() + ")");
    disabled.set(true);
 }
 
 // load sound clips used for easy copying to output device
 private void loadClips() throws LineUnavailableException, IOException {
    
    SoundEffect[] effects = SoundEffect.values();
    for (SoundEffect effect : effects) {
      try {
        clips.put(effect, loadClip(effect));
      }
      catch (LineUnavailableException e) {
        throw e;
      }
      catch (IOException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RuntimeException("Error with " + effect + " sound", e);
      }
    }
 }
 
   /**
    * Triggers the passed sound clip to played once with full volume and centre pan
    */
   public final void play(SoundEffect effect) {
      playClip(effect, 1, 0);
   }
   
   // play the passed sound clip
   public final void playClip(SoundEffect effect, double volume, float pan) { 
       
       // if volume is nearly 0, drop out
       if (volume < 0.005) {
          return;
       }
       
       // validate pan
       if (pan < -1 || pan > 1) {
          throw new IllegalArgumentException("Pan must be within -1 and 1, value was " + pan);
       }
       
       // Volumes above 1 are capped; for example, 1.7 plays at 1.
       double useVolume = Math.min(volume, 1);

       // The player's setting and a startup failure both silence sound. They are separate flags so
       // the failure can be shown while the setting stays as chosen.
       if (!enabled.get() || disabled.get()) {
          return;
       }
       
       // non-looping sounds skip enabled channels
       
       for(AudioStreamer channel : channels) {
          if (channel.isEnabled() && !effect.isLooping()) {
             continue;
          }
          if (channel.play(((SoundClip) clips.get(effect)).getSamples(), useVolume, pan)) {
             break;
          }
       }
    }
 
   /**
    * @return true if sounds are active
    */
   public final boolean isEnabled() {
      return enabled.get();
   }
   
   /**
    * @return true if couldn't initialise sound manager - false if sound enabled even if player has sound set to off
    */
   public final boolean isDisabled() {
      return disabled.get();
   }
   
   /**
    * Set enabled status of sound manager
    */ 
   public final void setEnabled(boolean newEnabled) {
      enabled.set(newEnabled);
   }
   
   // load sound clip from the classpath
   private SoundClip loadClip(SoundEffect effect)
         throws IOException, LineUnavailableException, UnsupportedAudioFileException {
       
       ClassLoader classLoader = getClass().getClassLoader();
       
       InputStream inputStream = new BufferedInputStream(classLoader.getResourceAsStream(effect.getFileName()));
       AudioInputStream stream = AudioSystem.getAudioInputStream(inputStream);
       
       AudioFormat format = stream.getFormat();
       
       // The whole clip is read into memory; for example, 22050 frames of 4 bytes give 88200
       // bytes.
       int length = (int) (stream.getFrameLength() * format.getFrameSize());
       byte[] samples = new byte[length];
       
       stream.readNBytes(samples, 0, length);
       stream.close();
       
       DataLine.Info info = new DataLine.Info(Clip.class, format);
       if (!AudioSystem.isLineSupported(info)) {
          throw new LineUnavailableException("AudioSystem line not supported for " + effect);
       }
       
       // Requires 2 bytes per sample per channel, i.e. 16-bit audio. Mono (2/1) and stereo (4/2)
       // both pass; 8-bit does not.
       if (format.getFrameSize() / format.getChannels() != 2) {
          // very naive way of checking that things are on track
          throw new RuntimeException("AudioSystem frame size incorrect for " + effect + ", is " 
             + stream.getFrameLength());
       }
       
       byte[] stereoSamples;
       
       // mono sound, pump twice as much data from mono source
       if (format.getChannels() == 2) {
          stereoSamples = samples;
       }
       else {
          stereoSamples = toStereo(samples, format.getFrameSize());
       }
       return new SoundClip(stereoSamples, format);
     }
   
   // create stereo version of mono sample - doesn't do anything clever - just straight copy
   private static byte[] toStereo(byte[] monoSamples, int frameSize) {
      // Example with frameSize 2: mono bytes a0 a1 b0 b1 become a0 a1 a0 a1 b0 b1 b0 b1. Frame i
      // starts at 2*i*frameSize, with the right copy frameSize bytes later. Bytes of a trailing
      // partial frame are not copied and stay zero.
      int lengthFrameSize = monoSamples.length / frameSize;  // number of frames of data (single channel frames)
      byte[] stereoSamples = new byte[monoSamples.length << 1];  // twice as much data so pump in 2 channels
      for (int i = 0; i < lengthFrameSize; i++) {
         for (int j = 0; j < frameSize; j++) {
            // put same sample value in twice (once for each channel)
            byte sample = monoSamples[i * frameSize + j];
            // frame size offset for right channel
               stereoSamples[(i * frameSize << 1) + frameSize + j] = sample;
            stereoSamples[(i * frameSize << 1) + j] = sample;  // left channel
         }  
      }
      return stereoSamples;
   }
   
   /**
    * Call when closing application to stop sound thread
    */
   final void stopThread() {
      // run checks this flag after each pump-and-sleep pass, so the thread ends within roughly one
      // 50 ms pass.
      stopped.set(true);
      synchronized (this) {
         notifyAll();
      }
   }
   
   /*
    * Pump samples until asked to stop
    * 
    * @see java.lang.Thread#run()
    */
   @Override
   public final void run() {

      try {
         // Every channel is pumped on every pass, about 20 times a second plus the pumping time.
         while (!stopped.get()) {
            // all channels have to be looked at
            for(AudioStreamer channel : channels) {
               channel.pump();
            }
            try {
               Thread.sleep(50L);
            } 
            catch (InterruptedException e) {
               // An interrupt ends the thread only while logging out; otherwise the loop carries
               // on.
               if (client.isLoggingOut()) {
                  throw new WrappedException(e);
               }
               // ignore interruptions, keep pumping samples
            }
         }
      }
      catch (WrappedException e) {
         // ignore, we just wanted to get out of the try
         return;
      }
      catch (LineUnavailableException e) {
         // no point in trying to continue with this thread if sound system has gone
         System.out.println("Line unavailable to play sound " + e.getMessage());
         // Losing the line disables sound for the rest of the run.
         disabled.set(true);
         return;
      }
      catch (Exception e) {
         client.logError("Problem occurred in sound manager thread", e);
      }
      catch (Throwable e) {
         // ThreadDeath during logout is an expected way out and is not logged.
         if (e instanceof ThreadDeath && client.isLoggingOut()) {
            return;   
         }
         client.logError("Problem occurred in sound manager thread", e);
      }     
   }
   
   
   /**
    * @return how many threads of execution (channels) the sound system can handle (at most 8), 0 on error
    */
   private int maxSimultaneousSounds(Mixer defaultMixer, AudioFormat format) {
      
      try {
         int maxAvailableLines = 
             defaultMixer.getMaxLines(new DataLine.Info(SourceDataLine.class, format));
         // NOT_SPECIFIED means no fixed limit, so it is capped at 8 like any larger count; for
         // example, 32 becomes 8 and 4 stays 4.
         if (maxAvailableLines == AudioSystem.NOT_SPECIFIED) {
            maxAvailableLines = 8;
         }
         else if (maxAvailableLines > 8) {
            maxAvailableLines = 8;
         }
         return maxAvailableLines;
      }
      catch (Exception e) {
         client.reportError("getMaxSimultaneousSounds()", e, false);
      }
      // Zero leaves the channel array empty, so every play finds no channel and is dropped.
      return 0;
   }
   
   /**
    * @return true if the private message alert is on
    */
   final boolean isPrivateMessageAlertEnabled() {
      return privateMessageAlertEnabled.get();
   }
   
   // set the sound setting for the private message alert
   final void setPrivateMessageAlertEnabled(boolean newEnabled) {
      privateMessageAlertEnabled.set(newEnabled);
   }
   
   /**
    * @return true if tick sounds for timer are on
    */
   final boolean isTickSoundsEnabled() {
      return tickSoundsEnabled.get();
   }

   // set the sound setting for timer ticks
   final void setTickSoundsEnabled(boolean newEnabled) {
      tickSoundsEnabled.set(newEnabled);
   }
   
   /**
    * @return true if the session start alert is on
    */
   final boolean isSessionStartAlertEnabled() {
      return sessionStartAlertEnabled.get();
   }

   // set the sound setting for the session start alert
   final void setSessionStartAlertEnabled(boolean newEnabled) {
      sessionStartAlertEnabled.set(newEnabled);
   }
   
   /**
    * @return true if the idle logout alert is on
    */
   final boolean isIdleLogoutAlertEnabled() {
      return idleLogoutAlertEnabled.get();
   }
   
   // set the sound setting for the idle logout alert
   final void setIdleLogoutAlertEnabled(boolean newEnabled) {
      idleLogoutAlertEnabled.set(newEnabled);
   }
}
