/*
 * Stacks the billiard table on the default layer of a layered pane and shows at most one overlay
 * panel centred above it on layer 1. A resize listener keeps the table filling the pane and
 * re-centres the overlay. The constructor and the overlay methods assert they run on the event
 * dispatch thread.
 */
package com.zalnevan.client;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import com.zalnevan.engine.GameUtil;

public final class TableLayeredPane extends JLayeredPane implements ComponentListener
{
   private static final long serialVersionUID = 18107;
   
   private final BilliardTable table;

   private JPanel overlay;

   private Dimension overlaySize;

   public TableLayeredPane(final BilliardTable table)
   {
      super();
      GameUtil.assertEdt();
      this.table = table;
      // A new pane's size is still zero here; componentResized later sets the table to the real
      // size.
      table.setBounds(0, 0, getWidth(), getHeight());
      add(table, JLayeredPane.DEFAULT_LAYER);
      addComponentListener(this);
   }

   public final void showOverlay(final JPanel overlay, final Dimension size)
   {
      GameUtil.assertEdt();
      // The old overlay is removed first and the table repainted so the area it covered is
      // redrawn.
      if(this.overlay != null)
      {
    	  remove(this.overlay);
    	  this.overlay = null;
    	  this.overlaySize = null;
    	  table.repaint();
      }
      // A null overlay only clears the current one.
      if(overlay != null)
      {
    	  this.overlay = overlay;
    	  overlaySize = size;
    	  add(overlay, Integer.valueOf(1));
    	  layoutOverlay();
    	  this.overlay.repaint();
    	  this.overlay.revalidate();
      }
   }
   
   public final void refreshOverlay()
   {
	   GameUtil.assertEdt();
	   if(overlay != null)
	   {
		   overlay.repaint();
	   }
   }

   private void layoutOverlay()
   {
      if (overlay != null)
      {
         // Centred in the pane; an 800×600 pane and a 400×200 overlay give position (200, 200).
         final int posx = (getWidth() - overlaySize.width) / 2;
         final int posy = (getHeight() - overlaySize.height) / 2;
         overlay.setBounds(posx, posy, overlaySize.width, overlaySize.height);
      }
   }

   public final void componentHidden(final ComponentEvent e)
   {
   }

   public final void componentMoved(final ComponentEvent e)
   {
   }

   public final void componentResized(final ComponentEvent e)
   {
      layoutOverlay();
      table.setBounds(0, 0, getWidth(), getHeight());
   }

   public final void componentShown(final ComponentEvent e)
   {
   }
}
