/*
 * Draws hint text over a password field while it holds no characters, after the normal painting so
 * the hint sits on top of the empty field. The static paintHint blends the field's background and
 * foreground colours and is shared with other JTextField subclasses.
 */
package com.zalnevan.client;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Password field that draws a hint in the background while empty
 */
public final class HintPasswordField extends JPasswordField
{
  private final String hint;
  
  public HintPasswordField(final String hint)
  {
      super();
      
      this.hint = hint;
  }

  public void paint(Graphics graphics2d)
  {
      super.paint(graphics2d);
      
      if (getPassword().length == 0)
      {
          paintHint(this, graphics2d, hint);
      }
  }

  /**
   * Draws the hint over a field's normal painting; UsernameField draws its hint the same way.
   */
  static void paintHint(final JTextField field, Graphics graphics2d, final String hint)
  {
      int h = field.getHeight();
      Graphics2D g2 = (Graphics2D) graphics2d;
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      
      Insets ins = field.getInsets();
      FontMetrics fm = graphics2d.getFontMetrics();
      
      // Each channel's low bit is masked off before halving so the two halves cannot carry into
      // the next channel; white 0xFFFFFFFF gives 0x7F7F7F7F and black 0xFF000000 gives 0x7F000000,
      // summing to 0xFE7F7F7F, an opaque mid grey.
      int val1 = (field.getBackground().getRGB() & 0xfefefefe) >>> 1;
      int val2 = (field.getForeground().getRGB() & 0xfefefefe) >>> 1;
      int c0 = val1 + val2;
      Color med = new Color(c0, true);
      
      graphics2d.setColor(med);
      // The baseline is half the ascent below the vertical centre, minus two pixels, so the text
      // sits roughly centred.
      graphics2d.drawString(hint, ins.left, h / 2 + fm.getAscent() / 2 - 2);
  }
}
