/*
 * Renders a clickable text link as a flat, borderless button. Its text comes from the link handler
 * for the stored key, cut to 40 characters, and a click hands that key back to the same handler.
 * The button listens to its own action and mouse events, and mouse entry and exit only switch
 * between the hand and default cursors.
 */
package com.zalnevan.client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.border.LineBorder;

final class LinkButton extends JButton implements ActionListener, MouseListener
{
    // fonts used in the buttons
    private static Font plainFont = new Font ("Default", Font.PLAIN, MessagePane.NORMAL_FONT_SIZE);
    private static Font smallFont = new Font ("Default", Font.PLAIN, MessagePane.SMALL_FONT_SIZE);

    private static final long serialVersionUID = 18107L;
    private GameClientView context;

    /**
     * The link's key. The button text is derived from it by the handler, and in
     * {@link #actionPerformed(ActionEvent)} it is passed to the handler's
     * {@link LinkType#configureButton(GameClientView, JButton, String)} method.
     * @see #actionPerformed(ActionEvent)
     */
    private final String linkKey;
    private final LinkType handler;

    public LinkButton (String linkKey, final LinkType handler,
                              Color foregroundColor, GameClientView context,
                              FontMetrics metrics, boolean small)
    {
        this.context = context;
        this.linkKey = linkKey;
        this.handler = handler;

        // fontHeight adds the descent once more to the line height, and baseline is the share of
        // that height above the descent. With descent 4 and height 16, fontHeight is 20 and
        // baseline is 1 - 4/20 = 0.8, which becomes the vertical alignment so the text sits with
        // the surrounding text.
        final float fontHeight = metrics.getDescent() + metrics.getHeight();
        final float baseline = 1.0F - ( (float)metrics.getDescent()/(float)fontHeight );

        String text = handler.getLinkText (linkKey);
        // Text over 40 characters keeps its first 37 and gains "...", so a 50-character name shows
        // as exactly 40, while a 40-character name stays whole.
        if (text.length() > 40)
        {
            String suffix = "...";
            text = text.substring (0, 40 - suffix.length()) + suffix;
        }
        setText (text);
        setForeground (foregroundColor);
        setAlignmentY (baseline);
        setOpaque (false);
        setBorderPainted (false);
        setContentAreaFilled(false);
        setBorder (new LineBorder (Color.BLACK, 0));
        setMargin (new Insets (0, 0, 0, 0));
        setToolTipText (handler.getTooltip());

        addActionListener (this);
        addMouseListener(this);

        if (small)
        {
            setFont (smallFont);
        }
        else
        {
            setFont (plainFont);
        }
    }

    public final void actionPerformed (ActionEvent event)
    {
        // Any exception from the handler is reported through the view instead of escaping into
        // Swing's event dispatch.
        try
        {
            handler.configureButton (context, this, linkKey);
        }
        catch (Exception e)
        {
            context.reportError ("Problem processing clickable link", e, false);
        }
    }

    public final void mouseEntered (MouseEvent e)
    {
        setCursor (new Cursor (Cursor.HAND_CURSOR));
    }

    /* MouseListener interface */
    public final void mouseExited (MouseEvent e)
    {
        setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
    }

    public final void mouseClicked (MouseEvent event) {}

    public final void mousePressed (MouseEvent event) {}

    public final void mouseReleased (MouseEvent event) {}
}
