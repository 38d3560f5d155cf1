/*
 * Base for selectable themes: each subclass supplies a display name, a color palette, Metal-style
 * gradient and tab colors, and its own way to install a look and feel. installDefaults writes the
 * gradient list and tab colors into UIManager under fixed keys, so a subclass's installLookAndFeel
 * can call it to apply them. The name can be changed after construction and is also what toString
 * returns.
 */
package com.zalnevan.client.theme;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public abstract class AbstractTheme {

  private String name;


  public AbstractTheme(String name) {
    this.name = name;
  }


  public final String getName() {
    return this.name;
  }

  public final void setName(String name) {
    this.name = name;
  }






  public abstract Color getBlack();
  public abstract Color getPrimary1();
  public abstract Color getSecondary1();
  public abstract Color getSecondary2();
  public abstract Color getSecondary3();
  public abstract Color getPrimary2();
  public abstract Color getPrimary3();
  public abstract Color getFocus();
  public abstract Color getHighlight();
  public abstract Color getDisabled();
  public abstract Color getControlText();
  public abstract Color getWhite();
  public abstract Color getMenuSelected();
  public abstract Color getControlShadow();

  /**
   * Subclasses may load a look-and-feel class by its name, which is why the signature carries the
   * reflective checked exceptions.
   */
  public abstract void installLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException;

  /**
   * getGradients is called once per key, so each of the five gradient keys receives the list from
   * a separate call.
   */
  public void installDefaults() {
    UIManager.put("Button.gradient", getGradients());
    UIManager.put("CheckBox.gradient", getGradients());
    UIManager.put("RadioButton.gradient", getGradients());
    UIManager.put("ScrollBar.gradient", getGradients());
    UIManager.put("ToggleButton.gradient", getGradients());
    UIManager.put("TabbedPane.selected", getTabSelected());
    UIManager.put("TabbedPane.unselectedBackground", getTabUnselected());
    UIManager.put("TabbedPane.contentAreaColor", getTabContentArea());
  }


  public abstract List getGradients();
  public abstract Color getTabSelected();
  public abstract Color getTabUnselected();
  public abstract Color getTabContentArea();


  public String toString() {return this.name;}
}
