/*
 * Office theme: installs Swing's Metal look and feel with a ModifiedOceanTheme palette and
 * supplies the gradient and tab colors that installDefaults writes to UIManager. The Metal palette
 * that is actually installed comes from ModifiedOceanTheme. The Color getters here are separate
 * values for callers that use the AbstractTheme methods.
 */
package com.zalnevan.client.theme;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

public final class OfficeTheme extends AbstractTheme {
    
    public OfficeTheme() {
        super("Office");
        
        new OceanTheme();
    }

    
    
    
    @Override
    public final void installLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
        // UIManager.put entries sit in front of the look and feel's own defaults, so writing them
        // before setLookAndFeel still leaves them in effect.
        installDefaults();

        // Metal reads its current theme while it installs its defaults, so this call must come
        // before setLookAndFeel.
        MetalLookAndFeel.setCurrentTheme(new ModifiedOceanTheme());
        
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
    }
    
    
    
    
    @Override
    public final List getGradients() {
        // Metal gradient layout: two Float ratios, then three colors. Here the first blend spans
        // 30% of the component and the flat band has ratio 0, so no flat band is drawn.
        return Arrays.asList(new Object[] {new Float(.3f),
            new Float(0f),
            new ColorUIResource(0x222222),
            new ColorUIResource(0x565656),
            new ColorUIResource(0x000000)});
    }
    
    
    
    
    @Override public final Color getTabSelected() {return new Color(0, 0, 150);};
    @Override public final Color getTabUnselected() {return new Color(50, 50, 50);};
    @Override public final Color getTabContentArea() {return new Color(50, 50, 50);};
    
    @Override public final Color getBlack() {return Color.BLACK;}
    @Override public final Color getPrimary1() {return new Color(180, 180, 255);}
    @Override public final Color getWhite() {return Color.WHITE;}
    @Override public final Color getSecondary1() {return new Color(148, 100,  60);}
    @Override public final Color getSecondary2() {return new Color(186, 128,  77);}
    @Override public final Color getSecondary3() {return new Color(100, 100, 100);}
    @Override public final Color getPrimary2() {return new Color(56, 132, 56);}
    @Override public final Color getPrimary3() {return new Color( 56, 168,  56);}
    @Override public final Color getDisabled() {return new Color(160, 160, 160);}
    @Override public final Color getFocus() {return new Color(160, 100, 100);}

    @Override public final Color getHighlight() { return new Color(255, 150, 150);};
    
    @Override public final Color getControlText() {return Color.WHITE;}
    @Override public final Color getMenuSelected() {return new Color(0, 0, 90);};
    @Override public final Color getControlShadow() {return new Color(50, 50, 50);};
    
}
