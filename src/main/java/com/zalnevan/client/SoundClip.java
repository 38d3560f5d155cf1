package com.zalnevan.client;

import javax.sound.sampled.AudioFormat;

/**
 * Trivial wrapper storing byte[] of sample along with {@link AudioFormat} describing sample layout
 * 
 */
public final class SoundClip {

  private byte[] samples;
  private AudioFormat format;

  /**
   * Creates a sound clip
   * 
   * @param theSamples raw sound data as per format
   * @param theFormat format describing the sample layout
   */
  public SoundClip(byte[] theSamples, AudioFormat theFormat) {
     // Both are held as given; nothing here copies or checks them.
     samples = theSamples;
     format = theFormat;
  }
  
  /**
   * @return format of audio clip
   */
  public final AudioFormat getFormat() {
     return format;
  }
  
  /**
   * @return samples (raw bytes) making up this sound
   */
  public final byte[] getSamples() {
     // Returns the stored array itself, which every play of this sound shares, so callers must not
     // change it.
     return samples;
  }
}
