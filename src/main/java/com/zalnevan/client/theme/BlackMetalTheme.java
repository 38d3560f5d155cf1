/*
 * Defines the "Black Metal" theme, installed by applying the shared defaults, setting a Metal
 * colour theme and then switching Swing to Metal. Of this class's own getters, only getPrimary1
 * and getSecondary3 reach Metal. The rest answer code that asks the theme for its palette
 * directly.
 */
package com.zalnevan.client.theme;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public final class BlackMetalTheme extends AbstractTheme
{
    public BlackMetalTheme()
    {
        super ("Black Metal");
        new DefaultMetalTheme();
    }

    @Override
    public final void installLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException
    {
        // The Metal theme has to be current before setLookAndFeel, because Metal reads it while
        // installing its defaults. Setting it afterwards would not restyle the look and feel.
        installDefaults();
        // Arguments map positionally to primary1, primary2, primary3, black, secondary1,
        // secondary2, secondary3, white. Metal's black slot therefore gets white, and its
        // secondary3 and white slots get black. getSecondary3 fills both primary2 and secondary1.
        MetalLookAndFeel.setCurrentTheme (new ColorMetalTheme (getPrimary1(),
                                                               getSecondary3(),
                                                               new Color (100, 100, 160),
                                                               Color.WHITE,
                                                               getSecondary3(),
                                                               new Color (45, 45, 175),
                                                               Color.BLACK, Color.BLACK));
        UIManager.setLookAndFeel ("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    @Override public final Color getBlack() { return Color.BLACK; }
    @Override public final Color getPrimary1() { return new Color (180, 180, 255); }
    @Override public final Color getWhite() { return Color.WHITE; }
    @Override public final Color getSecondary1() { return new Color (142, 71, 0); }
    @Override public final Color getSecondary2() { return new Color (204, 102, 0); }
    @Override public final Color getSecondary3() { return new Color (100, 100, 100); }
    @Override public final Color getPrimary2() { return new Color (0, 117, 0); }
    @Override public final Color getPrimary3() { return new Color (0, 173, 0); }
    @Override public final Color getDisabled() { return new Color (160, 160, 160); }
    @Override public final Color getControlText() { return Color.WHITE; }
    @Override public final Color getFocus() { return new Color (160, 100, 100); }
    @Override public final Color getHighlight() { return new Color (255, 150, 150); }
    @Override public final Color getMenuSelected() { return new Color (0, 0, 90); }
    @Override public final Color getControlShadow() { return new Color (50, 50, 50); }
    /**
     * These four return null, so code reading gradients or tab colours from this theme must handle
     * a missing value.
     */
    @Override public final List getGradients() { return null; }
    @Override public final Color getTabSelected() { return null; }
    @Override public final Color getTabUnselected() { return null; }
    @Override public final Color getTabContentArea() { return null; }
}
