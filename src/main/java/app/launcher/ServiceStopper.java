/*
 * A Stoppable that writes one log entry and then asks the wrapped VARSService to stop itself.
 */
package app.launcher;

import com.pririra.launcher.visualars.VARSService;

import logging.Logger2;

public class ServiceStopper implements Stoppable {

	public final VARSService service;

	public ServiceStopper(VARSService service) {
		this.service = service;
	}

	@Override
	public void stop() {
		Logger2.log(ad.k(""), qb.k(""));
		service.stopSelf();
	}
}
