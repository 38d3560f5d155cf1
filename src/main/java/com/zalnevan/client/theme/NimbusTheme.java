/*
 * Defines the theme named "Default", which uses Nimbus if the running Java installation lists it.
 * Construction checks for Nimbus and throws when it is absent. Installation writes a dark set of
 * Nimbus colour keys into UIManager and then installs Nimbus by the class name found in the
 * installed list. The colour getters are not used during installation, because Nimbus takes its
 * colours from those keys.
 */
package com.zalnevan.client.theme;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;

public final class NimbusTheme extends AbstractTheme
{
    public NimbusTheme()
    {
        super ("Default");

        // fails when Nimbus is not installed
        try
        {
            // The check throws a plain checked Exception, and the catch passes it through rethrow.
            // The constructor therefore fails with it even though its signature declares nothing.
            if (!isNimbusAvailable())
            {
                throw new Exception ("Nimbus isn't supported");
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow (thrown);
        }
    }

    /**
     * Returns whether or not <code>Nimbus is available</code>.
     *
     * @return boolean indicating whether or not
     *         <code>Nimbus is available</code>
     */
    private static boolean isNimbusAvailable()
    {
        try
        {
            // findNimbus signals absence with an undeclared checked Exception, and catching
            // Exception turns that into false. An Error still propagates.
            findNimbus();

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Finds the Nimbus LookAndFeel installed in the JRE and returns its
     * LookAndFeelInfo wrapper; throws if Nimbus is not installed.
     *
     * @return LookAndFeelInfo object to encapsulate the properties of Nimbus
     */
    private static LookAndFeelInfo findNimbus()
    {
        try
        {
            for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                // Matching uses the exact, case-sensitive name, and the first match wins.
                if ("Nimbus".equals (info.getName()))
                {
                    return info;
                }
            }

            throw new Exception ("Nimbus isn't supported");
        }
        catch (Throwable thrown)
        {
            throw rethrow (thrown);
        }
    }

    @Override
    public final void installLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException
    {
        installDefaults();
        // Defaults go in before setLookAndFeel because Nimbus derives its palette from these keys
        // when it installs. The installed list is searched again here rather than cached.
        UIManager.setLookAndFeel (findNimbus().getClassName());
    }

    @Override
    public final void installDefaults()
    {
        // This override replaces the inherited installDefaults without calling it, so only these
        // nine keys are set.
        UIManager.put ("control", Color.BLACK);
        UIManager.put ("info", new Color (120, 120, 120));
        UIManager.put ("nimbusBase", new Color (2, 2, 10));
        UIManager.put ("nimbusFocus", Color.BLACK);
        UIManager.put ("nimbusLightBackground", new Color (30, 30, 30));
        UIManager.put ("nimbusSelectionBackground", new Color (160, 160, 180));
        UIManager.put ("text", Color.white);
        UIManager.put ("infoText", Color.BLACK);
        UIManager.put ("controlText", Color.WHITE);
    }

    @Override public final Color getBlack() { return Color.BLACK; } 
    @Override public final Color getPrimary1() { return new Color (180, 180, 255); }
    @Override public final Color getWhite() { return Color.WHITE; }
    @Override public final Color getSecondary1() { return new Color (148, 100, 60); }
    @Override public final Color getSecondary2() { return new Color (186, 128, 77); }
    @Override public final Color getSecondary3() { return new Color (100, 100, 100); }
    @Override public final Color getPrimary2() { return new Color (56, 132, 56); }
    @Override public final Color getPrimary3() { return new Color (56, 168, 56); }
    @Override public final Color getDisabled() { return new Color (160, 160, 160); }
    @Override public final Color getControlText() { return Color.WHITE; }
    @Override public final Color getFocus() { return new Color (160, 100, 100); }
    @Override public final Color getHighlight() { return new Color (255, 150, 150); }
    @Override public final Color getMenuSelected() { return new Color (0, 0, 90); }
    @Override public final Color getControlShadow() { return new Color (50, 50, 50); }
    @Override public final List getGradients() { return null; }
    @Override public final Color getTabSelected() { return null; }
    @Override public final Color getTabUnselected() { return null; }
    @Override public final Color getTabContentArea() { return null; }

    // throws a checked exception without declaring it
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged.
        // Callers infer T as an unchecked type, so the compiler demands no throws clause. The
        // RuntimeException return type lets callers write throw rethrow(x) to end a branch.
        throw (T) thrown;
    }
}
