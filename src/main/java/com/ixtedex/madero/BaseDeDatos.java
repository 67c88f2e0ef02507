/*
 * SQLiteOpenHelper over a single favoritas table. Confirmacion inserts a row after a confirmed
 * trip, and Activity_favoritas reads the rows back.
 */
package com.ixtedex.madero;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Direcciones favoritas del usuario, guardadas al confirmar un viaje marcado como favorito.
 */
public class BaseDeDatos extends SQLiteOpenHelper {

	public BaseDeDatos(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favoritas (_id INTEGER PRIMARY KEY AUTOINCREMENT, calle TEXT, altura TEXT, "
				+ "esquina TEXT, comentario TEXT, localidad TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int anterior, int nueva) {
		// Any version change drops every saved favorite and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS favoritas");
		onCreate(db);
	}

	public void guardarFavorita(String calle, String altura, String esquina, String comentario, String localidad) {
		// Values go in as bind arguments rather than being spliced into the SQL, and the column
		// order here matches the cursor positions readers use.
		getWritableDatabase().execSQL("INSERT INTO favoritas (calle, altura, esquina, comentario, localidad) VALUES (?, ?, ?, ?, ?)",
				new Object[] { calle, altura, esquina, comentario, localidad });
	}

	// columnas: _id, calle, altura, esquina, comentario, localidad
	public Cursor obtenerFavoritas() {
		// Highest _id first, so the most recently saved favorite comes first.
		return getReadableDatabase().rawQuery("SELECT * FROM favoritas ORDER BY _id DESC", null);
	}
}
