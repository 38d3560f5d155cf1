package com.zalnevan.client;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * Text field that draws a hint in the background while empty. The hint is never its text.
 */
public final class UsernameField extends JTextField
{
  private static final long serialVersionUID = 18107L;

  private final String hint;

  public UsernameField(final String hint)
  {
      super();

      this.hint = hint;
  }

  public void paint(Graphics graphics2d)
  {
      super.paint(graphics2d);

      if (getText().length() == 0)
      {
          int h = this.getHeight();
          Graphics2D g2 = (Graphics2D) graphics2d;
          g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

          Insets ins = this.getInsets();
          FontMetrics fm = graphics2d.getFontMetrics();

          int val1 = (getBackground().getRGB() & 0xfefefefe) >>> 1;
          int val2 = (getForeground().getRGB() & 0xfefefefe) >>> 1;
          Color med = new Color(val1 + val2, true);

          graphics2d.setColor(med);
          graphics2d.drawString(hint, ins.left, h / 2 + fm.getAscent() / 2 - 2);
      }
  }
}
