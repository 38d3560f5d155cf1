package com.zalnevan.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.zalnevan.client.theme.FifthThemeFactory;
import com.zalnevan.client.theme.FirstThemeFactory;
import com.zalnevan.client.theme.FourthThemeFactory;
import com.zalnevan.client.theme.OfficeThemeFactory;
import com.zalnevan.client.theme.SecondThemeFactory;
import com.zalnevan.client.theme.SixthThemeFactory;
import com.zalnevan.client.theme.ThemeFactory;
import com.zalnevan.client.theme.ThirdThemeFactory;

/**
 * Subclasses supply the primary and secondary lists; the theme factory list is fixed.
 */
public abstract class ActionRegistry
{
    /**
     * The list keeps this order and cannot be changed: add or remove throws
     * UnsupportedOperationException. Each instance builds its own factories.
     */
    private List actions = Collections.unmodifiableList (Arrays.asList (new ThemeFactory[] {
        new ThirdThemeFactory(),
        new OfficeThemeFactory(),
        new FirstThemeFactory(),
        new FifthThemeFactory(),
        new SecondThemeFactory(),
        new FourthThemeFactory(),
        new SixthThemeFactory()
    }));
    
    public abstract List getPrimaryActions();
    
    public abstract List getSecondaryActions();
    
    public final List getActions()
    {
        return actions;
    }
}
