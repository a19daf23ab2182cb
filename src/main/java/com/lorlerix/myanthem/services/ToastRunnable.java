/*
 * Shows a message as a styled long toast; the service posts it to its main-thread Handler, and run
 * builds the toast from the service's context field.
 */
package com.lorlerix.myanthem.services;

import android.widget.Toast;

import com.lorlerix.utils.ToastStyler;

/*
 * Runnable that shows some text in a styled Toast
 */

class ToastRunnable implements Runnable {

	final RingToneHandlerService service;
	String message;

	public ToastRunnable(RingToneHandlerService mService, String message) {
		service = mService;
		this.message = message;
	}

	@Override
	public void run() {
		Toast t = Toast.makeText(service.context, message, Toast.LENGTH_LONG);
		ToastStyler.style(t.getView());
		t.show();
	}
}
