/*
 * Wraps one timer value so that running the task passes it to the GameMessageManager's showTimer.
 */
package com.zalnevan.client;

final class PanelUpdateTask implements Runnable
{
	private int value;
	private GameMessageManager panel;
	
	PanelUpdateTask(GameMessageManager gameMessageManager, int value)
	{
		this.panel = gameMessageManager;
		this.value = value;
	}
	
	public final void run()
	{
		panel.showTimer(value);
	}
}
