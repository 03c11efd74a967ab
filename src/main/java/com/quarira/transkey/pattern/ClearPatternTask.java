/*
 * Task the manager posts after a pattern ends. It clears the drawn pattern, but only if no new
 * stroke has started since.
 */
package com.quarira.transkey.pattern;

class ClearPatternTask implements Runnable {

	public final TransKeyPatternManager manager;

	public ClearPatternTask(TransKeyPatternManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if ( !TransKeyPatternManager.isPatternActive(manager) )
		{
			TransKeyPatternManager.getPatternView(manager).clearPattern();
		}
	}

}
