/*
 * Screen flows after the form: confirming a favorite trip and picking it again, the empty
 * favorites list, refusal and connection errors on Confirmar, and Modificar refilling the form.
 */
package com.ixtedex.madero;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PantallasTest extends PruebaConServidor {

	/**
	 * Fills the form for Belgrano with the given height, corner and comment, sets the favorite
	 * checkbox, submits, and returns the Confirmacion opened next.
	 */
	Confirmacion confirmacion(String telefono, String altura, String esquina, String comentario, boolean favorita) {
		MainActivity formulario = abrir(MainActivity.class, formulario(telefono));
		escribir(formulario, R.id.EditText_calle, "Belgrano");
		escribir(formulario, R.id.EditText_altura, altura);
		escribir(formulario, R.id.EditText_esquina, esquina);
		escribir(formulario, R.id.EditText_comentarios, comentario);
		((CheckBox) formulario.findViewById(R.id.checkBox_habitualConf)).setChecked(favorita);
		pulsar(formulario, R.id.button_confirmar);
		return abrirSiguiente(Confirmacion.class);
	}

	@Test
	public void confirmarUnViajeFavoritoYElegirloDeFavoritas() {
		Confirmacion confirmacion = confirmacion("12345678", "1200", "", "timbre 3", true);
		// The confirmation shows the understood address and, on the next line, the locality.
		assertEquals("Belgrano 1200\nSAN FERNANDO", leer(confirmacion, R.id.textView_direccion_conf));
		pulsar(confirmacion, R.id.button_confirmar_conf);
		assertTrue(confirmacion.isFinishing());
		ConViajeActivity conViaje = abrirSiguiente(ConViajeActivity.class);
		// The trip text comes from the reply. ConViajeActivity adds the vehicle line because the
		// reply carried TieneMovil.
		assertEquals("Viaje 1: el móvil 12 va a Belgrano 1200 (timbre 3).\nMóvil: 12", leer(conViaje, R.id.textView_mensaje));
		pulsar(conViaje, R.id.button_mensaje);
		// The new-request button reopens the form carrying the same phone.
		assertEquals("12345678", abrirSiguiente(MainActivity.class).getIntent().getStringExtra("telefono"));
		// The row exists only because the favorite checkbox was on. Its label has no corner
		// because a height was given.
		Activity_favoritas favoritas = abrir(Activity_favoritas.class, formulario("12345678").setClass(confirmacion, Activity_favoritas.class));
		ListView lista = (ListView) favoritas.findViewById(R.id.listView_favoritas);
		assertEquals("Belgrano 1200 (SAN FERNANDO)", lista.getAdapter().getItem(0));
		lista.performItemClick(null, 0, 0);
		MainActivity formulario = abrirSiguiente(MainActivity.class);
		assertEquals("Belgrano", leer(formulario, R.id.EditText_calle));
		assertEquals("1200", leer(formulario, R.id.EditText_altura));
		assertEquals("timbre 3", leer(formulario, R.id.EditText_comentarios));
	}

	@Test
	public void sinFavoritasLoDice() {
		Activity_favoritas favoritas = abrir(Activity_favoritas.class, formulario("12345678").setClass(RuntimeEnvironment.getApplication(), Activity_favoritas.class));
		assertEquals(View.VISIBLE, favoritas.findViewById(R.id.textView_sinFavoritas).getVisibility());
	}

	@Test
	public void sinMovilesLibresOSinServidorNoHayViaje() throws Exception {
		// Two other numbers take trips first, after which this confirmation is answered Negativo.
		viaje("11111111");
		viaje("22222222");
		Confirmacion confirmacion = confirmacion("12345678", "1200", "", "", false);
		pulsar(confirmacion, R.id.button_confirmar_conf);
		assertEquals(texto(R.string._vr_ViajeNegativo), dialogo());
		// Stopping the server turns the same press into the connection error, and the screen stays
		// open for another try.
		detenerServidor();
		pulsar(confirmacion, R.id.button_confirmar_conf);
		assertEquals(texto(R.string._errorConexionWS), dialogo());
		assertFalse(confirmacion.isFinishing());
	}

	@Test
	public void modificarVuelveAlFormularioRelleno() {
		// With a height given, Modificar returns street, height and comment unchanged.
		pulsar(confirmacion("12345678", "1200", "", "timbre 3", false), R.id.button_modificar_conf);
		MainActivity formulario = abrirSiguiente(MainActivity.class);
		assertEquals("Belgrano", leer(formulario, R.id.EditText_calle));
		assertEquals("1200", leer(formulario, R.id.EditText_altura));
		assertEquals("timbre 3", leer(formulario, R.id.EditText_comentarios));
		// con esquina la altura viaja como "0" y el formulario la deja vacía
		pulsar(confirmacion("12345678", "", "Sarmiento", "casa roja", false), R.id.button_modificar_conf);
		formulario = abrirSiguiente(MainActivity.class);
		assertEquals("", leer(formulario, R.id.EditText_altura));
		assertEquals("Sarmiento", leer(formulario, R.id.EditText_esquina));
	}
}
