/*
 * Registers the device's phone number with a code sent by SMS, keeping progress in the private
 * "Preferencias" store under the keys telefono, area, telefonoCompleto and habilitado. The first
 * step sends area and number to the SOAP service; when it answers "ok" the number is stored with
 * habilitado false and the screen switches to code entry. The second step validates the
 * three-character code; on success the data is stored with habilitado true, which opens
 * MainActivity and closes this screen. On a later start, a stored number reopens code entry, and a
 * stored habilitado true jumps straight to MainActivity; the Modify button clears the store and
 * returns to number entry.
 */
package com.ixtedex.madero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

public class RegistrationActivity extends Activity {
	
	Button button_Solicitar,button_Salir,button_Modificar,button_Enviar;
	LinearLayout linearLayout_Telefono,linearLayout_codigo;
	SharedPreferences preferencias;
	EditText editText_nroTelefono,editText_clave,editText_area;
	String _pref_localidad,_pref_telefonoCompleto,_pref_nro_telefono,_pref_area;
	Integer _pref_cantidadPedidos;
	Boolean _habilitado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		// Views must be found before validaPreferencias(true) below, because restoring a stored
		// number fills the fields and switches the layout.
		finds_views();
		event_create();
		// Passing true lets an already enabled user be sent to MainActivity; the result is true
		// whenever a number is stored, even if the user is not yet enabled.
		if (validaPreferencias(true)){
			editText_nroTelefono.setText(_pref_nro_telefono);
			editText_area.setText(_pref_area);
			Habilitar_ingreso_codigo(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumido;
		if(item.getItemId()==R.id.R_action_acercade){
			Intent intento = new Intent(getApplicationContext(),AcercaDeActivity.class);
			startActivity(intento);
			consumido=true;
		} else consumido= super.onOptionsItemSelected(item);
		return consumido;
	}
	
	
	private void finds_views(){
		button_Solicitar = (Button) findViewById(R.id.regbutton_Solicitar);
		button_Salir = (Button) findViewById(R.id.regbutton_salir);
		button_Modificar = (Button) findViewById(R.id.regbutton_modificar);
		button_Enviar = (Button) findViewById(R.id.regbutton_enviar);
		editText_nroTelefono= (EditText)findViewById(R.id.reg_editText_nroTelefono);
		editText_clave= (EditText)findViewById(R.id.reg_editText_codigo);
		editText_area= (EditText)findViewById(R.id.editText_area);
		linearLayout_codigo =(LinearLayout) findViewById(R.id.reg_LinearLayout_codigo);
		linearLayout_Telefono =(LinearLayout) findViewById(R.id.regLinearLayout_telefono);
		// Called with false so the check only reads the store and never launches MainActivity from
		// here.
		if (!validaPreferencias(false)){
			linearLayout_codigo.setVisibility(View.GONE);
			linearLayout_Telefono.setEnabled(true);
			button_Solicitar.setEnabled(true);
		}else {
			linearLayout_Telefono.setEnabled(false);
			linearLayout_codigo.setEnabled(true);
		}
	}
	
	/**
	 * The result depends only on whether a non-empty phone number is stored: an empty or missing
	 * "telefono" gives false, and so does any exception while reading.
	 */
	private boolean validaPreferencias(Boolean lanzarActivity){
		Boolean _rta=false;
		try{
			//Obtenemos las preferencias de la aplicación
			preferencias=getSharedPreferences("Preferencias",MODE_PRIVATE); 
			_pref_nro_telefono=preferencias.getString("telefono", "");//Si no lo encuentra pone el valor por defecto
			_pref_area=preferencias.getString("area", "");//Si no lo encuentra pone el valor por defecto
	    	_pref_telefonoCompleto=preferencias.getString("telefonoCompleto", "");//Si no lo encuentra pone el valor por defecto
	    	Boolean _pref_habilitado=preferencias.getBoolean("habilitado",false);//Si no lo encuentra pone el valor por defecto
	    	if (_pref_nro_telefono.length()>0)_rta=true;
	    	// Only an enabled user combined with a true argument leaves this screen; CLEAR_TOP
	    	// removes activities above an existing MainActivity instead of stacking another one.
	    	if (_pref_habilitado && lanzarActivity){//lanza el activity principal si está autorizado
	    		Intent intento = new Intent(this,MainActivity.class);	
	    		intento.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intento.putExtra("telefono", _pref_nro_telefono);
				intento.putExtra("area", _pref_area);
				startActivity(intento);
				finish();
	    	}
		} catch(Exception ex){
			_rta=false;
		}
		return _rta;
	}
	/**
	 * Every stored value is read from the edit fields, so they must still hold the submitted
	 * number and area when this runs.
	 */
	private boolean AgregarPreferencias(String _telefono,Boolean _habilitado){
		Boolean _rta=false;
		try{
			preferencias=getSharedPreferences("Preferencias",MODE_PRIVATE); 
			SharedPreferences.Editor editor=preferencias.edit();
			editor.putString("telefono", editText_nroTelefono.getText().toString());
			editor.putString("area", editText_area.getText().toString());
			// The full number is area, then the literal "15", then the number: area "11" and
			// number "12345678" give "111512345678".
			editor.putString("telefonoCompleto", editText_area.getText().toString()+"15"+editText_nroTelefono.getText().toString());
			editor.putBoolean("habilitado", _habilitado);
			// commit writes synchronously, so the stored data is complete before MainActivity is
			// started below.
			editor.commit();
			if(_habilitado){
				Toast t=Toast.makeText(getApplicationContext(), getResources().getString(R.string._reg_autorizado), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				Intent intento = new Intent(this,MainActivity.class);
				intento.putExtra("telefono", editText_nroTelefono.getText().toString());
				intento.putExtra("area", editText_area.getText().toString());
				// A new registration starts MainActivity with a count of 0, which the relaunch
				// from validaPreferencias does not send.
				intento.putExtra("cantidad", 0);
				intento.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intento);
				finish();
			}
		} catch(Exception ex){
			_rta=false;
		}
		return _rta;
	}
	
	/**
	 * Switches between the two steps: true shows the code row, locks the phone and area fields and
	 * disables Request; false reverses all of this.
	 */
	private void Habilitar_ingreso_codigo(Boolean _habilitar){
		linearLayout_codigo.setVisibility(_habilitar?View.VISIBLE:View.GONE);
		editText_nroTelefono.setEnabled(!_habilitar);
		editText_area.setEnabled(!_habilitar);
		button_Solicitar.setText(_habilitar?getString(R.string._reg_recibiraCodigo):getString(R.string._reg_botonSolicitar));
		button_Solicitar.setEnabled(!_habilitar);
		if (_habilitar)//si está habilitando pongo el foco en la clave, caso contrario salto al teléfono
			editText_clave.requestFocus();
		else editText_nroTelefono.requestFocus();
		
	}
	
	
	private void event_create(){
		button_Solicitar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				// Lengths are checked on the raw text while trimmed values are sent: a number of 5
				// characters and an area of 2 pass, a 4-character number shows the short-number
				// dialog.
				if((editText_nroTelefono.getText().length()>=5)&&(editText_area.getText().length()>=2)){
					// Connectivity is checked before any task starts, so without network no
					// request is made and only a dialog is shown.
					if (Funciones.hayInternet(RegistrationActivity.this)){//hay internet
						obtenerResultado or= new obtenerResultado();
						or.execute(editText_area.getText().toString().trim(),editText_nroTelefono.getText().toString().trim());
					}else{ //no hay
						AlertDialog ad = new AlertDialog.Builder(RegistrationActivity.this).create();
						ad.setTitle(R.string._error);
						ad.setCancelable(false);
						ad.setMessage(getResources().getString(R.string._err_sin_internet));
						ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
						      dialog.dismiss();
						   }
						});
						ad.show();
					}
				}else{
					AlertDialog ad = new AlertDialog.Builder(RegistrationActivity.this).create();
					ad.setTitle(R.string._error);
					ad.setCancelable(false);
					ad.setMessage(getResources().getString(R.string._reg_nroTelefonoCorto));
					ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
					      dialog.dismiss();
					   }
					});
					ad.show();
				}				
			}
		});
		
		button_Salir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				RegistrationActivity.this.finish();
			}
		});
	
		button_Modificar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				Eliminar_preferencias();
			}
			// Every key is overwritten with its default rather than removed, which
			// validaPreferencias reads the same way as a fresh install.
			private void Eliminar_preferencias(){
				preferencias=getSharedPreferences("Preferencias",MODE_PRIVATE); 
				SharedPreferences.Editor editor=preferencias.edit();
				editor.putString("telefono", "");
				editor.putString("area", "");
				editor.putString("telefonoCompleto", "");
				editor.putBoolean("habilitado", false);
				editor.commit();
				Habilitar_ingreso_codigo(false);
			}
		});
		
		button_Enviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View boton) {
				// The code must be exactly 3 characters: "12" or "1234" show the error dialog
				// without contacting the server.
				if (editText_clave.getText().length()!=3){
					AlertDialog ad = new AlertDialog.Builder(RegistrationActivity.this).create();
					ad.setTitle(R.string._error);
					ad.setCancelable(false);
					ad.setMessage(getResources().getString(R.string._reg_errorCodigo));
					ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
					      dialog.dismiss();
					   }
					});
					ad.show();
				}else{
					validarCodigo vc= new validarCodigo();
					// The code text is sent untrimmed, unlike area and number.
					vc.execute(editText_area.getText().toString().trim(),editText_nroTelefono.getText().toString().trim(),editText_clave.getText().toString());
				}
			}
		});
	}
	
	
	
	public class obtenerResultado extends AsyncTask<String, Void, String> {//Solicita el resultado del registro (pide el código por sms)
		ProgressDialog pd = new ProgressDialog(RegistrationActivity.this);
		@Override
		protected void onPreExecute() {
	        pd.setMessage(getString(R.string._reg_solicitandosms));
	        pd.show();
	        pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... _texto) {
			String _rta = "";
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(RegistrationActivity.this);
			// Only the exact reply "ok" counts as success; the task then returns the area string,
			// and any other reply returns "error" for onPostExecute to check.
			if (cw.Pedir_codigo_x_sms(_texto[0]+"",_texto[1]+"").equals("ok"))
				_rta=_texto[0]+"";
			else _rta="error";
			return _rta;
		}
		
		@Override
		protected void onPostExecute(String resultado){
			if (pd.isShowing()||pd!=null)pd.dismiss();
			if (!resultado.equals("error")){
				// The number is stored with habilitado false, so a restart returns to code entry
				// instead of MainActivity.
				AgregarPreferencias(resultado,false);
				Habilitar_ingreso_codigo(true);
				super.onPostExecute(resultado);
			}else{
				AlertDialog ad = new AlertDialog.Builder(RegistrationActivity.this).create();
				ad.setTitle(R.string._error);
				ad.setCancelable(false);
				ad.setMessage(getResources().getString(R.string._reg_errorAlSolicitar));
				ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				ad.show();
			}
			
		}
		
	}
	
	public class validarCodigo extends AsyncTask<String, Void, Boolean> {//Valida el código recibido por sms
		String _pTelefono;
		ProgressDialog pd = new ProgressDialog(RegistrationActivity.this);
		@Override
		protected void onPreExecute() {
	        pd.setMessage(getString(R.string._reg_verificandoCodigo));
	        pd.show();
	        pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... _texto) {
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(RegistrationActivity.this);
			Boolean _rta=cw.Validar_codigo_x_sms(_texto[0]+"",_texto[1]+"",_texto[2]+"");
			// The phone is kept on the task because onPostExecute receives only the Boolean
			// result.
			_pTelefono=_texto[1]+"";
			return _rta;
		}
		@Override
		protected void onPostExecute(Boolean resultado) {
			if (pd.isShowing()||pd!=null)pd.dismiss();
			if (resultado){
				// Storing with habilitado true also opens MainActivity and finishes this activity.
				AgregarPreferencias(_pTelefono,true);
				super.onPostExecute(resultado);
			}else{
				AlertDialog ad = new AlertDialog.Builder(RegistrationActivity.this).create();
				ad.setTitle(R.string._error);
				ad.setCancelable(false);
				ad.setMessage(getResources().getString(R.string._reg_errorCodigo));
				ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				ad.show();
			}
			
		}
		
	}
	
}
