/*
 * Shows the address the service understood and offers two paths. Confirmar runs confirmarViaje
 * with area and phone off the UI thread. On a non-negative reply with a trip number, it saves the
 * favorite if the request asked for one, opens ConViajeActivity and finishes. Any other reply
 * shows an error dialog and leaves this screen open for another try. Modificar reopens the form
 * with the original request fields.
 */
package com.ixtedex.madero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * Muestra la dirección que entendió el servicio. Confirmar pide el viaje; Modificar vuelve al
 * formulario con los datos del pedido.
 */
public class Confirmacion extends Activity {
	/**
	 * Extras of the incoming intent. Both click handlers and the task's onPostExecute read them
	 * after onCreate.
	 */
	Bundle datos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmacion);
		datos = getIntent().getExtras();
		((TextView) findViewById(R.id.textView_direccion_conf)).setText(datos.getString("direccion") + "\n" + datos.getString("localidad"));
		((Button) findViewById(R.id.button_confirmar_conf)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				new confirmarViaje().execute(datos.getString("area"), datos.getString("telefono"));
			}
		});
		((Button) findViewById(R.id.button_modificar_conf)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				startActivity(MainActivity.formularioRelleno(Confirmacion.this, datos.getString("calle1"), datos.getString("altura"),
						datos.getString("calle2"), datos.getString("comentario"), datos.getString("localidad"),
						datos.getString("telefono"), datos.getString("area")));
				finish();
			}
		});
	}

	/**
	 * Each Confirmar press starts a new task. Its progress dialog is not cancelable, so it stays
	 * up until onPostExecute dismisses it.
	 */
	public class confirmarViaje extends AsyncTask<String, Void, Respuesta> {
		ProgressDialog pd = new ProgressDialog(Confirmacion.this);

		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string._conf_aguardeConfirmacion));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Respuesta doInBackground(String... _texto) {
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(Confirmacion.this);
			// Runs on a worker thread. A failed call returns an empty map rather than throwing, so
			// the result is never null.
			return cw.Confirmar_viaje("" + _texto[0], "" + _texto[1]);
		}

		@Override
		protected void onPostExecute(Respuesta resultado) {
			pd.dismiss();
			// Success needs both Negativo false and a trip number above zero. An empty reply reads
			// as false and 0, so it falls into the error branch.
			if (!resultado.getNegativo() && resultado.getNroViaje() > 0) {
				if (datos.getBoolean("esFavorita")) {
					BaseDeDatos bdd = new BaseDeDatos(getApplicationContext(), getString(R.string.DB_nombre), null,
							Integer.parseInt(getString(R.string.DB_version)));
					bdd.guardarFavorita(datos.getString("calle1"), datos.getString("altura"), datos.getString("calle2"),
							datos.getString("comentario"), datos.getString("localidad"));
					bdd.close();
				}
				Intent intento = new Intent(Confirmacion.this, ConViajeActivity.class);
				intento.putExtra("mensaje", resultado.getTexto());
				intento.putExtra("telefono", datos.getString("telefono"));
				intento.putExtra("area", datos.getString("area"));
				if (resultado.getTieneMovil())
					intento.putExtra("movil", resultado.getMovil());
				startActivity(intento);
				finish();
			} else {
				AlertDialog ad = new AlertDialog.Builder(Confirmacion.this).create();
				ad.setTitle(R.string._error);
				ad.setCancelable(false);
				// A Negativo reply gets _vr_ViajeNegativo. Anything else, such as the empty reply
				// after a failed connection, gets _errorConexionWS.
				ad.setMessage(getString(resultado.getNegativo() ? R.string._vr_ViajeNegativo : R.string._errorConexionWS));
				ad.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ad.show();
			}
			super.onPostExecute(resultado);
		}
	}
}
