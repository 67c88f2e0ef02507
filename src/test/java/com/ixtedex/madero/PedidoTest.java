/*
 * Tests MainActivity as the request form. They cover the intent it sends to Confirmacion, the
 * order of its local checks, unknown or ambiguous streets, and connection and version errors. They
 * also cover the startup check for a trip in progress, the trip menu item, refilling from extras,
 * street suggestions, input aids and menu navigation.
 */
package com.ixtedex.madero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class PedidoTest extends PruebaConServidor {

	@Test
	public void pedirUnTaxiAbreLaConfirmacion() {
		// Street Belgrano, height 1200 and comment "timbre 3" give "direccion" "Belgrano 1200" and
		// textoAliasMovil "Belgrano 1200 (timbre 3)". The empty corner travels as "" in calle2.
		MainActivity formulario = pedir("12345678", "Belgrano", "1200", "", "timbre 3");
		Intent intento = siguiente(Confirmacion.class);
		assertEquals("Belgrano 1200", intento.getStringExtra("direccion"));
		assertEquals("Belgrano 1200 (timbre 3)", intento.getStringExtra("textoAliasMovil"));
		assertEquals("SAN FERNANDO", intento.getStringExtra("localidad"));
		assertEquals("", intento.getStringExtra("calle2"));
		// The form finishes once Confirmacion opens, so Back doesn't return to it.
		assertTrue(formulario.isFinishing());
	}

	@Test
	public void validacionesEnOrdenNoLlamanAlServicio() {
		// Each case fails a different local check, shown as a toast for the first two and a dialog
		// for the third.
		pedir("12345678", "", "1200", "", "");
		assertEquals(texto(R.string._err_sin_calle), toast());
		pedir("12345678", "Belgrano", "", "", "timbre 3");
		assertEquals(texto(R.string._err_sin_nro_o_inter), toast());
		pedir("12345678", "Belgrano", "", "Sarmiento", "casa");
		assertEquals(texto(R.string._err_sinComentario), dialogo());
		// None of the three started another screen.
		assertNull(siguiente());
	}

	@Test
	public void calleDesconocidaOAmbiguaAbreLaPantallaDeError() {
		// An unknown street opens ErrorActivity with the reply's text naming the street and the
		// locality.
		pedir("12345678", "Falsa", "123", "", "");
		ErrorActivity error = abrirSiguiente(ErrorActivity.class);
		assertEquals("La calle Falsa no existe en SAN FERNANDO.", leer(error, R.id.textView_mensaje));
		pulsar(error, R.id.button_mensaje);
		assertTrue(error.isFinishing());
		// "de" matches several streets, and the error message lists the candidates.
		pedir("12345678", "de", "100", "", "");
		assertTrue(siguiente().getStringExtra("mensaje").contains("3 de Febrero, 25 de Mayo, 9 de Julio"));
	}

	@Test
	public void sinServidorMuestraErrorDeConexion() throws Exception {
		detenerServidor();
		pedir("12345678", "Belgrano", "1200", "", "");
		assertEquals(texto(R.string._errorConexionWS), dialogo());
	}

	@Test
	public void versionAntiguaAvisaYObsoletaLlevaALaTienda() throws Exception {
		detenerServidor();
		// With this restart the version only warns, and the request still reaches Confirmacion.
		// With the next one the form finishes and opens Activity_version_obsoleta, whose button
		// sends an ACTION_VIEW intent for the store address.
		iniciarServidor("2", "1");
		pedir("12345678", "Belgrano", "1200", "", "");
		assertEquals(texto(R.string._act_version_antigua), toast());
		siguiente(Confirmacion.class);
		detenerServidor();
		iniciarServidor("3", "2");
		assertTrue(pedir("12345678", "Belgrano", "1200", "", "").isFinishing());
		Activity_version_obsoleta obsoleta = abrirSiguiente(Activity_version_obsoleta.class);
		// No dialog stays on screen once the form has handed over.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(texto(R.string._obs_texto), leer(obsoleta, R.id.textView_mensaje));
		pulsar(obsoleta, R.id.button_mensaje);
		Intent tienda = siguiente();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market://details?id=com.ixtedex.madero", tienda.getDataString());
	}

	@Test
	public void verificacionInicialAbreElViajeEnCursoUnaVez() {
		// Once this number has a trip, opening the form finishes it and opens ConViajeActivity
		// with vinoAutomatico set and vehicle 12.
		viaje("12345678");
		assertTrue(abrir(MainActivity.class, formulario("12345678")).isFinishing());
		Intent intento = siguiente(ConViajeActivity.class);
		assertTrue(intento.getBooleanExtra("vinoAutomatico", false));
		assertEquals("12", intento.getStringExtra("movil"));
		// el móvil ya se informó: el formulario queda, sin mensajes
		assertFalse(abrir(MainActivity.class, formulario("12345678")).isFinishing());
		assertNull(siguiente());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void pedidoConUnViajeEnCursoMuestraElViaje() {
		MainActivity formulario = abrir(MainActivity.class, formulario("12345678"));
		// The trip is created after the form is already open, so it is found only on submit. The
		// request then ends at ConViajeActivity showing the same trip text.
		String mensaje = viaje("12345678").getTexto();
		escribir(formulario, R.id.EditText_calle, "Madero");
		escribir(formulario, R.id.EditText_altura, "300");
		pulsar(formulario, R.id.button_confirmar);
		assertEquals(mensaje, abrirSiguiente(ConViajeActivity.class).getIntent().getStringExtra("mensaje"));
		assertTrue(formulario.isFinishing());
	}

	@Test
	public void viajeRecienteSinViajeNegativoOConMovil() {
		MainActivity formulario = abrir(MainActivity.class, formulario("22222222"));
		formulario.onOptionsItemSelected(new RoboMenuItem(R.id.action_viajeReciente));
		// Runs the tasks posted to the main looper, so the menu lookup's result reaches the UI
		// before the assertion.
		ShadowLooper.idleMainLooper();
		assertEquals(texto(R.string._vr_No_hay_viaje), dialogo());
		viaje("12345678");
		viaje("33333333");
		// After two other numbers take trips, this number's own trip comes back Negativo.
		assertTrue(viaje("22222222").getNegativo());
		formulario.onOptionsItemSelected(new RoboMenuItem(R.id.action_viajeReciente));
		ShadowLooper.idleMainLooper();
		assertEquals(texto(R.string._vr_ViajeNegativo), dialogo());
		// The first open with a trip triggers the automatic trip screen, and siguiente takes that
		// intent. The ConViajeActivity read below is then the one the menu item opened.
		abrir(MainActivity.class, formulario("12345678"));
		siguiente();
		abrir(MainActivity.class, formulario("12345678")).onOptionsItemSelected(new RoboMenuItem(R.id.action_viajeReciente));
		ShadowLooper.idleMainLooper();
		ConViajeActivity conViaje = abrirSiguiente(ConViajeActivity.class);
		assertTrue(leer(conViaje, R.id.textView_mensaje).endsWith("Móvil: 12"));
	}

	@Test
	public void rellenaElFormularioDesdeLosExtras() {
		// Height "0" shows as an empty field, and "TIGRE" selects the matching locality in the
		// spinner.
		MainActivity formulario = abrir(MainActivity.class, formulario("12345678").putExtra("calle", "Cazón").putExtra("altura", "0")
				.putExtra("esquina", "Liniers").putExtra("comentario", "portón verde").putExtra("localidad", "TIGRE"));
		assertEquals("Cazón", leer(formulario, R.id.EditText_calle));
		assertEquals("", leer(formulario, R.id.EditText_altura));
		assertEquals("Liniers", leer(formulario, R.id.EditText_esquina));
		assertEquals("portón verde", leer(formulario, R.id.EditText_comentarios));
		assertEquals("TIGRE", ((Spinner) formulario.findViewById(R.id.spinner1)).getSelectedItem());
	}

	@Test
	public void sugiereLasCallesDeLaLocalidad() throws Exception {
		MainActivity formulario = abrir(MainActivity.class, formulario("12345678"));
		AutoCompleteTextView calle = (AutoCompleteTextView) formulario.findViewById(R.id.EditText_calle);
		calle.setText("Bel");
		// ArrayAdapter filters on a background thread, so this polls up to 100 times, 20 ms apart.
		// Each pass runs the main looper until exactly one suggestion remains.
		for (int i = 0; i < 100 && calle.getAdapter().getCount() != 1; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Belgrano", calle.getAdapter().getItem(0));
		// Picking a suggestion moves focus to the height field.
		calle.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertTrue(formulario.findViewById(R.id.EditText_altura).hasFocus());
	}

	@Test
	public void ayudasDelFormulario() {
		MainActivity formulario = abrir(MainActivity.class, formulario("12345678"));
		EditText calle = (EditText) formulario.findViewById(R.id.EditText_calle);
		ImageButton teclado = (ImageButton) formulario.findViewById(R.id.imageButton_calle);
		// The keyboard toggle starts on the numeric icon. One press switches the street field to
		// numeric input and the icon to letters.
		assertEquals(R.drawable.n123_16, shadowOf(teclado.getDrawable()).getCreatedFromResId());
		pulsar(formulario, R.id.imageButton_calle);
		assertEquals(InputType.TYPE_CLASS_NUMBER, calle.getInputType());
		assertEquals(R.drawable.aabc_16, shadowOf(teclado.getDrawable()).getCreatedFromResId());
		// Focusing height paints its row gris_campos while the street row returns to fondo_oscuro.
		formulario.findViewById(R.id.EditText_altura).requestFocus();
		assertEquals(formulario.getResources().getColor(R.color.gris_campos),
				((ColorDrawable) formulario.findViewById(R.id.linearLayoutAltura).getBackground()).getColor());
		assertEquals(formulario.getResources().getColor(R.color.fondo_oscuro),
				((ColorDrawable) formulario.findViewById(R.id.linearLayoutCalle).getBackground()).getColor());
		// Corner and height exclude each other: typing one clears the other, in both orders.
		escribir(formulario, R.id.EditText_esquina, "Sarmiento");
		escribir(formulario, R.id.EditText_altura, "12");
		assertEquals("", leer(formulario, R.id.EditText_esquina));
		escribir(formulario, R.id.EditText_esquina, "Pringles");
		assertEquals("", leer(formulario, R.id.EditText_altura));
		CheckBox favorita = (CheckBox) formulario.findViewById(R.id.checkBox_habitualConf);
		// Checking favorite recolors its text with color_agencia.
		favorita.setChecked(true);
		assertEquals(formulario.getResources().getColor(R.color.color_agencia), favorita.getCurrentTextColor());
	}

	@Test
	public void menusYFavoritos() {
		// Each menu item opens its own screen: the help text, the about text with app name and
		// version, and the contact text ending in area and number. The status item opens the
		// status screen with the phone, and the favorites button passes the area along.
		MainActivity formulario = abrir(MainActivity.class, formulario("12345678"));
		formulario.onOptionsItemSelected(new RoboMenuItem(R.id.action_ayuda));
		assertEquals(texto(R.string._ayuda_texto), leer(abrirSiguiente(Activity_help.class), R.id.textView_mensaje));
		formulario.onOptionsItemSelected(new RoboMenuItem(R.id.action_acercade));
		assertEquals("Pedido de taxi\nVersión 1.0", leer(abrirSiguiente(AcercaDeActivity.class), R.id.textView_mensaje));
		formulario.onOptionsItemSelected(new RoboMenuItem(R.id.action_contacto));
		assertTrue(leer(abrirSiguiente(ContactoActivity.class), R.id.textView_mensaje).endsWith("Su número: 11 12345678"));
		formulario.onOptionsItemSelected(new RoboMenuItem(R.id.action_estado));
		Intent estado = siguiente(Estado_servicio.class);
		assertEquals("12345678", estado.getStringExtra("telefono"));
		pulsar(formulario, R.id.button_favorito);
		Intent favoritas = siguiente(Activity_favoritas.class);
		assertEquals("11", favoritas.getStringExtra("area"));
	}
}
