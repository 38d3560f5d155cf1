/*
 * Builds a new GreyDayTheme on each create call for ThemeList.
 */
package com.zalnevan.client.theme;

public final class GreyDayThemeFactory extends ThemeFactory {
  public final AbstractTheme create() {
    return new GreyDayTheme();
  }
}
