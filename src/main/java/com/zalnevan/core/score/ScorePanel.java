/*
 * Shows a room name, a title and a row of per-player score slots, and fits that row to the panel's
 * width. Each player in the constructor list gets a KillerPlayerPanel in playerSlots, in join
 * order. shuffle copies these slots into orderedSlots in random order, and the index lookups, the
 * score summaries and the active-only view read that second list, so shuffle must run before them.
 * updateValues rebuilds the row on each update and on every resize, choosing which slots to show
 * and folding the rest into an "and N others" panel. Each list is guarded by locking on the list
 * itself.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.GameView;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JPanel;

import s.PlayerBasic;

public final class ScorePanel extends GameView implements ComponentListener {
  
  private final String title;

  private JLabel statusLabel;
  
  private JLabel titleLabel;
  
  private JPanel playerArea;

  private final List playerSlots = new ArrayList();

  private final List orderedSlots = new ArrayList();
  
  private boolean activeOnly;
  
  private int rotationStart;
  
  private String overrideTitle;

  /**
   * Wraps each PlayerBasic in the list in a KillerPlayerPanel, in list order; orderedSlots stays
   * empty until shuffle is called.
   */
  public ScorePanel(GameMessageManager host, String title, List list) {
    
    super(host);

    this.title = title;

    PlayerBasic player;
    
    for (Iterator iterator = list.iterator(); iterator.hasNext(); playerSlots.add(new KillerPlayerPanel(player, this, host))) {
      
      player = (PlayerBasic) iterator.next();
    }
    
  }

  @Override
  public final JPanel getPanel() {
    
    // The Swing panel is built on first request rather than in the constructor.
    if (panel == null) {
      
      buildPanel();
    }

    return panel;
  }
  
  private void buildPanel() {
    
    // Must run on the Swing event thread; this builds only the frame, and updateValues fills the
    // player area with slots later.
    GameUtil.assertEdt();
    panel = new JPanel();

    GridBagConstraints constraints = new GridBagConstraints();
    
    panel.setLayout(new GridBagLayout());

    statusLabel = new JLabel(host.getRoom().getRoomName());
    statusLabel.setForeground(host.getCurrentTheme().getPrimary1());
    statusLabel.setFont(titleFont);
    // Column 0 holds the room name in row 0 and the title in row 1; weightx 0 keeps this column at
    // its preferred width.
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 0.0D;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 0, 10);
    panel.add(statusLabel, constraints);

    titleLabel = new JLabel(title);
    titleLabel.setFont(smallBoldFont);
    constraints.gridy += 1;
    panel.add(titleLabel, constraints);

    playerArea = new JPanel();
    constraints.anchor = GridBagConstraints.EAST;
    constraints.fill = GridBagConstraints.BOTH;
    // The player area sits in column 1, spans both rows, and gets all spare width through weightx
    // 1.
    constraints.gridheight = 2;
    constraints.gridy = 0;
    constraints.weightx = 1.0D;
    constraints.gridx += 1;
    panel.add(playerArea, constraints);
    
    // Resizes re-run updateValues, because how many slots fit depends on the width.
    panel.addComponentListener(this);
  }

  /**
   * Returns the player's position in the shuffled order, matched with equals; it throws if the
   * player is absent, which includes every call made before shuffle.
   */
  public final int indexOfPlayer(PlayerBasic player) {
    
    synchronized (orderedSlots) {
      
      for (int i = 0; i < orderedSlots.size(); ++i) {
        
        if (((KillerPlayerPanel) orderedSlots.get(i)).getPlayer().equals(player)) {
          
          return i;
        }
      }
    }

    throw new RuntimeException("gamePlayerLeft() unable to find " + player.getName() + " in list: " + orderedSlots);
  }

  public final void shuffle(Random random) {
    
    ArrayList remaining = null;
    
    // Copies the slots under the playerSlots lock first, so the two locks are never held together
    // here.
    synchronized (playerSlots) {
      
      remaining = new ArrayList(playerSlots);
    }
    
    synchronized (orderedSlots) {
      
      orderedSlots.clear();
      
      // The loop relies on pickRandom removing the slot it returns from remaining; that is what
      // makes it end and what puts each slot into orderedSlots exactly once.
      while (!remaining.isEmpty()) {
        
        KillerPlayerPanel slot = KillerPlayerPanel.pickRandom(remaining, random);
        orderedSlots.add(slot);
      }
    }
  }

  /**
   * Clears every slot's waiting flag and gives it three lives.
   */
  public final void resetAll() {
    
    synchronized (playerSlots) {
      
      KillerPlayerPanel slot;
      
      for (Iterator iterator = playerSlots.iterator(); iterator.hasNext(); slot.setLives(3)) {
        
        (slot = (KillerPlayerPanel) iterator.next()).setWaiting(false);
      }
    }
  }

  /**
   * Clears the waiting flag on every slot whose player equals the given one, not only on the first
   * match.
   */
  public final void clearPlayer(PlayerBasic player) {
    
    synchronized (playerSlots) {
      
      Iterator iterator = playerSlots.iterator();
      KillerPlayerPanel slot;
      
      while (iterator.hasNext()) {
        if (player.equals((slot = (KillerPlayerPanel) iterator.next()).getPlayer())) {
          
          slot.setWaiting(false);
        }
      }
    }
  }

  /**
   * Resets every slot and marks it waiting.
   */
  public final void setActiveOnly(boolean activeOnly) {
    
    // With activeOnly set, updateValues shows only alive slots, takes them from the shuffled order
    // and, on overflow, starts from rotationStart.
    this.activeOnly = activeOnly;
    
    synchronized (playerSlots) {
      
      KillerPlayerPanel slot;
      
      for (Iterator iterator = playerSlots.iterator(); iterator.hasNext(); slot.setWaiting(true)) {
        
        (slot = (KillerPlayerPanel) iterator.next()).reset();
      }
    }
  }

  /**
   * The index is into the shuffled order; an index out of range throws from List.get.
   */
  public final KillerPlayerPanel getPlayerAt(int index) {
    
    synchronized (orderedSlots) {
      
      return (KillerPlayerPanel) orderedSlots.get(index);
    }
  }

  /**
   * Counts alive slots in orderedSlots, so it returns 0 before shuffle.
   */
  public final int countActive() {
    
    int count = 0;
    synchronized (orderedSlots) {
      
      KillerPlayerPanel slot;
      
      for (Iterator iterator = orderedSlots.iterator(); iterator.hasNext();) {
        
        slot = (KillerPlayerPanel) iterator.next();
        if (slot.isAlive()) {
          
          ++count;
        }
      }
    }

    return count;
  }

  /**
   * A slot counts only if it is alive and belongs to the current player, so a local player who is
   * out gives false.
   */
  public final boolean isLocalPlayerAlive() {
    
    synchronized (orderedSlots) {
      
      Iterator iterator = orderedSlots.iterator();
      KillerPlayerPanel slot;
      
      while (iterator.hasNext()) {
        if ((slot = (KillerPlayerPanel) iterator.next()).isAlive() && host.isCurrentPlayer(slot.getPlayer())) {
          
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Uses the same test as isLocalPlayerAlive but returns the slot; it throws when the local player
   * has no alive slot.
   */
  public final KillerPlayerPanel getMyScore() {
    
    synchronized (orderedSlots) {
      
      Iterator iterator = orderedSlots.iterator();
      KillerPlayerPanel slot;
      
      while (iterator.hasNext()) {
        if ((slot = (KillerPlayerPanel) iterator.next()).isAlive() && host.isCurrentPlayer(slot.getPlayer())) {
          
          return slot;
        }
      }
    }

    throw new RuntimeException("Unable to find my score");
  }
  
  /**
   * Lists alive players in shuffled order as name, a space and the shot count, joined by ", "; two
   * alive players with 2 and 0 shots give "A 2, B 0".
   */
  public final String describeActive() {
    
    StringBuilder builder = new StringBuilder();
    synchronized (orderedSlots) {
      
      KillerPlayerPanel slot;
      
      for (Iterator iterator = orderedSlots.iterator(); iterator.hasNext();) {
        if ((slot = (KillerPlayerPanel) iterator.next()).isAlive()) {
          
          if (builder.length() > 0) {
            
            builder.append(", ");
          }

          builder.append(slot.getPlayer().getName()).append(" ").append(slot.getShots());
        }
      }
    }

    return builder.toString();
  }

  /**
   * Encodes every slot in shuffled order, alive or not, as name,pots,safeShots,safeHits,fouls,
   * joining slots with ':'; two slots give "A,3,1,0,2:B,0,0,1,0", and the result is empty before
   * shuffle.
   */
  public final String serializeScores() {
    
    String result = "";
    
    synchronized (orderedSlots) {
      
      KillerPlayerPanel slot;
      
      for (Iterator iterator = orderedSlots.iterator(); iterator.hasNext();) {
        
        slot = (KillerPlayerPanel) iterator.next();
        if (result.length() > 0) {
          
          result = result + ":";
        }

        result = result + slot.getPlayer().getName() + "," + slot.getPots() + "," + slot.getSafeShots() + ","
            + slot.getSafeHits() + "," + slot.getFouls();
      }
    }

    return result;
  }
  
  /**
   * updateValues reads -1 as 0; any other value must be a valid index into orderedSlots.
   */
  public final void setRotationStart(int rotationStart) {
    this.rotationStart = rotationStart;
  }

  @Override
  public final void reset() {
    
    // Clears each shot time and marks each slot waiting.
    synchronized (playerSlots) {
      
      KillerPlayerPanel slot;
      
      for (Iterator iterator = playerSlots.iterator(); iterator.hasNext(); slot.setWaiting(true)) {
        
        (slot = (KillerPlayerPanel) iterator.next()).clearShotTime();
      }
    }
  }
  
  @Override
  public final void applyCountdown(int value) {
    
    // Gives every slot the same shot time.
    synchronized (playerSlots) {
      
      Iterator iterator = playerSlots.iterator();
      while (iterator.hasNext()) {
        
        KillerPlayerPanel slot = (KillerPlayerPanel) iterator.next();
        slot.setShotTime(value);
      }
    }
  }

  @Override
  public final void onShow() {
    update();
  }

  @Override
  public final void init() {
    update();
  }

  @Override
  public final void setStatus(String status) {
    
    // When no override is set, a null status changes nothing, so the update is skipped.
    if (overrideTitle == null && status == null) {
      
      return;
    }

    // A non-null status replaces the title in updateValues; null brings back the constructor
    // title.
    overrideTitle = status;
    update();
  }

  @Override
  protected final void updateValues() {
    
    GameUtil.assertEdt();
    
    // Builds the panel here as well, so this works whether getPanel or an update runs first.
    if (panel == null) {
      
      buildPanel();
    }

    statusLabel.setText(this.host.getRoom().getRoomName());
    statusLabel.setForeground(host.getCurrentTheme().getPrimary1());
    
    if (overrideTitle != null) {
      
      titleLabel.setText(overrideTitle);
    } else {
      
      titleLabel.setText(title);
    }

    int width = playerArea.getWidth();
    
    // A width of 0 means the panel has no size yet; componentResized runs this again once it has
    // one.
    if (width == 0) {
      
      return;
    }

    // The slot row is rebuilt from scratch on every call.
    playerArea.removeAll();
    GridBagConstraints constraints = new GridBagConstraints();
    playerArea.setLayout(new GridBagLayout());
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    // Only the first cell keeps weightx 1, because each loop below sets it to 0 after an add; that
    // cell soaks up the spare width and, anchored EAST, pushes the row to the right.
    constraints.weightx = 1.0D;
    int available = width - 125;
    // One slot fits in the first 125 pixels and one more in each further 125; width 600 gives
    // available 475 and maxVisible 1 + 3 = 4.
    int maxVisible = 1 + available / 125;
    
    // Overflow is decided on the full slot count against the first maxVisible, even in active-only
    // mode.
    boolean overflow = playerSlots.size() > maxVisible;
    int visibleCount = 0;
    
    if (!activeOnly) {
      
      visibleCount = playerSlots.size();
    } else {
      synchronized (playerSlots) {
        
        KillerPlayerPanel slot;
        
        for (Iterator iterator = playerSlots.iterator(); iterator.hasNext();) {
          
          slot = (KillerPlayerPanel) iterator.next();
          if (slot.isAlive()) {
            
            ++visibleCount;
          }
        }
      }
    }

    // leave room for the "and N others" panel
    if (visibleCount > maxVisible) {
      
      // 155 is the 150-pixel overflow panel plus its 5-pixel left inset; at width 600 this leaves
      // 320 and maxVisible 1 + 2 = 3.
      available -= 155;
      maxVisible = 1 + available / 125;
    }

    int shown = 0;
    int hidden = 0;
    // Without overflow every slot is shown, dead ones included; active-only mode only swaps join
    // order for the shuffled order.
    if (!overflow) {
      
      KillerPlayerPanel slot;
      
      Iterator iterator;
      
      if (!activeOnly) {
        
        synchronized (playerSlots) {
          
          for (iterator = playerSlots.iterator(); iterator.hasNext(); constraints.weightx = 0.0D) {
            
            slot = (KillerPlayerPanel) iterator.next();
            playerArea.add(slot.getPanel(), constraints);
            constraints.gridx += 1;
          }
        }
      } else {
        synchronized (orderedSlots) {
          
          for (iterator = orderedSlots.iterator(); iterator.hasNext(); constraints.weightx = 0.0D) {
            
            slot = (KillerPlayerPanel) iterator.next();
            playerArea.add(slot.getPanel(), constraints);
            constraints.gridx += 1;
          }
        }
      }
    } else if (!activeOnly) {
      
      Iterator iterator;
      KillerPlayerPanel slot;
      
      synchronized (playerSlots) {
        
        // priority players are always shown, then those still waiting (isWaiting), then those who clicked
        for (iterator = playerSlots.iterator(); iterator.hasNext();) {
          
          slot = (KillerPlayerPanel) iterator.next();
          // Local slots are added without checking maxVisible, yet they still count toward shown
          // and so leave less room for the others.
          if (slot.isLocal()) {
            
            playerArea.add(slot.getPanel(), constraints);
            ++shown;
            constraints.gridx += 1;
            constraints.weightx = 0.0D;
          }
        }

        for (iterator = playerSlots.iterator(); iterator.hasNext();) {
          
          slot = (KillerPlayerPanel) iterator.next();
          if (slot.isWaiting()) {
            if (!slot.isLocal()) {
              
              if (shown < maxVisible) {
                
                playerArea.add(slot.getPanel(), constraints);
                ++shown;
                constraints.gridx += 1;
                constraints.weightx = 0.0D;
              } else {
                ++hidden;
              }
            }
          }
        }

        // True when every waiting slot found room, so anything hidden after this has clicked.
        boolean allClicked = hidden == 0;
        
        // The third pass puts slots that are neither waiting nor local into whatever room is left.
        for (iterator = playerSlots.iterator(); iterator.hasNext();) {
          
          slot = (KillerPlayerPanel) iterator.next();
          if (!slot.isWaiting() && !slot.isLocal()) {
            
            if (shown < maxVisible) {
              
              playerArea.add(slot.getPanel(), constraints);
              ++shown;
              constraints.gridx += 1;
              constraints.weightx = 0.0D;
            } else {
              ++hidden;
            }
          }
        }

        if (hidden > 0) {
          
          // With allClicked true the panel adds "(all clicked)" under the count.
          JPanel overflowPanel = createOverflowPanel(hidden, allClicked);
          playerArea.add(overflowPanel, constraints);
        }
      }
    } else {
      
      int start = this.rotationStart;
      
      // -1 means no rotation start was set, so the walk begins at the first slot.
      if (start == -1) {
        
        start = 0;
      }

      int index = start;
      boolean done = false;
      synchronized (orderedSlots) {
        
        // walk the ordered list once, beginning at the rotation start
        do {
          
          KillerPlayerPanel slot;
          
          // orderedSlots must be non-empty and start must be in range here, or get throws.
          if ((slot = (KillerPlayerPanel) orderedSlots.get(index)).isAlive()) {
            
            if (shown < maxVisible) {
              
              playerArea.add(slot.getPanel(), constraints);
              ++shown;
              constraints.gridx += 1;
              constraints.weightx = 0.0D;
            } else {
              
              ++hidden;
            }
          }

          // Wraps to 0 at the end; with 5 slots and start 3 the walk visits 3, 4, 0, 1, 2 and
          // stops on coming back to 3.
          ++index;
          
          if (index >= orderedSlots.size()) {
            
            index = 0;
          }

          if (index == start) {
            
            done = true;
          }
        } while (!done);

        if (hidden > 0) {
          
          JPanel overflowPanel = createOverflowPanel(hidden, false);
          playerArea.add(overflowPanel, constraints);
        }
      }
    }

    synchronized (playerSlots) {
      
      KillerPlayerPanel slot;
      
      // Each slot refreshes its own view, including slots that were left out of the row.
      for (Iterator iterator = playerSlots.iterator(); iterator.hasNext(); slot.updateView()) {
        
        slot = (KillerPlayerPanel) iterator.next();
      }
    }

    // revalidate lays out the new children, and repaint redraws the whole panel.
    playerArea.revalidate();
    this.panel.repaint();
  }

  public final boolean isActiveOnly() {
    return this.activeOnly;
  }

  public final void componentResized(ComponentEvent event) {
    this.updateValues();
  }

  public final void componentShown(ComponentEvent event) {
    
  }

  public final void componentHidden(ComponentEvent event) {
    
  }

  public final void componentMoved(ComponentEvent event) {
    
  }

  private JPanel createOverflowPanel(int count, boolean allClicked) {
    
    GameUtil.assertEdt();
    // A count of 1 gives "and 1 other" and 3 gives "and 3 others"; the html wrapper lets the label
    // break onto a second line.
    String text = "<html>and " + count + (count > 1 ? " others" : " other");
    
    if (allClicked) {
      
      text = text + "<br/>(all clicked)";
    }

    String html = text + "</html>";

    JPanel overflowPanel = new JPanel();
    // The fixed 150 by 42 size matches the 155 pixels that updateValues reserves.
    Dimension size = new Dimension(150, 42);
    overflowPanel.setMinimumSize(size);
    overflowPanel.setPreferredSize(size);
    overflowPanel.setMaximumSize(size);
    overflowPanel.setBackground(host.getCurrentTheme().getBlack());

    JLabel label;
    (label = new JLabel(html)).setFont(smallBoldFont);
    overflowPanel.add(label);
    return overflowPanel;
  }
}
