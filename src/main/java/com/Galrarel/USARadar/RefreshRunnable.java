/*
 * Runs the target dialog's updateStatus on the thread the timer task posted it to.
 */
package com.Galrarel.USARadar;

final class RefreshRunnable
	implements Runnable
{

	@Override
	public final void run()
	{
		task.target.updateStatus();
	}

	RefreshRunnable(RefreshTimerTask timerTask)
	{
		task = timerTask;
	}

	final RefreshTimerTask task;
}
