package com.ixtedex.funciones;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers that need a Context; neither keeps a reference to it.
 */
public class Funciones {

	// oculta el teclado que esté abierto para la vista
	public static void ocultarTeclado(Context contexto, View vista){
		InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
	}

	// verifica si hay una red conectada
	public static boolean hayInternet(Context contexto){
		ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// No active network gives null and reads as false. True only means a network is connected,
		// not that the service answers.
		return red != null && red.isConnected();
	}
}
