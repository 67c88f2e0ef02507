/*
 * Loads every saved favorite from BaseDeDatos, keeping the fields in memory and showing one label
 * per row, in the order the query returns them. A tap rebuilds the request form through
 * MainActivity.formularioRelleno. It passes the chosen favorite plus the phone and area extras
 * this screen received, then closes this screen.
 */
package com.ixtedex.madero;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista las direcciones favoritas; al elegir una vuelve al formulario con sus datos.
 */
public class Activity_favoritas extends Activity {
	/**
	 * Keeps the five fields of each row in list order, so the clicked position indexes the same
	 * favorite its label came from.
	 */
	List<String[]> favoritas = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritas);
		BaseDeDatos bdd = new BaseDeDatos(getApplicationContext(), getString(R.string.DB_nombre), null,
				Integer.parseInt(getString(R.string.DB_version)));
		Cursor c = bdd.obtenerFavoritas();
		List<String> textos = new ArrayList<String>();
		while (c.moveToNext()) {
			// calle, altura, esquina, comentario, localidad
			String[] f = { c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5) };
			favoritas.add(f);
			// The label holds the street plus the height, or " y " and the corner when the height
			// is empty. For example, Belgrano, 1200 and SAN FERNANDO give "Belgrano 1200 (SAN
			// FERNANDO)".
			textos.add(f[0] + (f[1].length() > 0 ? " " + f[1] : " y " + f[2]) + " (" + f[4] + ")");
		}
		c.close();
		bdd.close();
		ListView lista = (ListView) findViewById(R.id.listView_favoritas);
		lista.setEmptyView(findViewById(R.id.textView_sinFavoritas));
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, textos));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> padre, View vista, int posicion, long id) {
				String[] f = favoritas.get(posicion);
				startActivity(MainActivity.formularioRelleno(Activity_favoritas.this, f[0], f[1], f[2], f[3], f[4],
						getIntent().getStringExtra("telefono"), getIntent().getStringExtra("area")));
				finish();
			}
		});
	}
}
