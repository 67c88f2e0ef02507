package com.ixtedex.madero;

// datos de contacto de la agencia y el número con que se registró el usuario
public class ContactoActivity extends ErrorActivity {

	@Override
	protected String mensaje() {
		// Format arguments in order: area, then telephone, for example "Su número: 11 12345678".
		return getString(R.string._contacto_texto, getIntent().getStringExtra("area"), getIntent().getStringExtra("telefono"));
	}
}
