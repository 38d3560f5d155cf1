/*
 * Shows a frame time above a power-play time in a narrow column 60 pixels wide. setTimes stores
 * both values in atomic integers and refreshes at once, and refresh formats each with
 * GameView.formatTime or blanks it at -1, reapplying the theme colour on each call. The widgets
 * are built on the first getPanel or refresh.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.GameView;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Two stacked time labels, the frame time on top and the power play time below. A value of -1
 * leaves its label blank. Widgets are built on first use.
 */
final class RankScorePanel {
    /**
     * Both start at -1, so a panel refreshed before setTimes shows nothing.
     */
    private final AtomicInteger powerPlaySeconds = new AtomicInteger(-1);
    private final AtomicInteger frameSeconds = new AtomicInteger(-1);
    private final GameView dashboard;
    private final GameMessageManager client;
    private JPanel panel;
    private JLabel powerPlayTimeLabel;
    private JLabel frameTimeLabel;

    public RankScorePanel(GameView dashboard, GameMessageManager client) {
        this.dashboard = dashboard;
        this.client = client;
    }

    /**
     * Each label has a row weight of 1.0 and is anchored north, so the two rows split the height
     * with frame time on top.
     */
    private void buildPanel() {
        GameUtil.assertEdt();
        panel = new JPanel();

        panel.setMinimumSize(new Dimension(60, GameView.getPanelHeight()));
        panel.setPreferredSize(new Dimension(60, GameView.getPanelHeight()));
        GridBagConstraints constraints0 = new GridBagConstraints();

        panel.setLayout(new GridBagLayout());
        constraints0.weightx = 1.0;
        constraints0.weighty = 1.0;
        constraints0.gridheight = 1;
        constraints0.gridwidth = 1;
        constraints0.gridx = 0;
        constraints0.gridy = 0;
        constraints0.anchor = GridBagConstraints.NORTH;
        frameTimeLabel = new JLabel();
        frameTimeLabel.setFont(GameView.titleFontAlias);
        panel.add(frameTimeLabel, constraints0);
        constraints0.gridy++;
        powerPlayTimeLabel = new JLabel();
        powerPlayTimeLabel.setFont(GameView.titleFontAlias);
        panel.add(powerPlayTimeLabel, constraints0);
    }

    protected final JPanel getPanel() {
        if (panel == null)
            buildPanel();

        return panel;
    }

    /**
     * Builds the widgets if needed and must run on the event thread; it reads each stored time and
     * blanks any label whose value is -1.
     */
    protected final void refresh() {
        GameUtil.assertEdt();

        if (panel == null)
            buildPanel();

        frameTimeLabel.setForeground(client.getCurrentTheme().getPrimary1());
        powerPlayTimeLabel.setForeground(client.getCurrentTheme().getPrimary1());

        if (frameSeconds.get() != -1)
            frameTimeLabel.setText(GameView.formatTime(frameSeconds.get()));
        else
            frameTimeLabel.setText(null);

        if (powerPlaySeconds.get() != -1)
            powerPlayTimeLabel.setText(GameView.formatTime(powerPlaySeconds.get()));
        else
            powerPlayTimeLabel.setText(null);
    }

    /**
     * Calls refresh, which asserts the event thread, so callers must be on it too; setTimes(75,
     * -1) shows the formatted 75 on top and leaves the lower label blank.
     */
    public final void setTimes(int frameValue, int powerPlayValue) {
        frameSeconds.set(frameValue);
        powerPlaySeconds.set(powerPlayValue);
        refresh();
    }
}
