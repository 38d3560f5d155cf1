/*
 * Ordered list of themes with one entry per factory from the ActionRegistry. The selected theme is
 * held in an AtomicReference, so a change made on one thread is visible to the others.
 */
package com.zalnevan.client.theme;

import com.zalnevan.client.ActionRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ThemeList extends ArrayList {

  private static final long serialVersionUID = 18107L;

  private final AtomicReference selectedTheme = new AtomicReference();
  
  
  public ThemeList(ActionRegistry actionRegistry) {
    AbstractTheme placeholderTheme = null;
    
    // Uses the first factory that succeeds to make a renamed placeholder; the first theme that is
    // made below is selected.
    for (ThemeFactory themeFactory : (List<ThemeFactory>) actionRegistry.getThemeFactories()) {
      try {
        placeholderTheme = themeFactory.create();
        placeholderTheme.setName("Unavailable, later Java required");
        break;
      } catch (Exception e) {}
    }
    
    // This point is reached only when every factory threw, which leaves nothing that could fill a
    // failed slot.
    if (placeholderTheme == null) throw new RuntimeException("Unable to create any themes");
    
    for (ThemeFactory themeFactory : (List<ThemeFactory>) actionRegistry.getThemeFactories()) {
      try {
        final AbstractTheme themeInstance = themeFactory.create();
        this.add(themeInstance);
        if (this.selectedTheme.get() == null) selectedTheme.set(themeInstance);
      } catch (Exception e) {
        // A failed factory gets the shared placeholder, so each factory still occupies one slot.
        // For example, with A failing, B working and C failing, the list is placeholder, B,
        // placeholder.
        this.add(placeholderTheme);
      }
    }
  }
  

  public final AbstractTheme getSelectedTheme() { return (AbstractTheme) this.selectedTheme.get(); }
  public final void setSelectedTheme(AbstractTheme theme) { this.selectedTheme.set(theme); }
  
}
