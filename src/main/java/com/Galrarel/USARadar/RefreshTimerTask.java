/*
 * Timer task that, on each run, posts a RefreshRunnable to the owner dialog's handler, so
 * updateStatus on the target runs on that handler's thread rather than the timer thread.
 */
package com.Galrarel.USARadar;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask
{

	@Override
	public final void run()
	{
		owner.handler.post(new RefreshRunnable(this));
	}

	public RefreshTimerTask(AboutDialog dialog, AboutDialog targetDialog)
	{
		owner = dialog;
		target = targetDialog;
	}

	final AboutDialog owner;
	protected AboutDialog target;
}
