/*
 * Shows the fixed help text on the shared ErrorActivity message screen.
 */
package com.ixtedex.madero;

public class Activity_help extends ErrorActivity {

	@Override
	protected String mensaje() {
		return getString(R.string._ayuda_texto);
	}
}
