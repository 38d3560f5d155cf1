/*
 * Builds a member photo button. The constructor starts from the manager's placeholder, loads the
 * member's picture and scales it at once when prepareImage reports it fully loaded. Otherwise
 * imageUpdate swaps in the scaled image later and repaints. paintComponent fits the photo into the
 * fixed size, and the size getters report that size as minimum, preferred and maximum. A null
 * member gives a disabled button with no action listener, though hovering still changes the
 * cursor.
 */
package com.zalnevan.client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.JButton;

import s.PlayerBasic;

/**
 * Fixed-size button showing a member's photo, letterboxed with a 1-pixel border; clicking it
 * passes the member to openMemberPage.
 */
public final class MemberButton extends JButton implements ActionListener,MouseListener
{

   private static final long serialVersionUID = 18107;

   private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

   private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

   private static final Color borderColor = new Color(200, 200, 200);

   /**
    * May be null; the constructor then disables the button instead of wiring openMemberPage.
    */
   private final PlayerBasic member;

   private final GameMessageManager app;

   private final Dimension size;

   /**
    * Starts as the placeholder and is replaced by the scaled picture once loading completes.
    */
   private BufferedImage photo;

   public MemberButton(final PlayerBasic member, final GameMessageManager mgr, final int width, final int height)
   {
      this.member = member;
      this.app = mgr;
      size = new Dimension(width, height);
      photo = mgr.getPlaceholderImage();
      String pictureFilename = null;
      if (member != null)
      {
         pictureFilename = member.getPictureFilename();
      }

      if (pictureFilename != null)
      {
         final Image image = mgr.loadImage(pictureFilename);
         // The 2-pixel reduction leaves room for the 1-pixel border on each side; a false result
         // leaves loading to imageUpdate, with this button as observer.
         if (prepareImage(image, width - 2, height - 2, this))
         {
            photo = scaleImage(image, width - 2, height - 2);
         }
      }

      if (member != null)
      {
         setToolTipText("Click to open member page for " + member.getName());
         addActionListener(this);
      }
      else
      {
         setEnabled(false);
      }
      addMouseListener(this);
   }

   /**
    * Draws the source into an RGB image of exactly w by h with bilinear interpolation, stretching
    * it without keeping its aspect ratio.
    */
   private static BufferedImage scaleImage(final Image source, final int w, final int h)
   {
      final BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      final Graphics2D g = bufferedImage.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(source, 0, 0, w, h, null);
      g.dispose();
      return bufferedImage;
   }

   public final boolean imageUpdate(final Image img, final int infoflags, final int x, final int y, final int width, final int height)
   {
      // Returns true to keep receiving updates while no complete image or frame has arrived; ERROR
      // stops updates and leaves the placeholder.
      if ((infoflags & ImageObserver.ALLBITS) == 0 && (infoflags & ImageObserver.FRAMEBITS) == 0)
      {
         // keep receiving updates until the image is complete or has failed
         if ((infoflags & ImageObserver.ERROR) != 0)
         {
            return false;
         }
         return true;
      }
      
      // Returning false after rescaling stops further updates.
      photo = scaleImage(img, size.width - 2, size.height - 2);
      repaint();
      return false;
   }

   protected final void paintComponent(final Graphics g)
   {
      final double photoRatio = ((double)photo.getHeight()) / ((double)photo.getWidth());
      int dest_x = 1;
      int dest_y = 1;
      int dest_w = getSize().width - 2;
      int dest_h = getSize().height - 2;
      // A photo relatively taller than the slot keeps full height with black bars left and right;
      // otherwise it keeps full width with bars top and bottom. For a 102×82 button (slot 100×80,
      // ratio 0.8) and a square photo, dest_w is 80 and dest_x is (100 − 80) / 2 + 1 = 11.
      if (photoRatio > dest_h / (double)dest_w)
      {
         dest_w = (int)(dest_h / photoRatio);
         dest_x = (getSize().width - 2 - dest_w) / 2 + 1;
         g.setColor(app.getCurrentTheme().getBlack());
         g.fillRect(0, 0, dest_x, getSize().height);
         g.fillRect(getSize().width - dest_x, 0, dest_x, getSize().height);
      }
      else
      {
         dest_h = (int)(dest_w * photoRatio);
         dest_y = (getSize().height - 2 - dest_h) / 2 + 1;
         g.setColor(app.getCurrentTheme().getBlack());
         g.fillRect(0, 0, getSize().width, dest_y);
         g.fillRect(0, getSize().height - dest_y, getSize().width, dest_y);
      }
      g.setColor(borderColor);
      // The border sits one pixel outside the drawn image area.
      g.drawRect(dest_x - 1, dest_y - 1, dest_w + 1, dest_h + 1);
      g.drawImage(photo, dest_x, dest_y, dest_w, dest_h, null);
   }

   public final Dimension getMinimumSize()
   {
      return size;
   }

   public final Dimension getPreferredSize()
   {
      return getMinimumSize();
   }

   public final Dimension getMaximumSize()
   {
      return getMinimumSize();
   }

   public final void actionPerformed(final ActionEvent e)
   {
      app.openMemberPage(member);
   }

   public final void mouseClicked(final MouseEvent e)
   {
   }

   public final void mouseEntered(final MouseEvent e)
   {
      setCursor(handCursor);
   }

   public final void mouseExited(final MouseEvent e)
   {
      setCursor(defaultCursor);
   }

   public final void mousePressed(final MouseEvent e)
   {
   }

   public final void mouseReleased(final MouseEvent e)
   {
   }
}
