/*
 * Base class for Robolectric tests that run against a SOAP server in a separate process. Before
 * each test it makes every AsyncTask run on the thread that starts it, then launches
 * stubs/ServicioWebSOAP.java with versions 1 and 1 and one administrator. A reader thread copies
 * each line the server prints into salida. Tests read salida to get SMS codes, and after each test
 * the process is destroyed. The other helpers open activities, type into views and click them,
 * idling the main looper after each step. Others read the next started activity, the latest dialog
 * or the latest toast.
 */
package com.ixtedex.madero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixtedex.soap.conexionServicioWebSOAP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Corre cada prueba contra el servidor suplente de stubs/, iniciado con el mismo comando que el
 * README; las tareas asincrónicas se ejecutan en el acto.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {
	/**
	 * The server treats this as an administrator phone and compares it against area plus number,
	 * so it matches area "11" with number "87654321".
	 */
	static final String ADMINISTRADOR = "1187654321";
	Process servidor;
	/**
	 * Shared by the reader thread and the test thread, which is why codigoSms locks it.
	 */
	final List<String> salida = new ArrayList<String>();

	@Before
	public void antes() throws Exception {
		// Service calls then run during the click itself, and their results reach the UI once the
		// main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		iniciarServidor("1", "1", ADMINISTRADOR);
	}

	@After
	public void detenerServidor() throws Exception {
		// Waiting for the process to end releases the address before the next test's server binds
		// the same URL_servicio address.
		servidor.destroy();
		servidor.waitFor();
	}

	void iniciarServidor(String... argumentos) throws Exception {
		// The launcher from the running JVM executes the source file directly; the relative paths
		// mean tests must start from the project root.
		List<String> comando = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/ServicioWebSOAP.java"));
		comando.addAll(List.of(argumentos));
		// Merging stderr lets startup exceptions end up in salida and in the error message below.
		servidor = new ProcessBuilder(comando).redirectErrorStream(true).start();
		final CountDownLatch listo = new CountDownLatch(1);
		final BufferedReader lector = new BufferedReader(new InputStreamReader(servidor.getInputStream(), "UTF-8"));
		new Thread(() -> {
			try {
				// The latch is counted down after each stored line, so the first line wakes the
				// waiting test and later countdowns do nothing.
				for (String linea; (linea = lector.readLine()) != null; listo.countDown())
					synchronized (salida) { salida.add(linea); }
			} catch (Exception e) {
			}
		}).start();
		// The server prints its "escuchando" line only after binding; any other first line, such
		// as a stack trace, fails here with all output collected so far.
		if (!listo.await(60, TimeUnit.SECONDS) || !salida.get(0).contains("escuchando"))
			throw new IllegalStateException("El servidor suplente no inició: " + salida);
	}

	// último código que el servidor suplente imprimió como SMS
	String codigoSms() {
		synchronized (salida) {
			// The last printed line must be the SMS, e.g. "SMS a 11 12345678: su código es 347"
			// gives "347"; codes run from 100 to 999, so they always have three digits.
			String linea = salida.get(salida.size() - 1);
			return linea.substring(linea.length() - 3);
		}
	}

	// un viaje confirmado para el teléfono, pedido directamente al servicio
	Respuesta viaje(String telefono) {
		conexionServicioWebSOAP cw = new conexionServicioWebSOAP(RuntimeEnvironment.getApplication());
		cw.GuardarMsg_obtRespuesta("11", telefono, "Belgrano 1200", "1", "SAN FERNANDO");
		return cw.Confirmar_viaje("11", telefono);
	}

	// MainActivity con el pedido escrito y Solicitar pulsado
	MainActivity pedir(String telefono, String calle, String altura, String esquina, String comentario) {
		MainActivity formulario = abrir(MainActivity.class, formulario(telefono));
		escribir(formulario, R.id.EditText_calle, calle);
		escribir(formulario, R.id.EditText_altura, altura);
		escribir(formulario, R.id.EditText_esquina, esquina);
		escribir(formulario, R.id.EditText_comentarios, comentario);
		pulsar(formulario, R.id.button_confirmar);
		return formulario;
	}

	<T extends Activity> T abrir(Class<T> clase, Intent intento) {
		// setup drives the activity to resumed, and the idle then applies any work it posted.
		T actividad = Robolectric.buildActivity(clase, intento).setup().get();
		ShadowLooper.idleMainLooper();
		return actividad;
	}

	<T extends Activity> T abrirSiguiente(Class<T> clase) {
		return abrir(clase, siguiente(clase));
	}

	// la siguiente actividad iniciada, que debe ser de la clase dada
	Intent siguiente(Class<?> clase) {
		Intent intento = siguiente();
		// Full class names are compared, and every call consumes one started intent.
		assertEquals(clase.getName(), intento.getComponent().getClassName());
		return intento;
	}

	Intent siguiente() {
		// Robolectric removes the intent it returns, so repeated calls walk through the started
		// activities in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	Intent formulario(String telefono) {
		// Same extras RegistrationActivity passes on, as RegistroTest checks.
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("telefono", telefono).putExtra("area", "11");
	}

	void escribir(Activity actividad, int id, String texto) {
		((TextView) actividad.findViewById(id)).setText(texto);
	}

	String leer(Activity actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	void pulsar(Activity actividad, int id) {
		actividad.findViewById(id).performClick();
		// Idling delivers the results of any service call the click started.
		ShadowLooper.idleMainLooper();
	}

	String texto(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	String dialogo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
