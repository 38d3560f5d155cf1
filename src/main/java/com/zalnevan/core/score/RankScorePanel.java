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
 * Two stacked time labels, the first score on top and the second below. A value of -1 leaves its
 * label blank. Widgets are built on first use.
 */
final class RankScorePanel {
    /**
     * Both start at -1, so a panel refreshed before setScores shows nothing.
     */
    private final AtomicInteger secondScore = new AtomicInteger(-1);
    private final AtomicInteger firstScore = new AtomicInteger(-1);
    private final GameView dashboard;
    private final GameMessageManager client;
    private JPanel panel;
    private JLabel challengerLabel;
    private JLabel championLabel;

    public RankScorePanel(GameView dashboard, GameMessageManager client) {
        this.dashboard = dashboard;
        this.client = client;
    }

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
        championLabel = new JLabel();
        championLabel.setFont(GameView.titleFontAlias);
        panel.add(championLabel, constraints0);
        constraints0.gridy++;
        challengerLabel = new JLabel();
        challengerLabel.setFont(GameView.titleFontAlias);
        panel.add(challengerLabel, constraints0);
    }

    protected final JPanel getPanel() {
        if (panel == null)
            buildPanel();

        return panel;
    }

    protected final void refresh() {
        GameUtil.assertEdt();

        if (panel == null)
            buildPanel();

        championLabel.setForeground(client.getCurrentTheme().getPrimary1());
        challengerLabel.setForeground(client.getCurrentTheme().getPrimary1());

        if (firstScore.get() != -1)
            championLabel.setText(GameView.formatTime(firstScore.get()));
        else
            championLabel.setText(null);

        if (secondScore.get() != -1)
            challengerLabel.setText(GameView.formatTime(secondScore.get()));
        else
            challengerLabel.setText(null);
    }

    /**
     * Stores both values and redraws at once, building the panel if needed. Pass -1 to clear
     * either label.
     */
    public final void setScores(int firstValue, int secondValue) {
        firstScore.set(firstValue);
        secondScore.set(secondValue);
        refresh();
    }
}
