/*
 * Carries a start-or-stop flag and session details to GameMessageManager.showGamePanel when run.
 */
package com.zalnevan.client;

import s.GameSessionDetails;

final class StartStopPanelTask implements Runnable
{
	private boolean isStarting;
	private GameSessionDetails details;
	private GameMessageManager panel;

	StartStopPanelTask(GameMessageManager panel, boolean isStarting,
			GameSessionDetails details)
	{
		this.panel = panel;
		this.isStarting = isStarting;
		this.details = details;
	}

	public final void run()
	{
		// Any exception from showing the panel is reported through the manager's
		// clientCore.logError rather than escaping run.
		try
		{
			panel.showGamePanel(isStarting, details);
		}
		catch(Exception e)
		{
			panel.clientCore.logError("Problem showing start / stop panel", e);
		}
	}
}
