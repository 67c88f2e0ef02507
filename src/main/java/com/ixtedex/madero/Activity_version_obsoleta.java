package com.ixtedex.madero;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

// avisa que la versión es obsoleta; Actualizar abre la dirección de la tienda recibida en "direccion"
public class Activity_version_obsoleta extends ErrorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// button_mensaje already exists here because ErrorActivity.onCreate sets it. The new
		// listener replaces the one that finished the screen.
		button_mensaje.setText(R.string._obs_actualizar);
		button_mensaje.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				// The screen stays open. The "direccion" extra must be present, since parsing null
				// throws.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("direccion"))));
			}
		});
	}

	@Override
	protected String mensaje() {
		return getString(R.string._obs_texto);
	}
}
