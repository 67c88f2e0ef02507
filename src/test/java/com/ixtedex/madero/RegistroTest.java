/*
 * Tests RegistrationActivity against the server started by the base class, so each test starts
 * with no codes issued. They cover requesting an SMS code and entering it, refusals before any
 * call (short number, no network), refusals from the server or its absence, and wrong or short
 * codes. They also cover the state kept between launches and the menu and exit button. Server
 * output in salida tells whether a code was issued.
 */
package com.ixtedex.madero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class RegistroTest extends PruebaConServidor {

	// RegistrationActivity tal como la abre el lanzador
	RegistrationActivity lanzar() {
		// An explicit MAIN/LAUNCHER intent, so the activity sees the same start as from the home
		// screen.
		return abrir(RegistrationActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
	}

	RegistrationActivity solicitar(String area, String numero) {
		RegistrationActivity registro = lanzar();
		escribir(registro, R.id.editText_area, area);
		escribir(registro, R.id.reg_editText_nroTelefono, numero);
		pulsar(registro, R.id.regbutton_Solicitar);
		return registro;
	}

	@Test
	public void solicitarCodigoMuestraElIngresoDelCodigo() {
		RegistrationActivity registro = solicitar("11", "12345678");
		// The server prints one line per issued code, so the last line proves the request reached
		// it with these values.
		assertTrue(salida.get(salida.size() - 1).startsWith("SMS a 11 12345678"));
		assertEquals(View.VISIBLE, registro.findViewById(R.id.reg_LinearLayout_codigo).getVisibility());
		assertFalse(registro.findViewById(R.id.reg_editText_nroTelefono).isEnabled());
		assertEquals(texto(R.string._reg_recibiraCodigo), leer(registro, R.id.regbutton_Solicitar));
	}

	@Test
	public void numeroCortoOSinInternetNoLlamanAlServicio() {
		solicitar("11", "1234");
		assertEquals(texto(R.string._reg_nroTelefonoCorto), dialogo());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		solicitar("11", "12345678");
		assertEquals(texto(R.string._err_sin_internet), dialogo());
		// Only the startup line is there, so neither attempt got a code printed.
		assertEquals(1, salida.size());
	}

	@Test
	public void servicioQueRechazaONoRespondeDaError() throws Exception {
		// "1x" fails the server's two-digit area check, so the server answers with a text other
		// than "ok".
		RegistrationActivity registro = solicitar("1x", "12345678");
		assertEquals(texto(R.string._reg_errorAlSolicitar), dialogo());
		// Stops the process, so the next request finds nothing listening; the later call from
		// @After finds the process already ended.
		detenerServidor();
		// Clearing dialogs makes dialogo() read the one shown by the second attempt.
		ShadowDialog.reset();
		solicitar("11", "12345678");
		assertEquals(texto(R.string._reg_errorAlSolicitar), dialogo());
		// The first activity, whose request was refused, never revealed the code entry.
		assertEquals(View.GONE, registro.findViewById(R.id.reg_LinearLayout_codigo).getVisibility());
	}

	@Test
	public void codigoValidoAbreElFormularioYQuedaRegistrado() {
		RegistrationActivity registro = solicitar("11", "12345678");
		escribir(registro, R.id.reg_editText_codigo, codigoSms());
		pulsar(registro, R.id.regbutton_enviar);
		Intent intento = siguiente(MainActivity.class);
		assertEquals("12345678", intento.getStringExtra("telefono"));
		assertEquals("11", intento.getStringExtra("area"));
		assertTrue(registro.isFinishing());
		// al volver a lanzarla pasa directo al formulario
		assertTrue(lanzar().isFinishing());
		siguiente(MainActivity.class);
	}

	@Test
	public void codigoIncorrectoOCortoDaError() {
		RegistrationActivity registro = solicitar("11", "12345678");
		// Codes have three digits, so choosing 998 or 999, whichever differs, guarantees a
		// mismatch.
		String incorrecto = codigoSms().equals("999") ? "998" : "999";
		escribir(registro, R.id.reg_editText_codigo, incorrecto);
		pulsar(registro, R.id.regbutton_enviar);
		assertEquals(texto(R.string._reg_errorCodigo), dialogo());
		ShadowDialog.reset();
		escribir(registro, R.id.reg_editText_codigo, "12");
		pulsar(registro, R.id.regbutton_enviar);
		assertEquals(texto(R.string._reg_errorCodigo), dialogo());
		// After the reset only the short code's dialog was shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(registro.isFinishing());
	}

	@Test
	public void codigoPendienteVuelveAlIngresoYModificarLoBorra() {
		// Leaves a code request pending and throws away that activity.
		solicitar("11", "12345678");
		RegistrationActivity registro = lanzar();
		assertFalse(registro.isFinishing());
		assertEquals(View.VISIBLE, registro.findViewById(R.id.reg_LinearLayout_codigo).getVisibility());
		assertEquals("12345678", leer(registro, R.id.reg_editText_nroTelefono));
		pulsar(registro, R.id.regbutton_modificar);
		assertEquals(View.GONE, registro.findViewById(R.id.reg_LinearLayout_codigo).getVisibility());
		assertTrue(registro.findViewById(R.id.reg_editText_nroTelefono).isEnabled());
		// After modifying, a new launch no longer restores the pending code entry.
		assertEquals(View.GONE, lanzar().findViewById(R.id.reg_LinearLayout_codigo).getVisibility());
	}

	@Test
	public void menuAcercaDeYSalir() {
		RegistrationActivity registro = lanzar();
		// The menu item is passed straight to the handler without inflating a menu.
		registro.onOptionsItemSelected(new RoboMenuItem(R.id.R_action_acercade));
		siguiente(AcercaDeActivity.class);
		pulsar(registro, R.id.regbutton_salir);
		assertTrue(registro.isFinishing());
	}
}
