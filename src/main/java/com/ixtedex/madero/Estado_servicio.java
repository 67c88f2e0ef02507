/*
 * Shows whether a remote service is online and lets administrators stop or start it. onCreate
 * reads the phone and area from the launching intent, looks up the app's version code, wires the
 * buttons and then starts a status query. obtenerEstadoServicio sends area, phone and version to
 * the SOAP client off the UI thread, then handles an outdated version, sets the status text and
 * shows the control buttons only for administrators. detenerIniciarServicio sends "true" to stop
 * or "false" to start, updates the text on success and re-enables Verify so the user can refresh
 * from the server.
 */
package com.ixtedex.madero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * The three string fields are set once in onCreate and finds_views, and are reused as the
 * arguments of every status query.
 */
public class Estado_servicio extends Activity {
	Button button_Salir,button_Verificar,button_Detener,button_Iniciar;
	String _NroTelefono,_Area,_version;
	TextView textView_estado;
	LinearLayout layoutBotones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estado_servicio);
		// If there is no "telefono" extra, both phone and area stay null; they are later sent
		// through the string concatenation in the tasks, which turns null into the text "null".
		if (getIntent()!=null){
			if (getIntent().getExtras()!=null){
				if(getIntent().getExtras().getString("telefono")!=null){
					_NroTelefono=getIntent().getExtras().getString("telefono");
					_Area=getIntent().getExtras().getString("area");
				}
			}
		}
		
		finds_views();
		event_create();
		verificarEstadoServicio();		
	}
	
	
	private void finds_views(){
		
		//Obtenemos la versión del programa
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info;
			info = manager.getPackageInfo(this.getPackageName(), 0);
			// The version code is sent with each status query, and the reply reports whether this
			// version is outdated and whether updating is mandatory.
			_version = info.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, "Error al obtener la versión", Toast.LENGTH_LONG).show();
			finish();
		}
		button_Detener = (Button) findViewById(R.id.button_Detener_estado);
		button_Iniciar = (Button) findViewById(R.id.button_Iniciar_estado);
		button_Verificar = (Button) findViewById(R.id.button_Verificar_estado);
		button_Salir = (Button) findViewById(R.id.button_Salir_estado);
		textView_estado = (TextView)findViewById(R.id.textView_estado_servicio);
		// Verify starts disabled because a status query is already launched from onCreate; it is
		// enabled only after a stop or start completes.
		button_Verificar.setEnabled(false);
		layoutBotones = (LinearLayout)findViewById(R.id.linearLayout2_est);
		// The stop/start row stays hidden until a status reply marks the user as administrator.
		layoutBotones.setVisibility(View.GONE);
	}
	

	private void event_create(){
		button_Salir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Estado_servicio.this.finish();
			}
		});
		
		button_Verificar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				verificarEstadoServicio();
				// Disabling right after launching the query means one refresh per completed stop
				// or start.
				button_Verificar.setEnabled(false);
			}
		});
		
		button_Detener.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				detenerIniciarServicio or= new detenerIniciarServicio();
				or.execute("true");
			}
		});
		
		button_Iniciar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				detenerIniciarServicio or= new detenerIniciarServicio();
				or.execute("false");
			}
		});
	}
	
	
	private void verificarEstadoServicio() {// Consulta el estado actual del servicio
		obtenerEstadoServicio or= new obtenerEstadoServicio();
		or.execute(_Area,_NroTelefono,_version);
	}
	
	
	public class detenerIniciarServicio extends AsyncTask<String, Void, Boolean> {//Detiene ("true") o inicia ("false") el servicio
		ProgressDialog pd = new ProgressDialog(Estado_servicio.this);
		String _pedido;
		
		@Override
		protected void onPreExecute() {
	        pd.setMessage(getString(R.string._ser_aguardeCambiandoEstado));
	        pd.show();
	        pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... _texto) {
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(Estado_servicio.this);
			// The requested action is kept so onPostExecute can pick the text: "true" (stop) shows
			// offline, "false" (start) shows online.
			_pedido=_texto[0]+"";
			Boolean _rta=cw.detenerIniciarServicio(_texto[0]+"");
			return _rta;
		}
		
		@Override
		protected void onPostExecute(Boolean resultado) {
        	if (pd.isShowing()||pd!=null)
        		pd.dismiss();
        	if (resultado){
        		// The status text is only changed when the server accepted the request; on failure
        		// the previous text stays and only an error toast appears.
        		textView_estado.setText(_pedido.equalsIgnoreCase("true")?getString(R.string._ser_offLine):getString(R.string._ser_onLine));
        		Toast.makeText(Estado_servicio.this, (_pedido.equalsIgnoreCase("true")?getString(R.string._ser_detenidoOk):getString(R.string._ser_iniciadoOk)), Toast.LENGTH_SHORT).show();
        	}else Toast.makeText(Estado_servicio.this, getString(R.string._ser_errorAlIniciarDetener), Toast.LENGTH_SHORT).show();
        	button_Verificar.setEnabled(true);//Lo habilita para que se refresque el estado
			super.onPostExecute(resultado);
		}
		
	}
	
	public class obtenerEstadoServicio extends AsyncTask<String, Void, Respuesta> {//Obtiene el estado del servicio y si el usuario es administrador
		String _NroTelefono;
		ProgressDialog pd = new ProgressDialog(Estado_servicio.this);
		
		@Override
		protected void onPreExecute() {
	        pd.setMessage(getString(R.string._ser_verificando));
	        pd.show();
	        pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Respuesta doInBackground(String... _texto) {
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(Estado_servicio.this);
			// The index order must match verificarEstadoServicio's execute call: area, phone,
			// version.
			Respuesta _rta=cw.obtenerEstadoServicio(_texto[0]+"",_texto[1]+"",_texto[2]+"");
			return _rta;
		}
		
		@Override
		protected void onPostExecute(Respuesta resultado) {
        	if (pd.isShowing()||pd!=null)
        		pd.dismiss();
        	
        	// A mandatory update opens the obsolete-version screen with the address from the reply
        	// and closes this one; an optional one only shows a centered long toast.
        	if (resultado.getVersionIncorrecta()){
        		//Versión vieja del programa
        		if (resultado.getActualizacionObligatoria()){ //Actualización obligatoria: se abre la pantalla de versión obsoleta
        			Intent intento = new Intent(Estado_servicio.this,Activity_version_obsoleta.class);
        			intento.putExtra("direccion",resultado.getURI());
        			startActivity(intento);
        			finish();
        		}else {
        			Toast tostada = Toast.makeText(Estado_servicio.this, R.string._act_version_antigua,Toast.LENGTH_LONG);
        			tostada.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        			tostada.show();
        		}
        	}

        	textView_estado.setText(resultado.getServicioOffLine()?getString(R.string._ser_offLine):getString(R.string._ser_onLine));
        	// Only a reply that marks the user as administrator makes the stop/start row visible;
        	// any other reply hides it again.
        	layoutBotones.setVisibility(resultado.getEsAdministrador()?View.VISIBLE:View.GONE);
        	
			super.onPostExecute(resultado);
		}
		
	}
	
}
