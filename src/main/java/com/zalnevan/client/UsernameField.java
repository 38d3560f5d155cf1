package com.zalnevan.client;

import java.awt.Graphics;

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
          HintPasswordField.paintHint(this, graphics2d, hint);
      }
  }
}
