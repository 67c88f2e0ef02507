// Servidor suplente (stand-in) del servicio web SOAP de la agencia: no es el servidor real de la
// agencia (registro por SMS y despacho de taxis), que no se reconstruye. Escucha en la dirección de
// URL_servicio (src/main/res/values/strings.xml), guarda su estado en memoria, imprime cada SMS que
// enviaría y verifica las calles con los arreglos calles_LOCALIDAD de src/main/res/values/arrays.xml.
// Uso, desde la raíz del proyecto:
//   java stubs/ServicioWebSOAP.java [versionActual] [versionMinima] [telefonoAdministrador ...]
// Un teléfono administrador es área y número juntos (por ejemplo 1187654321).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServicioWebSOAP {
	static int versionActual = 1, versionMinima = 1, ultimoViaje = 0;
	static boolean offLine = false;
	static List<String> administradores = new ArrayList<>();
	static List<String> movilesLibres = new ArrayList<>(List.of("12", "27"));
	static Map<String, List<String>> calles = new HashMap<>();
	static Map<String, String> codigos = new HashMap<>();
	static Map<String, Map<String, String>> pendientes = new HashMap<>(), viajes = new HashMap<>();
	static Random azar = new Random();

	public static void main(String[] args) throws Exception {
		if (args.length > 0) versionActual = Integer.parseInt(args[0]);
		if (args.length > 1) versionMinima = Integer.parseInt(args[1]);
		for (int i = 2; i < args.length; i++) administradores.add(args[i]);
		NodeList arreglos = leer("arrays.xml").getElementsByTagName("string-array");
		for (int i = 0; i < arreglos.getLength(); i++) {
			Element arreglo = (Element) arreglos.item(i);
			List<String> lista = new ArrayList<>();
			NodeList items = arreglo.getElementsByTagName("item");
			for (int j = 0; j < items.getLength(); j++) lista.add(items.item(j).getTextContent());
			calles.put(arreglo.getAttribute("name").replaceFirst("^calles_", "").replace('_', ' '), lista);
		}
		String direccion = null;
		NodeList textos = leer("strings.xml").getElementsByTagName("string");
		for (int i = 0; i < textos.getLength(); i++)
			if (((Element) textos.item(i)).getAttribute("name").equals("URL_servicio")) direccion = textos.item(i).getTextContent();
		URI uri = URI.create(direccion);
		HttpServer servidor = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		servidor.createContext(uri.getPath(), ServicioWebSOAP::atender);
		servidor.start();
		System.out.println("Servidor suplente escuchando en " + direccion);
	}

	static Document leer(String archivo) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setNamespaceAware(true);
		return fabrica.newDocumentBuilder().parse(new File("src/main/res/values/" + archivo));
	}

	static void atender(HttpExchange intercambio) {
		try {
			Document pedido = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(intercambio.getRequestBody());
			Element cuerpo = (Element) pedido.getElementsByTagNameNS("*", "Body").item(0);
			Element llamada = primero(cuerpo.getChildNodes());
			String metodo = llamada.getLocalName();
			Map<String, String> p = new HashMap<>();
			for (Node n = llamada.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
			Object resultado = ejecutar(metodo, p, p.get("area") + p.get("telefono"));
			StringBuilder xml = new StringBuilder();
			if (resultado instanceof Map)
				for (Map.Entry<?, ?> e : ((Map<?, ?>) resultado).entrySet())
					xml.append('<').append(e.getKey()).append('>').append(escapar("" + e.getValue())).append("</").append(e.getKey()).append('>');
			else xml.append(escapar("" + resultado));
			responder(intercambio, 200, "<soap:Body><" + metodo + "Response xmlns=\"http://tempuri.org/\"><" + metodo + "Result>"
					+ xml + "</" + metodo + "Result></" + metodo + "Response></soap:Body>");
		} catch (Exception e) {
			responder(intercambio, 500, "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ escapar("" + e) + "</faultstring></soap:Fault></soap:Body>");
		}
	}

	static Element primero(NodeList nodos) {
		for (int i = 0; i < nodos.getLength(); i++)
			if (nodos.item(i) instanceof Element) return (Element) nodos.item(i);
		throw new IllegalArgumentException("Cuerpo SOAP vacío");
	}

	static void responder(HttpExchange intercambio, int estado, String cuerpo) {
		try {
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ cuerpo + "</soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			intercambio.sendResponseHeaders(estado, bytes.length);
			intercambio.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		intercambio.close();
	}

	static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Object ejecutar(String metodo, Map<String, String> p, String telefono) {
		switch (metodo) {
		case "Pedir_codigo_x_sms":
			if (!p.get("area").matches("\\d{2,}") || !p.get("telefono").matches("\\d{5,}")) return "Teléfono inválido";
			String codigo = "" + (100 + azar.nextInt(900));
			codigos.put(telefono, codigo);
			System.out.println("SMS a " + p.get("area") + " " + p.get("telefono") + ": su código es " + codigo);
			return "ok";
		case "Validar_codigo_x_sms":
			return p.get("codigo").equals(codigos.get(telefono));
		case "detenerIniciarServicio":
			if (!p.get("detener").matches("true|false")) return false;
			offLine = p.get("detener").equals("true");
			return true;
		case "obtenerEstadoServicio": {
			Map<String, String> r = version(p.get("version"));
			r.put("ServicioOffLine", "" + offLine);
			r.put("EsAdministrador", "" + administradores.contains(telefono));
			return r;
		}
		case "GuardarMsg_obtRespuesta":
			return pedido(p, telefono);
		case "Confirmar_viaje": {
			Map<String, String> pendiente = pendientes.remove(telefono), viaje = new LinkedHashMap<>();
			if (pendiente == null) return Map.of("NoHayPedidoRealizado", "true");
			viaje.put("NroViaje", "" + ++ultimoViaje);
			if (movilesLibres.isEmpty()) {
				viaje.put("Negativo", "true");
				viaje.put("Texto", "Viaje " + ultimoViaje + ": no hay móviles disponibles para " + pendiente.get("Direccion") + ".");
			} else {
				viaje.put("TieneMovil", "true");
				viaje.put("Movil", movilesLibres.remove(0));
				viaje.put("Texto", "Viaje " + ultimoViaje + ": el móvil " + viaje.get("Movil") + " va a " + pendiente.get("Direccion") + ".");
			}
			viajes.put(telefono, viaje);
			return viaje;
		}
		case "Obtener_viaje_reciente": {
			Map<String, String> viaje = viajes.get(telefono);
			if (viaje == null) return Map.of("NoHayPedidoRealizado", "true");
			Map<String, String> r = new LinkedHashMap<>(viaje);
			// la primera vez que informa el móvil el viaje deja de estar en curso y el móvil queda libre
			if (enCurso(viaje)) {
				viaje.put("YaInformoMovil", "true");
				movilesLibres.add(viaje.get("Movil"));
			}
			return r;
		}
		default:
			throw new IllegalArgumentException("Método desconocido: " + metodo);
		}
	}

	static boolean enCurso(Map<String, String> viaje) {
		return viaje != null && !viaje.containsKey("Negativo") && !viaje.containsKey("YaInformoMovil");
	}

	static Map<String, String> version(String version) {
		Map<String, String> r = new LinkedHashMap<>();
		int numero = version.matches("\\d+") ? Integer.parseInt(version) : 0;
		if (numero < versionActual) {
			r.put("VersionIncorrecta", "true");
			r.put("URI", "market://details?id=com.ixtedex.madero");
		}
		if (numero < versionMinima) r.put("ActualizacionObligatoria", "true");
		return r;
	}

	// "calle altura" o "calle y esquina", seguido opcionalmente de "#-comentario"
	static Map<String, String> pedido(Map<String, String> p, String telefono) {
		Map<String, String> r = version(p.get("version"));
		if (r.containsKey("ActualizacionObligatoria")) {
			r.put("Texto", "Debe actualizar la aplicación.");
			return r;
		}
		if (offLine) {
			r.put("ServicioOffLine", "true");
			return r;
		}
		if (enCurso(viajes.get(telefono))) {
			r.put("ViajeReciente", "true");
			r.put("Texto", viajes.get(telefono).get("Texto"));
			return r;
		}
		String[] partes = p.get("texto").split("#-", 2);
		String comentario = partes.length > 1 ? partes[1] : "", calle, altura = "", esquina = null;
		int y = partes[0].indexOf(" y ");
		if (y >= 0) {
			calle = partes[0].substring(0, y);
			esquina = partes[0].substring(y + 3);
		} else if (partes[0].matches(".+ \\d+")) {
			calle = partes[0].substring(0, partes[0].lastIndexOf(' '));
			altura = partes[0].substring(partes[0].lastIndexOf(' ') + 1);
		} else {
			r.put("DireccionInvalida", "true");
			r.put("Texto", "Indique la calle con número o con esquina.");
			return r;
		}
		List<String> calles1 = buscar(p.get("localidad"), calle), calles2 = esquina == null ? List.of("") : buscar(p.get("localidad"), esquina);
		for (List<String> encontradas : List.of(calles1, calles2)) {
			String nombre = encontradas == calles1 ? calle : esquina;
			if (encontradas.isEmpty()) {
				r.put("DireccionInvalida", "true");
				r.put("Texto", "La calle " + nombre + " no existe en " + p.get("localidad") + ".");
				return r;
			}
			if (encontradas.size() > 1) {
				r.put("CallesAlternativas", "true");
				r.put("Texto", "Hay varias calles para " + nombre + ": " + String.join(", ", encontradas) + ".");
				return r;
			}
		}
		String texto = calles1.get(0) + (esquina == null ? " " + altura : " y " + calles2.get(0));
		StringBuilder abreviatura = new StringBuilder();
		for (String palabra : p.get("localidad").split(" ")) abreviatura.append(palabra.charAt(0));
		r.put("PedirConfirmacion", "true");
		r.put("Texto", texto);
		r.put("Calle1", calles1.get(0));
		r.put("Calle2", calles2.get(0));
		r.put("Direccion", texto + (comentario.isEmpty() ? "" : " (" + comentario + ")"));
		r.put("AbrLocalidad", abreviatura.toString());
		pendientes.put(telefono, r);
		return r;
	}

	// un nombre igual a una calle da esa calle; si no, las calles que lo contienen
	static List<String> buscar(String localidad, String nombre) {
		List<String> encontradas = new ArrayList<>();
		for (String c : calles.getOrDefault(localidad, List.of()))
			if (c.equalsIgnoreCase(nombre.trim())) return List.of(c);
			else if (c.toLowerCase().contains(nombre.trim().toLowerCase())) encontradas.add(c);
		return encontradas;
	}
}
