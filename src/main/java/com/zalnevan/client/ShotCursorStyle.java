/*
 * Shot cursor choices, each with a display label, a scale, and flags for texturing and outlining.
 */
package com.zalnevan.client;

public enum ShotCursorStyle
{
   DEFAULT_SHOT_CURSOR("Default", 0.65f, false, false),
   OUTLINE_SHOT_CURSOR("Outline", 0.9f, false, true),
   NO_SHOT_CURSOR("Use system cursor", 0f, false, false),
   TEXTURED_GHOST_SHOT_CURSOR("Ghost ball", 0.55f, true, false);

   private final String label;

   private final float scale;

   private final boolean textured;

   private final boolean outlined;

   ShotCursorStyle(final String label, final float scale, final boolean textured, final boolean outlined)
   {
      this.label = label;
      this.scale = scale;
      this.textured = textured;
      this.outlined = outlined;
   }

   /**
    * Returns the label, so anything that shows a constant through toString displays the label
    * rather than the constant name.
    */
   public final String toString()
   {
      return label;
   }

   public final float getScale()
   {
      return scale;
   }

   public final boolean isTextured()
   {
      return textured;
   }

   public final boolean isOutlined()
   {
      return outlined;
   }
}
