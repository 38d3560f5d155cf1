/*
 * Carries eight caller-chosen colours into Swing's Metal look and feel by overriding the eight
 * palette getters of DefaultMetalTheme that Metal reads. The constructor wraps each colour once,
 * and each getter returns that same stored instance. The theme classes build one and pass it to
 * MetalLookAndFeel.setCurrentTheme before installing Metal.
 */
package com.zalnevan.client.theme;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public final class ColorMetalTheme extends DefaultMetalTheme
{
    private final ColorUIResource primary1;
    private final ColorUIResource primary2;
    private final ColorUIResource primary3;
    private final ColorUIResource black;
    private final ColorUIResource secondary1;
    private final ColorUIResource secondary2;
    private final ColorUIResource secondary3;
    private final ColorUIResource white;
    
    /**
     * Arguments are positional, with black between the primaries and the secondaries and white
     * last, so swapping two changes the palette. Each colour is wrapped as ColorUIResource so a
     * later look-and-feel change may replace it, and a null colour fails here.
     */
    public ColorMetalTheme (Color p1, Color p2, Color p3, Color b, Color s1,
                            Color s2, Color s3, Color w)
    {
        this.primary1 = new ColorUIResource (p1);
        this.primary2 = new ColorUIResource (p2);
        this.primary3 = new ColorUIResource (p3);
        this.black = new ColorUIResource (b);
        this.secondary1 = new ColorUIResource (s1);
        this.secondary2 = new ColorUIResource (s2);
        this.secondary3 = new ColorUIResource (s3);
        this.white = new ColorUIResource (w);
    }
    
    @Override protected final ColorUIResource getPrimary1() { return primary1; }
    @Override protected final ColorUIResource getBlack() { return black; }

    @Override protected final ColorUIResource getPrimary2() { return primary2; }
    @Override protected final ColorUIResource getPrimary3() { return primary3; }

    @Override protected final ColorUIResource getSecondary1() { return secondary1; }
    @Override protected final ColorUIResource getSecondary2() { return secondary2; }
    @Override protected final ColorUIResource getSecondary3() { return secondary3; }

    @Override protected final ColorUIResource getWhite() { return white; }
}
