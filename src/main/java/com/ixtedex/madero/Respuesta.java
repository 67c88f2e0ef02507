/*
 * Wraps the element map that conexionServicioWebSOAP builds from one result and gives typed reads
 * by fixed element names.
 */
package com.ixtedex.madero;

import java.util.Map;

/**
 * Respuesta del servicio web: cada getter lee el elemento del resultado que lleva su nombre sin
 * "get". Un elemento ausente se lee como false, 0 o null.
 */
public class Respuesta {
	/**
	 * Kept by reference, not copied. An empty map from a failed call makes every flag false, every
	 * string null and the trip number 0.
	 */
	private final Map<String, String> campos;

	public Respuesta(Map<String, String> campos){
		this.campos = campos;
	}

	private Boolean bandera(String nombre){
		// parseBoolean is true only for "true" in any letter case. A missing value, "1" or "true "
		// with a trailing space all read as false.
		return Boolean.parseBoolean(campos.get(nombre));
	}

	public Boolean getVersionIncorrecta(){ return bandera("VersionIncorrecta"); }
	public Boolean getActualizacionObligatoria(){ return bandera("ActualizacionObligatoria"); }
	public Boolean getServicioOffLine(){ return bandera("ServicioOffLine"); }
	public Boolean getEsAdministrador(){ return bandera("EsAdministrador"); }
	public Boolean getPedirConfirmacion(){ return bandera("PedirConfirmacion"); }
	public Boolean getDireccionInvalida(){ return bandera("DireccionInvalida"); }
	public Boolean getCallesAlternativas(){ return bandera("CallesAlternativas"); }
	public Boolean getViajeReciente(){ return bandera("ViajeReciente"); }
	public Boolean getNoHayPedidoRealizado(){ return bandera("NoHayPedidoRealizado"); }
	public Boolean getNegativo(){ return bandera("Negativo"); }
	public Boolean getYaOcupado(){ return bandera("YaOcupado"); }
	public Boolean getTieneMovil(){ return bandera("TieneMovil"); }
	public Boolean getYaInformoMovil(){ return bandera("YaInformoMovil"); }
	public String getURI(){ return campos.get("URI"); }
	public String getTexto(){ return campos.get("Texto"); }
	public String getCalle1(){ return campos.get("Calle1"); }
	public String getCalle2(){ return campos.get("Calle2"); }
	public String getDireccion(){ return campos.get("Direccion"); }
	public String getAbrLocalidad(){ return campos.get("AbrLocalidad"); }
	public String getMovil(){ return campos.get("Movil"); }

	public int getNroViaje(){
		String nro = campos.get("NroViaje");
		// Surrounding spaces are trimmed before parsing, so " 42 " gives 42. A present but
		// non-numeric value throws NumberFormatException.
		return nro == null ? 0 : Integer.parseInt(nro.trim());
	}
}
