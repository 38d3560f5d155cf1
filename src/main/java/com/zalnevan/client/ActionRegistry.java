/*
 * Supplies the client's selectable entries. Subclasses provide the practice and online game lists,
 * and this base class builds one fixed list of seven theme factories that every subclass shares.
 */
package com.zalnevan.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.zalnevan.client.theme.BlackMetalThemeFactory;
import com.zalnevan.client.theme.ContrastThemeFactory;
import com.zalnevan.client.theme.FunkyTweakThemeFactory;
import com.zalnevan.client.theme.GreyDayThemeFactory;
import com.zalnevan.client.theme.MonotoneThemeFactory;
import com.zalnevan.client.theme.NimbusThemeFactory;
import com.zalnevan.client.theme.OfficeThemeFactory;
import com.zalnevan.client.theme.ThemeFactory;

/**
 * Subclasses supply the practice and online game lists; the theme factory list is fixed.
 */
public abstract class ActionRegistry
{
    /**
     * The list is created once per registry instance. The wrapper makes it read-only, so add or
     * remove calls on the returned list throw UnsupportedOperationException.
     */
    private List themeFactories = Collections.unmodifiableList (Arrays.asList (new ThemeFactory[] {
        new NimbusThemeFactory(),
        new OfficeThemeFactory(),
        new BlackMetalThemeFactory(),
        new GreyDayThemeFactory(),
        new ContrastThemeFactory(),
        new FunkyTweakThemeFactory(),
        new MonotoneThemeFactory()
    }));
    
    public abstract List getPracticeGames();
    
    public abstract List getOnlineGames();
    
    public final List getThemeFactories()
    {
        return themeFactories;
    }
}
