/*
 * Checks the Estado_servicio screen: what an ordinary number and the administrator number see, and
 * stopping, verifying and restarting the service. It also checks how the screen reacts to the
 * old-version and obsolete-version replies.
 */
package com.ixtedex.madero;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.ixtedex.soap.conexionServicioWebSOAP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EstadoTest extends PruebaConServidor {

	// Estado_servicio con teléfono y área, como la abre MainActivity
	Estado_servicio estado(String telefono) {
		// Reuses the form's intent, so Estado_servicio gets the same phone and area extras and
		// only the target class changes.
		return abrir(Estado_servicio.class, formulario(telefono).setClass(RuntimeEnvironment.getApplication(), Estado_servicio.class));
	}

	@Test
	public void muestraElEstadoYLosBotonesSoloAlAdministrador() {
		Estado_servicio usuario = estado("12345678");
		assertEquals(texto(R.string._ser_onLine), leer(usuario, R.id.textView_estado_servicio));
		assertEquals(View.GONE, usuario.findViewById(R.id.linearLayout2_est).getVisibility());
		pulsar(usuario, R.id.button_Salir_estado);
		assertTrue(usuario.isFinishing());
		// The same screen opened with the administrator number makes the control buttons visible.
		assertEquals(View.VISIBLE, estado("87654321").findViewById(R.id.linearLayout2_est).getVisibility());
	}

	@Test
	public void detenerVerificarEIniciarElServicio() throws Exception {
		Estado_servicio administrador = estado("87654321");
		pulsar(administrador, R.id.button_Detener_estado);
		assertEquals(texto(R.string._ser_offLine), leer(administrador, R.id.textView_estado_servicio));
		assertEquals(texto(R.string._ser_detenidoOk), toast());
		pedir("12345678", "Belgrano", "1200", "", "");
		// While the service is stopped, a taxi request ends on Estado_servicio instead of the
		// confirmation.
		siguiente(Estado_servicio.class);
		// Verificar pregunta al servicio, que otro administrador volvió a iniciar
		new conexionServicioWebSOAP(administrador).detenerIniciarServicio("false");
		// Verificar stays enabled while the screen shows the service as off. It disables itself
		// once it finds the service running again.
		assertTrue(administrador.findViewById(R.id.button_Verificar_estado).isEnabled());
		pulsar(administrador, R.id.button_Verificar_estado);
		assertEquals(texto(R.string._ser_onLine), leer(administrador, R.id.textView_estado_servicio));
		assertFalse(administrador.findViewById(R.id.button_Verificar_estado).isEnabled());
		pulsar(administrador, R.id.button_Detener_estado);
		pulsar(administrador, R.id.button_Iniciar_estado);
		assertEquals(texto(R.string._ser_onLine), leer(administrador, R.id.textView_estado_servicio));
		assertEquals(texto(R.string._ser_iniciadoOk), toast());
		// With the server down, the next Detener press only shows the start/stop error toast.
		detenerServidor();
		pulsar(administrador, R.id.button_Detener_estado);
		assertEquals(texto(R.string._ser_errorAlIniciarDetener), toast());
	}

	@Test
	public void versionAntiguaAvisaYObsoletaCierra() throws Exception {
		detenerServidor();
		// The first restart makes the screen warn with a toast and stay open. The second makes it
		// finish and hand the store address to Activity_version_obsoleta in "direccion".
		iniciarServidor("2", "1");
		estado("12345678");
		assertEquals(texto(R.string._act_version_antigua), toast());
		detenerServidor();
		iniciarServidor("3", "2");
		assertTrue(estado("12345678").isFinishing());
		Intent intento = siguiente(Activity_version_obsoleta.class);
		assertEquals("market://details?id=com.ixtedex.madero", intento.getStringExtra("direccion"));
	}
}
