/*
 * Defines the "Grey Day" theme, which installs Metal with the stock Ocean colour theme after the
 * shared defaults. None of the colours declared here reach Metal; they only serve code that asks
 * this theme for its palette.
 */
package com.zalnevan.client.theme;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

public final class GreyDayTheme extends AbstractTheme
{
    public GreyDayTheme()
    {
        super ("Grey Day");
        new OceanTheme();
    }

    @Override
    public final void installLookAndFeel()
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException
    {
        installDefaults();
        // A new OceanTheme is created on each install. It must be set before setLookAndFeel so
        // that Metal picks it up while installing.
        MetalLookAndFeel.setCurrentTheme (new OceanTheme());
        UIManager.setLookAndFeel ("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    @Override public final Color getBlack() { return new Color (15658734); }
    @Override public final Color getPrimary1() { return new Color (0, 0, 150); }
    /**
     * getWhite returns black here, the reverse of the other themes, and getControlText is black as
     * well.
     */
    @Override public final Color getWhite() { return Color.BLACK; }
    @Override public final Color getSecondary1() { return new Color (100, 50, 0); }
    @Override public final Color getSecondary2() { return new Color (120, 90, 0); }
    @Override public final Color getSecondary3() { return new Color (150, 150, 150); }
    @Override public final Color getPrimary2() { return new Color (0, 60, 0); }
    @Override public final Color getPrimary3() { return new Color (0, 120, 0); }
    @Override public final Color getDisabled() { return new Color (50, 50, 50); }
    @Override public final Color getControlText() { return Color.BLACK; }
    @Override public final Color getFocus() { return new Color (160, 0, 0); }
    @Override public final Color getHighlight() { return new Color (255, 0, 0); }
    @Override public final Color getMenuSelected() { return new Color (110, 110, 190); }
    @Override public final Color getControlShadow() { return new Color (150, 150, 220); }
    /**
     * As in the other Metal-based themes, gradients and tab colours are null, so readers must
     * handle a missing value.
     */
    @Override public final List getGradients() { return null; }
    @Override public final Color getTabSelected() { return null; }
    @Override public final Color getTabUnselected() { return null; }
    @Override public final Color getTabContentArea() { return null; }
}
