/*
 * Paints a JPanel's background itself, either as a vertical gradient from a grey-green to black or
 * in the panel's own background colour, and optionally as a rounded rectangle with a light grey
 * outline. Subclasses can add equal padding with applyEmptyBorder and can use the protected
 * errorColor.
 */
package com.zalnevan.client;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GradientPanel extends JPanel
{
  private static final long serialVersionUID = 18107;
  private static final Color borderColor = new Color(200, 200, 200);

  public static final Color gradientStartColor = new Color(93, 112, 108);
  public static final Color gradientEndColor = Color.BLACK;
  protected static final Color errorColor = new Color(255, 80, 80);

  private final boolean gradientFill;
  private final boolean rounded;
  
  public GradientPanel(boolean gradientFill, boolean rounded)
  {
    super();
    this.gradientFill = gradientFill;
    this.rounded = rounded;
  }

  protected void paintComponent(Graphics g)
  {
   // super.paintComponent is not called, so this fill replaces the default background; in rounded
   // mode the corners outside the 10-pixel arcs are left unpainted.
   Graphics2D g2 = (Graphics2D)g;
  
   int width = getWidth();
   int height = getHeight();
  
   // The old hints are kept so the antialiasing set here can be undone at the end, leaving later
   // painting with this Graphics as it was.
   RenderingHints rh = g2.getRenderingHints();
   g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
   g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
   
   // The gradient runs from y=0 to the current height, so it stretches with every resize.
   if(gradientFill)
     g2.setPaint(new GradientPaint(0, 0, gradientStartColor, 0, height, gradientEndColor));
   else
     g2.setPaint(getBackground());
   
   if(rounded)
     g2.fillRoundRect(0, 0, width, height, 10, 10);
   else
     g2.fillRect(0, 0, width, height);
   
   // draw the border
   if(rounded)
   {
     g2.setColor(borderColor);
     // Width and height are reduced by one so the right and bottom edges of the one-pixel outline
     // fall inside the component.
     g2.drawRoundRect(0, 0, width - 1, height - 1, 10, 10);
   }
  
   // restore old rendering hints
   g2.setRenderingHints(rh);
  }

  protected final void applyEmptyBorder(int value)
  {
    setBorder(BorderFactory.createEmptyBorder(value, value, value, value));
  }
}
