/*
 * Builds a SOAP 1.1 envelope by hand for each service method and posts it over HttpURLConnection
 * to the URL_servicio address. It then collects the children of the <metodo>Result element into a
 * flat map. Each public method wraps llamar: four return a Respuesta around the map, and the rest
 * read the plain text kept under the empty key. An instance holds only the endpoint. Every call
 * opens its own connection and blocks until the reply has been read.
 */
package com.ixtedex.soap;

import android.content.Context;
import android.util.Xml;

import com.ixtedex.madero.R;
import com.ixtedex.madero.Respuesta;

import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Cliente SOAP 1.1 del servicio web de la agencia. Cada método envía sus parámetros con el mismo
 * nombre y lee los elementos de &lt;MetodoResult&gt;. Sin respuesta devuelve un resultado vacío.
 */
public class conexionServicioWebSOAP {
	private static final String NAMESPACE = "http://tempuri.org/";
	private final String direccion;

	public conexionServicioWebSOAP(Context contexto){
		direccion = contexto.getString(R.string.URL_servicio);
	}

	public String Pedir_codigo_x_sms(String area, String telefono){
		// After a failed call the "" key is missing, and "" + null gives the text "null", not an
		// empty string.
		return "" + llamar("Pedir_codigo_x_sms", "area", area, "telefono", telefono).get("");
	}

	public Boolean Validar_codigo_x_sms(String area, String telefono, String codigo){
		// A missing result reads as false, so a network failure looks the same as a rejected code.
		return Boolean.parseBoolean(llamar("Validar_codigo_x_sms", "area", area, "telefono", telefono, "codigo", codigo).get(""));
	}

	public Boolean detenerIniciarServicio(String detener){
		return Boolean.parseBoolean(llamar("detenerIniciarServicio", "detener", detener).get(""));
	}

	public Respuesta obtenerEstadoServicio(String area, String telefono, String version){
		return new Respuesta(llamar("obtenerEstadoServicio", "area", area, "telefono", telefono, "version", version));
	}

	public Respuesta GuardarMsg_obtRespuesta(String area, String telefono, String texto, String version, String localidad){
		return new Respuesta(llamar("GuardarMsg_obtRespuesta", "area", area, "telefono", telefono, "texto", texto,
																"version", version, "localidad", localidad));
	}

	public Respuesta Obtener_viaje_reciente(String area, String telefono){
		return new Respuesta(llamar("Obtener_viaje_reciente", "area", area, "telefono", telefono));
	}

	public Respuesta Confirmar_viaje(String area, String telefono){
		return new Respuesta(llamar("Confirmar_viaje", "area", area, "telefono", telefono));
	}

	/**
	 * Envía el método con los pares nombre, valor y devuelve los elementos hijos del resultado por
	 * nombre; un resultado de solo texto queda bajo la clave "". Ante cualquier error, vacío.
	 */
	private Map<String, String> llamar(String metodo, String... parametros){
		Map<String, String> campos = new HashMap<String, String>();
		StringBuilder sobre = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ metodo + " xmlns=\"" + NAMESPACE + "\">");
		// Parameters must come in name, value pairs with non-null values, because this loop runs
		// before the try. "&" is escaped first so the entities made for < and > aren't escaped
		// again; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		for (int i = 0; i < parametros.length; i += 2)
			sobre.append('<').append(parametros[i]).append('>')
				 .append(parametros[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				 .append("</").append(parametros[i]).append('>');
		sobre.append("</").append(metodo).append("></soap:Body></soap:Envelope>");
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(direccion).openConnection();
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// SOAPAction is the namespace followed by the method name, the header SOAP 1.1
			// services route on.
			conexion.setRequestProperty("SOAPAction", NAMESPACE + metodo);
			OutputStream salida = conexion.getOutputStream();
			salida.write(sobre.toString().getBytes("UTF-8"));
			salida.close();
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces on, getName returns the local name, so the result element matches
			// whatever prefix the server uses.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(conexion.getInputStream(), "UTF-8");
			// avanza hasta <MetodoResult> y guarda su texto y cada elemento hijo
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// For Confirmar_viaje this looks for a start tag named "Confirmar_viajeResult".
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(metodo + "Result")) {
					StringBuilder texto = new StringBuilder();
					// Loops until the result's own end tag. nextText consumes each child through
					// its end tag, so children must hold only text; a nested element throws and
					// lands in the catch.
					while (parser.next() != XmlPullParser.END_TAG) {
						if (parser.getEventType() == XmlPullParser.TEXT)
							texto.append(parser.getText());
						else if (parser.getEventType() == XmlPullParser.START_TAG)
							campos.put(parser.getName(), parser.nextText());
					}
					// A text-only result such as "true" for Validar_codigo_x_sms is stored under
					// "". A result made only of children stores "" as the empty string once the
					// whitespace between them is trimmed.
					campos.put("", texto.toString().trim());
				}
			}
			conexion.disconnect();
		} catch (Exception e) {
			// Any failure, whether connecting, an HTTP error status from getInputStream, or
			// parsing, drops the fields already read, so callers get an empty map rather than a
			// partial one.
			campos.clear();
		}
		return campos;
	}
}
