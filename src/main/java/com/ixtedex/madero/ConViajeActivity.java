/*
 * Shows the trip message from the extras and adds the vehicle line only when a "movil" extra is
 * present.
 */
package com.ixtedex.madero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Muestra el mensaje del viaje y, cuando lo hay, el móvil asignado. El botón vuelve al formulario.
 */
public class ConViajeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mensaje);
		final Bundle datos = getIntent().getExtras();
		String texto = datos.getString("mensaje");
		// Confirmacion adds "movil" only when the reply has TieneMovil; without it the message is
		// shown as is.
		if (datos.getString("movil") != null)
			texto += "\n" + getString(R.string._viaje_movil, datos.getString("movil"));
		((TextView) findViewById(R.id.textView_mensaje)).setText(texto);
		Button button_volver = (Button) findViewById(R.id.button_mensaje);
		button_volver.setText(R.string._viaje_nuevoPedido);
		button_volver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				// Returns to the form with only phone and area. finish removes this screen, so
				// Back doesn't return to it.
				Intent intento = new Intent(ConViajeActivity.this, MainActivity.class);
				intento.putExtra("telefono", datos.getString("telefono"));
				intento.putExtra("area", datos.getString("area"));
				startActivity(intento);
				finish();
			}
		});
	}
}
