package com.ixtedex.madero;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Sugiere las calles de una localidad: el arreglo calles_LOCALIDAD de arrays.xml, con guiones
 * bajos en lugar de espacios.
 */
public class Autocompletar extends ArrayAdapter<String> {

	public Autocompletar(Context contexto, String localidad) {
		// "SAN FERNANDO" looks up calles_SAN_FERNANDO. Every locality needs its array, because
		// identifier 0 makes getStringArray throw.
		super(contexto, android.R.layout.simple_dropdown_item_1line, contexto.getResources().getStringArray(
				contexto.getResources().getIdentifier("calles_" + localidad.replace(' ', '_'), "array", contexto.getPackageName())));
	}
}
