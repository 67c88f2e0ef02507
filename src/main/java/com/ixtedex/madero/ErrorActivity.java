package com.ixtedex.madero;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Muestra el mensaje recibido en "mensaje"; el botón la cierra. Las pantallas que solo muestran
 * un texto la extienden y dan su texto en mensaje().
 */
public class ErrorActivity extends Activity {
	/**
	 * Set in onCreate, so subclasses may change its text and listener only after super.onCreate.
	 */
	Button button_mensaje;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mensaje);
		((TextView) findViewById(R.id.textView_mensaje)).setText(mensaje());
		button_mensaje = (Button) findViewById(R.id.button_mensaje);
		button_mensaje.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				finish();
			}
		});
	}

	protected String mensaje() {
		return getIntent().getStringExtra("mensaje");
	}
}
