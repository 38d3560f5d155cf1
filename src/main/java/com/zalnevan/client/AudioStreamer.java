package com.zalnevan.client;

import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

final class AudioStreamer
{
   /**
    * Signed 16-bit little-endian PCM at 8000 frames/s, 2 channels, so each frame is 4 bytes and
    * one second is 32000 bytes.
    */
   private static final AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 16, 2, 2*2, 8000, false);

   private final boolean enabled;

   private final SourceDataLine line;

   private final AtomicReference state = new AtomicReference(AudioStatus.INITIALIZING);

   private final Object lock = new Object();

   private volatile int offset;

   private volatile byte[] buffer;

   private volatile double volume;

   private volatile float pan;

   public AudioStreamer(final Mixer mixer, final boolean enabled) throws LineUnavailableException
   {
      this.enabled = enabled;
      // A 32000-byte line buffer holds 8000 frames, one second of audio in this format.
      line = (SourceDataLine)mixer.getLine(new DataLine.Info(SourceDataLine.class, format, 32000));
      line.open(format, 32000);
      line.start();
      state.set(AudioStatus.AVAILABLE);
   }

   public final boolean isEnabled()
   {
      return enabled;
   }

   /**
    * Accepts a clip only while AVAILABLE and returns false otherwise; the new clip starts from
    * offset 0 on the next pump.
    */
   public final boolean play(final byte[] buffer, final double volume, final float pan)
   {
      synchronized(lock)
      {
         if (state.get() != AudioStatus.AVAILABLE)
         { return false; }
         this.buffer = buffer;
         this.volume = volume;
         this.pan = pan;
         offset = 0;
         state.set(AudioStatus.STREAMING);
         return true;
      }
   }

   /**
    * Called repeatedly to drive the state from STREAMING to CONCLUDING to AVAILABLE; returns at
    * once while idle.
    */
   public final void pump() throws LineUnavailableException
   {
      if (state.get() == AudioStatus.AVAILABLE)
      { return; }
      if (state.get() == AudioStatus.CONCLUDING)
      {
         // reopen the line once all queued data has played
         if (line.available() == line.getBufferSize())
         {
            line.close();
            line.open();
            line.start();
            state.set(AudioStatus.AVAILABLE);
         }
         return;
      }
      // set the volume / pan 
      if (offset == 0)
      {
         if (line.isControlSupported(FloatControl.Type.MASTER_GAIN))
         {
            // Linear volume to decibels, 20*log10(volume): 1.0 gives 0 dB and 0.5 about -6.02 dB,
            // kept within the control's range.
            double gain = Math.log(volume) / Math.log(10.0) * 20.0;
            final FloatControl gainControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
            gainControl.setValue((float)Math.max(gainControl.getMinimum(), Math.min(gainControl.getMaximum(), gain)));
         }
         if (line.isControlSupported(FloatControl.Type.PAN))
         {
            ((FloatControl)line.getControl(FloatControl.Type.PAN)).setValue(pan);
         }
      }
      // copy some more data to the line
      final int kFramesToWrite = 2400;
      int availableSpace = line.available();
      // don't fill the line buffer completely, so that the queued
      // data stays short
      int lineBufferEmptySpace = kFramesToWrite * 2 * 2;  
      // Keeps at most 9600 bytes queued: with a 32000 buffer and 28000 free, 4000 are queued, so
      // min(28000, 9600 - 4000) = 5600 bytes are written.
      int spaceToWrite = Math.min(availableSpace, lineBufferEmptySpace - (line.getBufferSize() - availableSpace));
      if (spaceToWrite > 0)
      {
         int bytesToWrite;
         boolean lastFillOfClip = false;
         if (offset + spaceToWrite > buffer.length)
         {
            // remaining data is all written out in this fill
            bytesToWrite = buffer.length - offset;
            lastFillOfClip = true;
         }
         else if (offset + spaceToWrite == buffer.length)
         {
            bytesToWrite = spaceToWrite;
            lastFillOfClip = true;
         }
         else
         {
            // data at least long enough for another fill
            bytesToWrite = spaceToWrite;
         }
         // only whole 4-byte frames are written to the line
         final int frameSize = 4;  
         // Rounds down to whole frames, e.g. 5602 becomes 5600.
         bytesToWrite = bytesToWrite - (bytesToWrite % frameSize);
         final int startOffset = offset;
         while (offset - startOffset < bytesToWrite)
         {
            offset += line.write(buffer, offset, bytesToWrite);
         }
         if (lastFillOfClip)
         {
            // let the line drain, then reopen it for the next clip
            state.set(AudioStatus.CONCLUDING);
            // no reuse of previously-seen audio data
            offset = 0;
            buffer = null;
         }
      }
   }
}
