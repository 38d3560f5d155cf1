/*
 * Builds a new FunkyTweakTheme on each create call for ThemeList.
 */
package com.zalnevan.client.theme;

public final class FunkyTweakThemeFactory extends ThemeFactory {
  public final AbstractTheme create() {
    return new FunkyTweakTheme(); 
  }
}
