/*
 * Metal palette built on OceanTheme with its light and dark slots swapped: the black slot returns
 * white and the white slot returns black, which gives a dark background with white control text.
 * OfficeTheme installs it as Metal's current theme. Every getter builds a new ColorUIResource on
 * each call.
 */
package com.zalnevan.client.theme;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.OceanTheme;

final class ModifiedOceanTheme extends OceanTheme {
    
    protected final ColorUIResource getBlack() {
        return new ColorUIResource(255, 255, 255);
    }
    
    protected final ColorUIResource getWhite() {
        return new ColorUIResource(Color.BLACK);
    }
    
    protected final ColorUIResource getPrimary1() {
        return new ColorUIResource(180, 180, 255);
    }

    protected final ColorUIResource getPrimary2() {
        return new ColorUIResource(100, 100, 100);
    }

    protected final ColorUIResource getPrimary3() {
        return new ColorUIResource(100, 100, 160);
    }

    @Override
    public final ColorUIResource getControlTextColor() {
        return new ColorUIResource(Color.WHITE);
    }

    /**
     * Mid grey for inactive control text, which sits between the white active text and the black
     * background.
     */
    public final ColorUIResource getInactiveControlTextColor() {
        return new ColorUIResource(new Color(120, 120, 120));
    }

    @Override
    protected final ColorUIResource getSecondary1() {
        return new ColorUIResource(new Color(100, 100, 100));
    }

    @Override
    protected final ColorUIResource getSecondary2() {
        return new ColorUIResource(new Color(50, 50, 50));
    }

    @Override
    protected final ColorUIResource getSecondary3() {
        return new ColorUIResource(Color.BLACK);
      }
}
