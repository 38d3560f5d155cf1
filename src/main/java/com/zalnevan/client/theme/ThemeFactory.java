package com.zalnevan.client.theme;

/**
 * Creates a theme on demand, so that a theme which cannot be created only
 * fails its own creation instead of the whole theme list.
 */
public abstract class ThemeFactory {
  /**
   * Must return a new instance per call, because ThemeList renames one result.
   */
  public abstract AbstractTheme create();
}
