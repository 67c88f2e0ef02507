/*
 * Collects a pickup address (a street, either a house number or a cross street, comments and a
 * locality) and sends it with the area and phone from the launching intent to a SOAP service on a
 * background AsyncTask, then opens whatever screen the reply's flags call for. onCreate reads the
 * intent extras before finds_views, because finds_views uses them to prefill the form.
 * event_create must run after finds_views, since it attaches listeners to the views finds_views
 * looks up. At start a silent check for a trip in progress jumps straight to ConViajeActivity when
 * the server reports one still open. The three AsyncTask subclasses share the activity's fields:
 * they read the phone and area, and the submit task also reads the current form values when it
 * builds the confirmation intent.
 */
package com.ixtedex.madero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

public class MainActivity extends Activity {
	
	/**
	 * Input fields of the form; the watchers in event_create keep altura and esquina mutually
	 * exclusive, and a request needs calle plus one of those two.
	 */
	EditText editText_calle;
	EditText editText_altura;
	EditText editText_esquina;
	EditText editText_comentarios;
	/**
	 * Row containers whose backgrounds the focus listeners switch so that only the focused row
	 * shows gris_campos and the rest show fondo_oscuro.
	 */
	LinearLayout layoutLocalidad;
	LinearLayout layoutCalle;
	LinearLayout layoutAltura;
	LinearLayout layoutEsquina;
	LinearLayout layoutComentario;

	Button button_solicitar;	
	Button button_favoritos;
	ImageButton button_Teclado_Calle;
	ImageButton button_Teclado_Esquina;
	/**
	 * Its checked state is sent to Confirmacion as esFavorita, and finds_views unticks it whenever
	 * the form is prefilled from an intent.
	 */
	CheckBox chkHabitual;
	// spinner utilizado para ver la loc del usuario
	Spinner sp;
	// seleccion de localidades
	private String[] localidades = { 
			"SAN FERNANDO" , "TIGRE" , "SAN ISIDRO" , "VICENTE LOPEZ"  
	};
	String _Localidad;
	// parametros que vienen desde el intento
	String _pref_telefono;
	/**
	 * Set only when the intent has a telefono extra; otherwise both stay null and are forwarded as
	 * they are to the other screens.
	 */
	String _pref_area;
	// version de la App
	String _version = "1";
	TextView textView_nroTelefono;
	// datos de la ultima direccion recibidos desde el intento
	String _hAltura;
	/**
	 * _hCalle doubles as the prefill switch: finds_views copies these values into the form only
	 * when it is non-null.
	 */
	String _hCalle;
	String _hLocalidad;
	String _hEsquina;
	String _hComentario;
	String _hIdLocalidad;
	/**
	 * Built with the name and version from string resources; DB_version must be an integer string
	 * or Integer.parseInt throws during onCreate.
	 */
	BaseDeDatos bdd;

	
	/**
	 * Builds the form, opens the database helper and starts the background check for a trip
	 * already in progress.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Area is read only together with telefono, and the address extras only when calle is
		// present, so a partial intent leaves the other group null.
		if (getIntent()!= null && getIntent().getExtras()!= null){
			if (getIntent().getExtras().getString("telefono")!= null){
				_pref_telefono = getIntent().getExtras().getString("telefono");
				_pref_area = getIntent().getExtras().getString("area");
			}
			if (getIntent().getExtras().getString("calle")!= null){
				_hCalle = getIntent().getExtras().getString("calle");
				_hAltura = getIntent().getExtras().getString("altura");
				_hEsquina = getIntent().getExtras().getString("esquina");
				_hComentario = getIntent().getExtras().getString("comentario");
				_hLocalidad = getIntent().getExtras().getString("localidad");
			}
		}
		// finds_views has to come first: event_create attaches listeners to the fields it assigns,
		// and reversing them would dereference null views.
		finds_views();
		event_create();
		
		bdd = new BaseDeDatos(getApplicationContext(), getResources().getString(R.string.DB_nombre), 
															   		 null, 
															   		 Integer.parseInt(getResources().getString(R.string.DB_version)));
		// verifica si tiene un viaje pedido en este momento
		verificarSiTieneViajePedido();
		// pone el foco en calle al iniciar
		editText_calle.requestFocus(); 
	}

	/**
	 * Inflates the menu whose items onOptionsItemSelected dispatches.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Known items launch a screen or a background query and then return the superclass result; any
	 * other id returns true at once.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_ayuda: {
			// Lanza actity 
			Intent intento = new Intent(getApplicationContext(), Activity_help.class);
			startActivity(intento);
			break;
		}
		// Status and contact screens receive the phone and area so they can act for this user.
		case R.id.action_estado:{
			Intent intento = new Intent(getApplicationContext(), Estado_servicio.class);
			// pasa algunos parametros a la actividad
			intento.putExtra("telefono", _pref_telefono);
			intento.putExtra("area", _pref_area);
			startActivity(intento);
			break;
		}
		case R.id.action_contacto: {
			Intent intento = new Intent(getApplicationContext(), ContactoActivity.class);
			// pasa algunos parametros a la actividad
			intento.putExtra("telefono", _pref_telefono);
			intento.putExtra("area", _pref_area);

			startActivity(intento);
			break;
		}
		case R.id.action_acercade: {
			// Lanza actity 
			Intent intento = new Intent(getApplicationContext(), AcercaDeActivity.class);
			startActivity(intento);
			break;
		}
		// Queries the server for the user's latest trip; obtenerViajeReciente reports the outcome
		// in a dialog or opens ConViajeActivity.
		case R.id.action_viajeReciente: {
			obtenerViajeReciente vr = new obtenerViajeReciente();
			vr.execute(_pref_area,_pref_telefono);
			break;
		}
		default:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Intent that reopens this form filled with an address, as Confirmacion's Modify and the
	 * favourites send it. An empty number travels as "0" because finds_views parses it as an integer.
	 */
	static Intent formularioRelleno(Context contexto, String calle, String altura, String esquina, String comentario,
									String localidad, String telefono, String area){
		Intent intento = new Intent(contexto, MainActivity.class);
		intento.putExtra("calle", calle);
		// altura must be non-null because length() is called on it. Example: "" travels as "0",
		// which finds_views parses to 0 and so leaves the number field blank, while "152" is sent
		// and shown unchanged.
		intento.putExtra("altura", altura.length() > 0 ? altura : "0");
		intento.putExtra("esquina", esquina);
		intento.putExtra("comentario", comentario);
		intento.putExtra("localidad", localidad);
		intento.putExtra("telefono", telefono);
		intento.putExtra("area", area);
		return intento;
	}

	/**
	 * Area and phone are passed in the order tieneUnViajeReciente reads them; a positive reply
	 * replaces this form with ConViajeActivity.
	 */
	private void verificarSiTieneViajePedido() {
		tieneUnViajeReciente or = new tieneUnViajeReciente();
		or.execute(_pref_area,_pref_telefono);		
	}
	

	/**
	 * Assigns every view, fills the locality spinner, prefills the fields from the intent and
	 * applies the keyboard settings read from string resources.
	 */
	private void finds_views(){
		// verifica el versionCODE para agregarla a la llamada
	    PackageManager manager = this.getPackageManager();
	    PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		    // The versionCode is sent with every request so the server can flag an outdated app;
		    // when the lookup fails the activity is finished but the method still runs to the end.
		    _version = ""+info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, "Error al obtener la versión", Toast.LENGTH_LONG).show();
			finish();
		}	    
		
		// spinner de localidades
		sp = (Spinner) findViewById(R.id.spinner1); 
		sp.setBackgroundColor(getResources().getColor(R.color.gris_campos));
	    // Adaptador para el localidad Spinner
		ArrayAdapter<String> adapter_state =  new ArrayAdapter<String>(this,R.layout.layout_spinner, localidades);		
	    // The spinner is disabled when it holds fewer than two entries; with the four localities
	    // listed above it stays enabled.
	    sp.setAdapter(adapter_state);
		// si no hay varias localidades se desactiva el spinner
	    if (sp.getCount()<2){sp.setEnabled(false);}
		
	    // se asocia a variables
		button_solicitar = (Button) findViewById(R.id.button_confirmar);
		button_favoritos = (Button) findViewById(R.id.button_favorito); 
		button_Teclado_Esquina= (ImageButton) findViewById(R.id.imageButton_esquina);
		button_Teclado_Calle= (ImageButton) findViewById(R.id.imageButton_calle);
		editText_calle = (EditText) findViewById(R.id.EditText_calle);
		editText_altura= (EditText) findViewById(R.id.EditText_altura);
		editText_esquina= (EditText) findViewById(R.id.EditText_esquina);
		editText_comentarios= (EditText) findViewById(R.id.EditText_comentarios);
		chkHabitual = (CheckBox) findViewById(R.id.checkBox_habitualConf);
		layoutCalle= (LinearLayout)  findViewById(R.id.linearLayoutCalle);
		layoutAltura= (LinearLayout)  findViewById(R.id.linearLayoutAltura);
		layoutEsquina= (LinearLayout)  findViewById(R.id.linearLayoutEsquina);
		layoutComentario= (LinearLayout)  findViewById(R.id.linearLayoutComentario);
		layoutLocalidad= (LinearLayout)  findViewById(R.id.linearLayoutLocalidad);
		
		// si hubo una calle anterior se trata de cargar los datos de la ultima direccion
		if (_hCalle!=null){
			// Runs only when the intent carried calle; altura must then parse as an integer, and 0
			// leaves the number field empty.
			editText_calle.setText(_hCalle);
			if (Integer.parseInt(_hAltura)>0)
				editText_altura.setText(_hAltura);
			editText_esquina.setText(_hEsquina);
			editText_comentarios.setText(_hComentario);
			if (Boolean.parseBoolean(getString(R.string.utilizaLocalidad))){
				
			}
			// Selects the entry equal to the received locality name; ArrayAdapter.getPosition
			// gives -1 when the name is not in the list.
			sp.setSelection(((ArrayAdapter)sp.getAdapter()).getPosition(_hLocalidad));
			// A prefilled address starts unticked, so esFavorita is false unless the user ticks
			// the box again.
			chkHabitual.setChecked(false);
		}
		
		// ver_BotonCalleEsquina controls whether the street keyboard toggle is visible; the
		// cross-street toggle starts hidden and only its focus listener can show it.
		button_Teclado_Calle.setVisibility(Boolean.parseBoolean(getResources().getString(R.string.ver_BotonCalleEsquina)) ? 
															EditText.VISIBLE : EditText.INVISIBLE);
		button_Teclado_Esquina.setVisibility(EditText.INVISIBLE);
		// botonCalleEsquina_Texto set to true starts both street fields with a text keyboard,
		// false with a numeric one.
		editText_calle.setInputType(Boolean.parseBoolean(getResources().getString(R.string.botonCalleEsquina_Texto)) ? 
															InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
		editText_esquina.setInputType(Boolean.parseBoolean(getResources().getString(R.string.botonCalleEsquina_Texto)) ? 
				InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);	
		// The icon follows the input type: a numeric field gets aabc_16 and a text field gets
		// n123_16, the same rule the toggle listeners apply after each switch.
		button_Teclado_Calle.setImageResource(editText_calle.getInputType()==InputType.TYPE_CLASS_NUMBER ? R.drawable.aabc_16 : R.drawable.n123_16);
		button_Teclado_Esquina.setImageResource(editText_esquina.getInputType()==InputType.TYPE_CLASS_NUMBER ? R.drawable.aabc_16 : R.drawable.n123_16);
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Attaches every listener; it relies on the views, the spinner adapter and the flags from
	 * string resources already set by finds_views.
	 */
	private void event_create(){
		
		// Validates the form and, when it passes, starts obtenerResultado; a failed check shows a
		// message and sends nothing.
		button_solicitar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// oculta el teclado
				Funciones.ocultarTeclado(getApplicationContext(), v);					
				
				// Checks run in order: street, then number or cross street, then connectivity,
				// then the comment rule, and the first failure stops the submission.
				if (editText_calle.getText().length() <= 0){ // si no hay calle
					Toast toast = Toast.makeText(MainActivity.this, R.string._err_sin_calle, Toast.LENGTH_SHORT);
					// Both toasts are centred vertically and offset by the street field's top
					// position.
					toast.setGravity(Gravity.CENTER_VERTICAL , 0, editText_calle.getTop());
					toast.show();
				}else if (editText_altura.getText().length() <= 0 && editText_esquina.getText().length() <= 0){
					Toast toast = Toast.makeText(MainActivity.this, R.string._err_sin_nro_o_inter, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL , 0, editText_calle.getTop());
					toast.show();
				}else{
					// Without connectivity only an error dialog with an OK button is shown and no
					// task starts.
					if (!Funciones.hayInternet(getApplicationContext())){
						AlertDialog ad = new AlertDialog.Builder(MainActivity.this).create();
						ad.setTitle(R.string._error);
						ad.setCancelable(false); 
						ad.setMessage(getResources().getString(R.string._err_sin_internet));  
						ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
						    @Override
						    public void onClick(DialogInterface dialog, int which) { 
						    	dialog.dismiss(); 
						} 
						});
						ad.show();
					}else if (datos_completos_correctamente()){
						obtenerResultado or = new obtenerResultado();
						or.execute(_pref_area,_pref_telefono,generar_texto_a_enviar(),_version, sp.getSelectedItem() + "");					
					} 
				}
			}
			// A cross-street request needs a comment of more than four characters. Example:
			// esquina "Mitre" with comment "casa" (4 chars) is rejected, while a request with only
			// a number passes with no comment at all.
			private boolean datos_completos_correctamente(){

				boolean rta = true;		
				if (editText_esquina.getText().length()>0 && editText_comentarios.getText().length() <= 4){
					AlertDialog ad = new AlertDialog.Builder(MainActivity.this).create();
					ad.setTitle(R.string._error);
					ad.setCancelable(false); 
					ad.setMessage(getResources().getString(R.string._err_sinComentario));  
					ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int which) { 
					    	dialog.dismiss(); 
					} 
					});
					ad.show();					
					rta=false;					
				}
				
				return rta;
			}
			// Street, then the number if one was typed, otherwise " y " and the cross street, then
			// "#-" and the trimmed comment when it is not blank. Example: calle "Belgrano", altura
			// empty, esquina "Mitre", comment " porton " gives "Belgrano y Mitre#-porton".
			private String generar_texto_a_enviar() {
				String _rta = editText_calle.getText().toString().trim() ;
				
				if (editText_altura.getText().length()>0)
					_rta += " " + editText_altura.getText().toString().trim() ;
				else
					_rta += " y " + editText_esquina.getText().toString().trim() ;
				
				if (editText_comentarios.getText().toString().trim().length()>0)
					_rta += "#-" + editText_comentarios.getText().toString().trim() ;
				
				
				return _rta;
			}
		});
		// Opens the favourites list with the phone and area, leaving this form on the stack.
		button_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intento = new Intent(getApplicationContext(), Activity_favoritas.class);
				intento.putExtra("telefono", _pref_telefono);
				intento.putExtra("area", _pref_area);

				startActivity(intento);
            }
        });
		// configura el cambio de teclado al pulsar el boton
		button_Teclado_Calle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the street field between numeric and text input and resets the icon by the
				// same rule finds_views uses.
				editText_calle.setInputType(editText_calle.getInputType() == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_CLASS_TEXT  : InputType.TYPE_CLASS_NUMBER);
				button_Teclado_Calle.setImageResource(editText_calle.getInputType() == InputType.TYPE_CLASS_NUMBER ? R.drawable.aabc_16 :R.drawable.n123_16);
			}
		});
		button_Teclado_Esquina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flip for the cross-street field and its toggle icon.
				editText_esquina.setInputType(editText_esquina.getInputType() == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_CLASS_TEXT  : InputType.TYPE_CLASS_NUMBER);
				button_Teclado_Esquina.setImageResource(editText_esquina.getInputType() == InputType.TYPE_CLASS_NUMBER ? R.drawable.aabc_16 :R.drawable.n123_16);				
			}
		});
		// Typing a number clears the cross street, and the esquina watcher does the reverse. The
		// setText("") re-enters the other watcher, which does nothing because its own field is
		// then empty, so the two cannot loop.
		editText_altura.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editText_altura.getText().length()>0 && editText_esquina.getText().length()>0)
					editText_esquina.setText("");
			}
			
		});

		// Mirror of the altura watcher: text in the cross street clears the number.
		editText_esquina.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editText_esquina.getText().length()>0 && editText_altura.getText().length()>0)
					editText_altura.setText("");
				
			}
			
		});
		// autocompletado
		AutoCompleteTextView autoComplete_edit = (AutoCompleteTextView) findViewById(R.id.EditText_calle);
		// Asigna el adaptador
		Autocompletar adapter = new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString());
		// Suggestions belong to the locality selected when the adapter is built; the spinner
		// listener below swaps in new adapters when the locality changes.
		autoComplete_edit.setAdapter(adapter);
		// Choosing a street suggestion moves focus to the number field.
		autoComplete_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				editText_altura.requestFocus();
			}
		});
		autoComplete_edit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
		
		// autocompletado
		AutoCompleteTextView autoComplete_Esquina = (AutoCompleteTextView) findViewById(R.id.EditText_esquina);
		// Asigna el adaptador
		Autocompletar adapterEsquina = new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString());
		autoComplete_Esquina.setAdapter(adapterEsquina);
		// Choosing a cross-street suggestion moves focus to the comment field.
		autoComplete_Esquina.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				editText_comentarios.requestFocus();
			}
		});
		autoComplete_edit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});		
		// al cambiar la localidad se sugieren sus calles
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Builds fresh Autocompletar adapters for both street fields from the newly selected
			// locality.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				autoComplete_edit.setAdapter(new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString()));
				autoComplete_Esquina.setAdapter(new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// actualiza los fondos al recibir el foco
		editText_calle.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
		    // Each focus listener lights its own row with gris_campos and darkens the others; only
		    // calle and esquina may show their keyboard toggle, and only while focused and
		    // ver_BotonCalleEsquina is true.
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) { 
		    	if (hasFocus){
		    		layoutAltura.setBackgroundResource(R.color.fondo_oscuro);
					layoutCalle.setBackgroundResource(R.color.gris_campos);    
					layoutEsquina.setBackgroundResource(R.color.fondo_oscuro);
					layoutComentario.setBackgroundResource(R.color.fondo_oscuro);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					// alterna los botones con numero 
					button_Teclado_Esquina.setBackgroundResource(R.color.fondo_oscuro); 
					button_Teclado_Calle.setBackgroundResource(R.color.gris_campos);
					// verifica si se ocultara el boton calle o esquina
					button_Teclado_Calle.setVisibility(Boolean.parseBoolean(getResources().getString(R.string.ver_BotonCalleEsquina)) ? 
							EditText.VISIBLE : EditText.INVISIBLE);
					button_Teclado_Esquina.setVisibility(EditText.INVISIBLE);
					
		    	}
		    } 
		});
		// actualiza los fondos al recibir el foco
		editText_altura.setOnFocusChangeListener(new View.OnFocusChangeListener(){ 
		    // The number and comment fields hide both keyboard toggles while they have focus.
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) { 
		    	if (hasFocus){
		    		layoutAltura.setBackgroundResource(R.color.gris_campos);
					layoutCalle.setBackgroundResource(R.color.fondo_oscuro);    
					layoutEsquina.setBackgroundResource(R.color.fondo_oscuro);
					layoutComentario.setBackgroundResource(R.color.fondo_oscuro);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					// alterna los botones con numero 
					button_Teclado_Esquina.setBackgroundResource(R.color.fondo_oscuro); 
					button_Teclado_Calle.setBackgroundResource(R.color.fondo_oscuro);  
					button_Teclado_Esquina.setVisibility(EditText.INVISIBLE);
					button_Teclado_Calle.setVisibility(EditText.INVISIBLE);
					
		    	}
		    } 
		});
		// actualiza los fondos al recibir el foco
		editText_comentarios.setOnFocusChangeListener(new View.OnFocusChangeListener(){ 
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) { 
		    	if (hasFocus){
		    		layoutAltura.setBackgroundResource(R.color.fondo_oscuro);
					layoutCalle.setBackgroundResource(R.color.fondo_oscuro);    
					layoutEsquina.setBackgroundResource(R.color.fondo_oscuro);
					layoutComentario.setBackgroundResource(R.color.gris_campos);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					// alterna los botones con numero 
					button_Teclado_Esquina.setBackgroundResource(R.color.fondo_oscuro); 
					button_Teclado_Calle.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Esquina.setVisibility(EditText.INVISIBLE);
					button_Teclado_Calle.setVisibility(EditText.INVISIBLE);
		    	}
		    } 
		});
		// se habilita el boton esquina si corresponde
		editText_esquina.setOnFocusChangeListener(new View.OnFocusChangeListener(){ 
		    // Shows the cross-street toggle, subject to ver_BotonCalleEsquina, and hides the
		    // street one.
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) { 
		    	if (hasFocus){
		    		layoutAltura.setBackgroundResource(R.color.fondo_oscuro);
					layoutCalle.setBackgroundResource(R.color.fondo_oscuro);    
					layoutEsquina.setBackgroundResource(R.color.gris_campos);
					layoutComentario.setBackgroundResource(R.color.fondo_oscuro);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					// alterna los botones con numero 
					button_Teclado_Esquina.setBackgroundResource(R.color.gris_campos); 
					button_Teclado_Calle.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Esquina.setVisibility(Boolean.parseBoolean(getResources().getString(R.string.ver_BotonCalleEsquina)) ? 
																				EditText.VISIBLE : EditText.INVISIBLE);
					button_Teclado_Calle.setVisibility(EditText.INVISIBLE);
		    	}
		    } 
		});
		// Ticked text takes color_agencia and unticked text blanco; the state itself is read when
		// the confirmation intent is built.
		chkHabitual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chkHabitual.setTextColor(isChecked ? getResources().getColor(R.color.color_agencia) : getResources().getColor(R.color.blanco));				
			}
		});
	}

	// clase interna que obtiene los datos de forma asincronica	
	public class obtenerResultado extends AsyncTask< String, Void, Respuesta >{
        // instancia a un ProgressDialog para mostrar un mensaje 
        ProgressDialog pd = new ProgressDialog(MainActivity.this);
        
        // Este metodo se invoca antes de ejecutar la tarea
        @Override
        protected void onPreExecute() {
        	// se configura el mensaje de espera
            pd.setMessage(MainActivity.this.getString(R.string._diag_aguardeSolitud));
            // The wait dialog is made non-cancelable so Back cannot close it while the request
            // runs; onPostExecute dismisses it.
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();                      
        }
       
		@Override
		// ASYNCTASK<PARAMETROS, PROGRESO, RESULTADO> 
		protected Respuesta doInBackground(String... _texto) {
			// Runs off the UI thread; the "" + prefix turns each parameter into a String, so a
			// null becomes the text "null" instead of throwing.
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(MainActivity.this);	
			Respuesta _rta = cw.GuardarMsg_obtRespuesta("" + _texto[0], "" //area
														   + _texto[1], "" //telefono
														   + _texto[2], "" //texto
														   + _texto[3], "" //version
														   + _texto[4]);   //localidad
			return _rta;
		}
		// cuando se obtiene una respuesta desde el servidor WEB
		@Override
		protected void onPostExecute(Respuesta resultado){
			if ( (pd.isShowing())||(pd != null)){ // verifica si tiene algun ProgressDialog corriendo y lo cierra
	            pd.dismiss();
	        }
			// Version flags are handled first: a mandatory update opens Activity_version_obsoleta
			// with the URI and finishes this screen, an optional one only shows a toast, and
			// either way the remaining flags are still evaluated.
			if (resultado.getVersionIncorrecta()){
				if (resultado.getActualizacionObligatoria()){
					// lanza un activiti y le pasa la direccion del market 
					Intent intento = new Intent(MainActivity.this, Activity_version_obsoleta.class);
					intento.putExtra("direccion", resultado.getURI());
					startActivity(intento);
					finish(); // cierra y vuelve al sistema
				}else{
					Toast tostada = Toast.makeText(MainActivity.this, R.string._act_version_antigua, Toast.LENGTH_LONG);
					tostada.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					tostada.show();
				}
			}
			// The remaining flags are tried in priority order and only the first match acts:
			// offline, confirmation needed, invalid address or alternatives, trip already
			// confirmed, then a null text. A reply matching none of them leaves the screen
			// unchanged.
			if ( resultado.getServicioOffLine() ){ // si el servicio esta Off se lanza el estado del servicio
				// se reinvoca la pantalla de estado del servicio 
				Intent intento = new Intent(MainActivity.this, Estado_servicio.class);
				// pasa algunos parametros a la actividad
				intento.putExtra("telefono", _pref_telefono);
				intento.putExtra("area", _pref_area);
				startActivity(intento);
			}else
				if ( resultado.getPedirConfirmacion() ){ // cuando correponde pedir confirmacion
				// se pide confirmacion 
				Intent intento = new Intent(MainActivity.this, Confirmacion.class);
				// Confirmacion receives the server's text and both street names along with the
				// form's own comment, number and favourite flag; getTexto, getCalle1 and getCalle2
				// must be non-null because toString is called on them.
				intento.putExtra("direccion", resultado.getTexto().toString());
				intento.putExtra("calle1", resultado.getCalle1().toString());
				intento.putExtra("calle2", resultado.getCalle2().toString());
				intento.putExtra("localidad", sp.getSelectedItem() + "");
				intento.putExtra("telefono", _pref_telefono);
				intento.putExtra("area", _pref_area);
				intento.putExtra("comentario", editText_comentarios.getText().toString());
				intento.putExtra("altura", editText_altura.getText().toString());				
				intento.putExtra("esFavorita", chkHabitual.isChecked());
				intento.putExtra("textoAliasMovil", resultado.getDireccion());
				intento.putExtra("abrLocalidad", resultado.getAbrLocalidad());
				// se abandona la actividad actual 
				intento.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intento);
				// se cierra esta activiti
				finish();
			}else				
				if( resultado.getDireccionInvalida() || resultado.getCallesAlternativas()) { // cuando la direccion es inválida se muestra el mensaje de error
					// Invalid addresses and alternative-street replies both show the server's text
					// on ErrorActivity, and this form stays open for correction.
					Intent intento = new Intent(MainActivity.this, ErrorActivity.class);
					intento.putExtra("mensaje", resultado.getTexto().toString());
					startActivity(intento);
				}else if(resultado.getViajeReciente()) { // cuando recibe una confirmacion de viaje directamente
					// se invoca la actividad para cuando el movil llegue al lugar
					
					Intent intento = new Intent(MainActivity.this, ConViajeActivity.class);
					intento.putExtra("mensaje", resultado.getTexto().toString());
					intento.putExtra("telefono", _pref_telefono);
					intento.putExtra("area", _pref_area);

					// se abandona la actividad actual 
					intento.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intento);
					// se cierra esta activiti
					finish();
				}else if(resultado.getTexto() == null) { // cuando hay error de conexion
					AlertDialog ad = new AlertDialog.Builder(MainActivity.this).create();
					ad.setTitle(R.string._error);
					ad.setCancelable(false); 
					ad.setMessage(getResources().getString(R.string._errorConexionWS));  
					ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int which) { 
					    	dialog.dismiss();//ejecuta la intencion de cerrar el dialog
					} 
					});
					ad.show();
				}
			super.onPostExecute(resultado);
				
		}
	}		
	
	/**
	 * Lookup of the latest trip started from the menu; it always reports the outcome, as a dialog
	 * or by opening ConViajeActivity, and never finishes this form.
	 */
	public class obtenerViajeReciente extends AsyncTask< String, Void, Respuesta >{
        // instancia a un ProgressDialog para mostrar un mensaje 
        ProgressDialog pd = new ProgressDialog(MainActivity.this);
        String _Area;
        // Este metodo se invoca antes de ejecutar la tarea
        @Override
        protected void onPreExecute() {
        	// se configura el mensaje de espera
            pd.setMessage(MainActivity.this.getString(R.string._diag_aguardeViajeReciente));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();                      
        }
       
		// ASYNCTASK<I, P, R> 
		@Override
		protected Respuesta doInBackground(String... _texto) {
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(MainActivity.this);
			_Area = "" + _texto[0];
			Respuesta _rta = cw.Obtener_viaje_reciente(
						  "" + _texto[0], // area
						  "" + _texto[1]);// telefono
			return _rta;
		}
		// cuando se obtiene una respuesta desde el servidor WEB
		@Override
		protected void onPostExecute(Respuesta resultado){
			if ( (pd.isShowing())||(pd != null)){ // verifica si tiene algun ProgressDialog corriendo y lo cierra
	            pd.dismiss();
	        }
			// One dialog with an OK button is prepared up front and shown only by the branches
			// that report a problem.
			final AlertDialog ad = new AlertDialog.Builder(MainActivity.this).create();
			ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) { 
			    	dialog.dismiss();//ejecuta la intencion de cerrar el dialog
			} 
			});
			// Order matters: the no-request, negative and occupied outcomes are tested before the
			// trip number. Example: trip number 57 with the occupied flag set shows the occupied
			// message, not ConViajeActivity.
			if (resultado.getNoHayPedidoRealizado()){
				ad.setTitle(R.string._error);
				ad.setCancelable(false); 
				ad.setMessage(MainActivity.this.getResources().getString(R.string._vr_No_hay_viaje)); 
				ad.show();
			}else if (resultado.getNegativo()){ // viaje reciente reclamado y negativo
				ad.setTitle(R.string._error);
				ad.setCancelable(false); 
				ad.setMessage(MainActivity.this.getResources().getString(R.string._vr_ViajeNegativo)); 
				ad.show();
			}else if (resultado.getYaOcupado()){ // viaje reciente reclamado y ocupado
				ad.setTitle(R.string._error);
				ad.setCancelable(false); 
				ad.setMessage(MainActivity.this.getResources().getString(R.string._vr_ViajeOcupado)); 
				ad.show();
			}else if (resultado.getNroViaje()>0){
				// se invoca la actividad con todos los datos
				Intent intento = new Intent(MainActivity.this, ConViajeActivity.class);
				intento.putExtra("mensaje", resultado.getTexto().toString());
				intento.putExtra("telefono", _pref_telefono);
				intento.putExtra("area", _pref_area);

				// The movil extra is added only when the reply says a vehicle is assigned.
				if (resultado.getTieneMovil())
					intento.putExtra("movil", resultado.getMovil());
				// Unlike the startup check, this branch does not finish the form after starting
				// ConViajeActivity.
				intento.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intento);
			}else{
				ad.setTitle(R.string._error);
				ad.setCancelable(false); 
				ad.setMessage(MainActivity.this.getResources().getString(R.string._vr_No_hay_viaje)); 
				ad.show();
			}
				
			super.onPostExecute(resultado);
				
		}
	}		
	
	/**
	 * Startup check: opens ConViajeActivity and finishes this form only when the trip number is
	 * positive and none of the occupied, negative or vehicle-already-informed flags is set;
	 * otherwise it just closes its wait dialog.
	 */
	public class tieneUnViajeReciente extends AsyncTask< String, Void, Respuesta >{
        // instancia a un ProgressDialog para mostrar un mensaje 
        ProgressDialog pd = new ProgressDialog(MainActivity.this);
        String _Area;
        // Este metodo se invoca antes de ejecutar la tarea
        @Override
        protected void onPreExecute() {
        	// se configura el mensaje de espera
            pd.setMessage(MainActivity.this.getString(R.string._diag_aguardeViajeReciente));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();                      
        }
       
		// ASYNCTASK<I, P, R> 
		@Override
		protected Respuesta doInBackground(String... _texto) {
			conexionServicioWebSOAP cw = new conexionServicioWebSOAP(MainActivity.this);
			_Area = "" + _texto[0];
			Respuesta _rta = cw.Obtener_viaje_reciente(
						  "" + _texto[0], // area
						  "" + _texto[1]);// telefono
			return _rta;
		}
		// cuando se obtiene una respuesta desde el servidor WEB
		@Override
		protected void onPostExecute(Respuesta resultado){
			if ( (pd.isShowing())||(pd != null)){ // verifica si tiene algun ProgressDialog corriendo y lo cierra
	            pd.dismiss();
	        }
			final AlertDialog ad = new AlertDialog.Builder(MainActivity.this).create();
			ad.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) { 
			    	dialog.dismiss();//ejecuta la intencion de cerrar el dialog
			} 
			});
			// se verifica si hay un viaje vigente
			if (resultado.getNroViaje()>0 && !resultado.getYaOcupado()
										&& !resultado.getNegativo()
										&& !resultado.getYaInformoMovil()){
				// se invoca la actividad con todos los datos
				Intent intento = new Intent(MainActivity.this, ConViajeActivity.class);
				intento.putExtra("mensaje", resultado.getTexto().toString());
				intento.putExtra("telefono", _pref_telefono);
				intento.putExtra("area", _pref_area);
				// Set to true only here, marking that ConViajeActivity was opened by this startup
				// check; the submit and menu paths never send it.
				intento.putExtra("vinoAutomatico",true);
				
				if (resultado.getTieneMovil())
					intento.putExtra("movil", resultado.getMovil());
				intento.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intento);
				// se cierra esta activiti
				finish();
			}
				
			super.onPostExecute(resultado);
				
		}
	}		
	
}
