/*
 * Defines the "Monotone" theme: mostly white, with a bright green accent. Installation applies the
 * shared defaults, sets a Metal colour theme and switches Swing to Metal. Metal gets white as
 * primary1, (50, 50, 50) as secondary2 and this class's grey secondary3. The remaining getters
 * serve only code that reads the palette from the theme.
 */
package com.zalnevan.client.theme;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public final class MonotoneTheme extends AbstractTheme
{
    public MonotoneTheme()
    {
        super ("Monotone");
        new DefaultMetalTheme();
    }

    @Override
    public final void installLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException
    {
        installDefaults();
        // Color.WHITE equals what getPrimary1 returns here. Positionally, Metal's black slot gets
        // white and its secondary3 and white slots get black. This must precede setLookAndFeel so
        // Metal installs with it.
        MetalLookAndFeel.setCurrentTheme (new ColorMetalTheme (Color.WHITE,
                                                               getSecondary3(),
                                                               new Color (100, 100, 160),
                                                               Color.WHITE,
                                                               getSecondary3(),
                                                               new Color (50, 50, 50),
                                                               Color.BLACK,
                                                               Color.BLACK));
        UIManager.setLookAndFeel ("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    @Override public final Color getBlack() { return Color.BLACK; }
    @Override public final Color getPrimary1() { return Color.WHITE; }
    /**
     * getWhite returns the green accent, shared with getFocus and getHighlight. It is not the
     * white that Metal receives.
     */
    @Override public final Color getWhite() { return new Color ( 33, 255,  33); }
    @Override public final Color getSecondary1() { return Color.WHITE; }
    @Override public final Color getSecondary2() { return Color.WHITE; }
    @Override public final Color getSecondary3() { return new Color (100, 100, 100); }
    @Override public final Color getPrimary2() { return Color.WHITE; }
    @Override public final Color getPrimary3() { return Color.WHITE; }
    @Override public final Color getDisabled() { return Color.WHITE; }
    @Override public final Color getControlText() { return Color.WHITE; }
    @Override public final Color getFocus() { return new Color ( 33, 255,  33); }
    @Override public final Color getHighlight() { return new Color ( 33, 255,  33); }
    @Override public final Color getMenuSelected() { return new Color (100, 100, 100); }
    @Override public final Color getControlShadow() { return new Color (50, 50, 50); }
    /**
     * Gradients and tab colours are null, as in the other Metal-based themes.
     */
    @Override public final List getGradients() { return null; }
    @Override public final Color getTabSelected() { return null; }
    @Override public final Color getTabUnselected() { return null; }
    @Override public final Color getTabContentArea() { return null; }
}
