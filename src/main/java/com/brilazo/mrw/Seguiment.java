/*
 * Shows the tracking status of a shipment number the user types. A background task downloads two
 * XML responses for the number, one for the shipment summary and one for its event history, and
 * parses each with a SAX handler. onPostExecute then fills the summary text views and the history
 * list, or shows an error dialog. Successful numbers are saved to a local SQLite table that is
 * read once at creation to feed the auto-complete suggestions. The loaders and onPostExecute share
 * the fields envio, historicoNou, errorParse and historicoError, so cargarEnvio must run before
 * cargarHistorico.
 */
package com.brilazo.mrw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brilazo.extraclass.ComprovarXarxa;
import com.brilazo.extraclass.Envio;
import com.brilazo.extraclass.Historico;
import com.brilazo.extraclass.SeguimentSQLiteHelper;
import com.brilazo.parsers.HandlerEnvioParser;
import com.brilazo.parsers.HandlerHistoricoParser;
import com.brilazo.parsers.XMLParser;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Seguiment extends Activity{

	private TextView numeroAlb;
	private TextView estado;
	private TextView fecha;
	private TextView hora;
	private Button buscar;
	private Button atencionCliente;
	private Button back;
	/**
	 * The back key calls backPressed only while this is false; onKeyDown consumes the back event
	 * either way.
	 */
	private boolean onKeyDown = false;
	/**
	 * Replaced by cargarEnvio only when its parse succeeds, and set to null by onPostExecute after
	 * a failed search; treureInfo reads it on the UI thread.
	 */
	private Envio envio = null;
	/**
	 * The list the adapter reads directly on every call; treureInfo swaps it for historicoNou, and
	 * the error path clears it.
	 */
	private List<Historico> historico = new ArrayList<Historico>();
	//l'historic carregat en segon pla, que treureInfo passa al llistat
	private List<Historico> historicoNou;
	private ListView lv1;
	private Context c;
	private ComprovarXarxa xarxa;
	/**
	 * Set to true by either loader when any exception occurs, reset only at the start of
	 * cargarEnvio, and used by onPostExecute to choose between the error dialogs and treureInfo.
	 */
	boolean errorParse = false;
	private String historicoError;
	protected InitTaskGetEnvio getEnvio;
	private AutoCompleteTextView numero;
	private BaseAdapter miAdapter = null;
	/**
	 * Built once by carregarLlistat before the auto-complete adapter is created; numbers saved
	 * later are not added to it.
	 */
	private String[] seguiments;
	private List<String> ListSeguiments = new ArrayList<String>();
	/**
	 * True only when the density is exactly DENSITY_XHIGH; other densities, higher ones included,
	 * keep the default typeface.
	 */
	private boolean isXhdpi = false;
	Typeface tipoItalic,tipoItalicBold;
	GoogleAnalyticsTracker tracker;

	public void onCreate(Bundle savedInstanceState){    	 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seguiment);
		c  = this;
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only the XHIGH case is handled, so any other density value falls through and leaves
        // isXhdpi false.
        switch(metrics.densityDpi){
            case DisplayMetrics.DENSITY_XHIGH:
            	isXhdpi = true;
            	break;         
        }
		
        // If recording the page view throws a RuntimeException, a session is started with a
        // 10-second dispatch period and the page view is recorded again.
        try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView("Principal/SeguimientoEnvios");
		} catch (RuntimeException e) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
			tracker.trackPageView("Principal/SeguimientoEnvios");
		}
		
		xarxa=new ComprovarXarxa();

		TextView fechatit = (TextView)findViewById(R.id.FechaTit);
		TextView estadotit = (TextView)findViewById(R.id.EstadoTit);
		estadotit.setText(getString(R.string.estado)+" ");
		fechatit.setText(getString(R.string.fecha)+" ");

		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(buttonBack);

		buscar = (Button)findViewById(R.id.buscar);
		buscar.setOnClickListener(buttonBuscar);

		atencionCliente = (Button)findViewById(R.id.atencion);
		atencionCliente.setOnClickListener(buttonAtencion);		

		numeroAlb = (TextView)findViewById(R.id.numero);
		
		estado = (TextView)findViewById(R.id.estado);
		
		fecha = (TextView)findViewById(R.id.fecha);
		
		hora = (TextView)findViewById(R.id.hora);

		lv1 = (ListView)findViewById(R.id.listhistorico);

		numero = (AutoCompleteTextView)findViewById(R.id.numeroseguiment);
		
		// Must run before the adapter below is built, because seguiments stays null until
		// carregarLlistat fills it.
		carregarLlistat();
	
		// Returns true for every editor action, so the event is consumed even when the action is
		// not DONE.
		numero.setOnEditorActionListener(new OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        if (actionId == EditorInfo.IME_ACTION_DONE){
			        	//crida del botó buscar
			        	buscar();
			        }
			        return true;
			    }
			});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c,R.layout.listautocompletitem, seguiments);
		numero.setAdapter(adapter);

        // The typefaces are loaded only here; on other densities tipoItalic stays null, and
        // getView checks isXhdpi before using it.
        if(isXhdpi){
        	tipoItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
			tipoItalicBold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
        	
			fechatit.setTypeface(tipoItalicBold);
			estadotit.setTypeface(tipoItalicBold);
			numeroAlb.setTypeface(tipoItalic);
			estado.setTypeface(tipoItalic);
			fecha.setTypeface(tipoItalic);
			hora.setTypeface(tipoItalic);
			numero.setTypeface(tipoItalic);
        }

	}
	
	//Funció que carrega el llistat de l'autocomplete
	private void carregarLlistat(){

		//Obrim la BD
		SeguimentSQLiteHelper usdbh = 
				new SeguimentSQLiteHelper(c, "DBseguiment", null, 1);
		// Opens version 1 of DBseguiment; the helper is given the version so it can create or
		// upgrade the table.
		SQLiteDatabase dbnot = usdbh.getWritableDatabase(); 

		//Seleccionem tots els registres de la taula seguiment
		//ordenats de forma descendent
		String[] args = new String[] {};

		// Rows come back in descending id order, so the most recently stored numbers are suggested
		// first; an empty table leaves the array empty.
		Cursor cur = dbnot.rawQuery("SELECT numero FROM seguiment ORDER BY id DESC", args);

		if (cur.moveToFirst()) {
			do {
				ListSeguiments.add(cur.getString(0));
			} while(cur.moveToNext());
		}
		
		// ArrayAdapter needs an array here, so the accumulated list is copied into one of exactly
		// its size.
		String[] newArray = new String[ListSeguiments.size()];
		ListSeguiments.toArray(newArray);
		
		seguiments = newArray;

		cur.close();
		dbnot.close();
	}

	//El botó back torna a la pantalla principal
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && !onKeyDown)
		{
			backPressed();   
		}
		// Returning true for the back key stops the default handling, which would simply finish
		// the activity; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
    //Listener del botó buscar
	private OnClickListener buttonBuscar = new OnClickListener() {

		@Override
		public void onClick(View v) {
			buscar();
		}
	};

	@SuppressLint("NewApi")
	private void buscar(){
		// The keyboard is hidden before any check, so it closes even when a dialog follows.
		InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(numero.getWindowToken(), 0);
		
		//en el caso que tenga conexions obrim els diàlegs corresponents i el 
		//resultat del getEnvio vindrà a través de la funció treureinfo()
		//en el AsyncTask
		if(xarxa.getConnexio(c)){
			// The download starts only when there is a connection and the trimmed-free text is
			// non-empty; each failed check shows its own dismiss-only dialog.
			if(TextUtils.isEmpty(numero.getText().toString())){
				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.segbuit));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss();
					}});  
				adb.show();  
			}else{
				// A fresh task is needed for each search, because an AsyncTask instance can
				// execute only once.
				getEnvio = new InitTaskGetEnvio();
				// From Honeycomb on, execute() runs tasks one at a time on a single thread, so the
				// thread pool executor is used so a new search is not queued behind another task.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					getEnvio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
				}else{
		    		getEnvio.execute(c);
				}
			}
		}else{
			AlertDialog.Builder adb = new AlertDialog.Builder(c);
			adb.setCancelable(false);
			adb.setMessage(c.getString(R.string.conexionsegu));
			adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener(){ 
				public void onClick(DialogInterface dialog, int which) { 
					dialog.dismiss();
				}});  
			adb.show();
		}
	}
	
	/**
	 * Runs both downloads off the UI thread. The indeterminate progress dialog shown in
	 * onPreExecute stays up until onPostExecute dismisses it after either outcome.
	 */
	protected class InitTaskGetEnvio extends AsyncTask<Context, String, String> {	
		private ProgressDialog ProgresGetEnvio;
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
			ProgresGetEnvio = ProgressDialog.show(Seguiment.this, c.getString(R.string.esperar),
			         c.getString(R.string.getenvio), true);
		}
		/**
		 * The order matters: cargarEnvio resets errorParse and cargarHistorico only sets it, so a
		 * failure in either one reaches onPostExecute. The returned string is ignored.
		 */
		protected String doInBackground(Context... vals) {    

			cargarEnvio();
			cargarHistorico();

			return "completo";
		}
		protected void onPostExecute(String result) {
			//si estoy aquí es porque XML parser a petat
			if(errorParse){
				Log.v("XMLPARSER", "errorParse");
				//Si el envio té el atribut no_info vol dir que el numero
				//no existeix i per tant treiem el text al diàleg i
				//el mostrem.
				//Sino i historicoError no és null també el mostrem
				//Sino mostrem el missatge d'error de seguiment genèric
				if(envio!=null && !TextUtils.isEmpty(envio.getNoInfo())){
					AlertDialog.Builder adb = new AlertDialog.Builder(c);
					adb.setCancelable(false);
					adb.setMessage(envio.getNoInfo());
					adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener(){ 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}});  
					adb.show();
				}else if(historicoError!=null){
					AlertDialog.Builder adb = new AlertDialog.Builder(c);
					adb.setCancelable(false);
					adb.setMessage(historicoError);
					adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener(){ 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}});  
					adb.show();
				}else{
					AlertDialog.Builder adb = new AlertDialog.Builder(c);
					adb.setCancelable(false);
					adb.setMessage(c.getString(R.string.errorseguimiento));
					adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener(){ 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}});  
					adb.show();
				}

				// The summary views and the list are reset to "-" and empty, so no earlier result
				// stays on screen beside the error.
				envio = null;
				numeroAlb.setText("-");
				estado.setText("-");
				fecha.setText("-");
				hora.setText("-");
				historico.clear();

				// The adapter is created on the first result and later only notified, because it
				// reads the historico field itself.
				if(miAdapter==null){
					miAdapter = new miAdapter(c);
					lv1.setAdapter(miAdapter);
				}else miAdapter.notifyDataSetChanged();

			}else{
				//si no errorParse treureinfo de tornada a Seguimiento
				Log.v("XMLPARSER", "!errorParse treureinfo");
				treureInfo();
			}
			ProgresGetEnvio.dismiss();
		}
	}

	//Funció que executarà el xmlparser per carregar l'objecte envio
	private void cargarEnvio(){
		errorParse = false;
		HandlerEnvioParser myEnvio = null;
		try{
			// URLEncoder uses form encoding, where a space becomes "+", so "+" is turned into %20
			// for the query string. For example, "AB 12" becomes "AB%2012".
			String temp = "http://tracking.example/xml/envio.asp?query="+URLEncoder.encode(numero.getText().toString(), "UTF-8").replace("+", "%20");

			XMLParser parser = new XMLParser(); 
			String xml = parser.getXmlFromUrl(temp);
			
			// Whitespace before the XML declaration would make the SAX parser reject the document.
			xml = xml.trim();

			// These HTML named entities are not defined in XML and would stop the parse, so the
			// five accented vowels are replaced by their literal characters; other entities are
			// left alone.
			if(xml.contains("&")){
				xml = xml.replaceAll("&iacute;","í").replaceAll("&aacute;","á")
				.replaceAll("&eacute;","é").replaceAll("&oacute;","ó")
				.replaceAll("&uacute;","ú");		
			}
			
			Log.v("XMLPARSER", "Xml optingut= "+xml);			 
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			myEnvio = new HandlerEnvioParser();

			xr.setContentHandler(myEnvio);
			InputSource inputSource = new InputSource();
			inputSource.setEncoding("ISO-8859-1");
			inputSource.setCharacterStream(new StringReader(xml));
			xr.parse(inputSource);
		} //fi try
		catch(Exception e){
			errorParse = true;
			Log.v("XMLPARSER", "Error parse= "+e.getMessage());
			}

		if(!errorParse){
			envio = myEnvio.getEnvio();	
			Log.v("XMLPARSER", "Envio error="+envio.getError());				
		}
	}

	//Funció que executarà el xmlparser per carregar l'objecte historico
	//errorParse no es reinicia: si l'envio ha fallat, l'error es manté
	private void cargarHistorico(){
		HandlerHistoricoParser myHistorico = null;
		try {

			String temp = "http://tracking.example/xml/historico.asp?query="+URLEncoder.encode(numero.getText().toString(), "UTF-8").replace("+", "%20");

			XMLParser parser = new XMLParser(); 
			String xml = parser.getXmlFromUrl(temp);	
			
			xml = xml.trim();
			// The response is wrapped in one root element, so a reply with several top-level
			// elements still forms a single XML document.
			String xmlTotal = "<XMLTOTAL>"+xml+"</XMLTOTAL>";
			
			if(xmlTotal.contains("&")){
				xmlTotal = xmlTotal.replaceAll("&iacute;","í").replaceAll("&aacute;","á")
						.replaceAll("&eacute;","é").replaceAll("&oacute;","ó")
						.replaceAll("&uacute;","ú");			    
			}
			
			Log.v("XMLPARSER", "Xml optingut= "+xmlTotal);			 
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			myHistorico = new HandlerHistoricoParser();
			
			xr.setContentHandler(myHistorico);

			InputSource inputSource = new InputSource();
			inputSource.setEncoding("ISO-8859-1");
			inputSource.setCharacterStream(new StringReader(xmlTotal));
			xr.parse(inputSource);
		} 
		catch(Exception e){
			// If the exception happened before the handler was created, historicoError keeps
			// whatever value it held before.
			errorParse = true;
			//si el parser s'ha creat, agafem el seu missatge d'error
			if(myHistorico!=null)
			historicoError = myHistorico.getTextError();
		}
	
		if(!errorParse){
			// The parsed history is only held here; it reaches the list when treureInfo runs on
			// the UI thread.
			historicoNou = myHistorico.getHistorico();
			Log.v("XMLPARSER", "Envio error="+envio.getError());			
				
		}
	}

	//Funció que omplirà l'activity amb les dades de l'envio
	private void treureInfo(){		
		// Each summary field shows its value followed by a space, or "-" when it is null or empty.
		if(envio.getNumAlbaran()!=null && !TextUtils.isEmpty(envio.getNumAlbaran())){
			numeroAlb.setText(envio.getNumAlbaran()+" ");
		}else{
			numeroAlb.setText("-");
		}

		if(envio.getEstado()!=null && !TextUtils.isEmpty(envio.getEstado())){
			estado.setText(envio.getEstado()+" ");
		}else{
			estado.setText("-");
		}

		if(envio.getFecha()!=null && !TextUtils.isEmpty(envio.getFecha())){
			fecha.setText(envio.getFecha()+" ");
		}else{
			fecha.setText("-");
		}

		if(envio.getHora()!=null && !TextUtils.isEmpty(envio.getHora())){
			hora.setText(envio.getHora()+" ");
		}else{
			hora.setText("-");
		}
		
		// The list is swapped here on the UI thread rather than in the background, so the
		// ListView's data never changes between notifications.
		historico = historicoNou;
		if(miAdapter==null){
			miAdapter = new miAdapter(c);
			lv1.setAdapter(miAdapter);
		}else miAdapter.notifyDataSetChanged();

		//Comprovem si existeix ja el número a la BD
		boolean existeix = comprovarEntradaAnterior();

		//Si no existeix el guardem a l'autocomplete
		if(!existeix){
			SeguimentSQLiteHelper usdbh = 
					new SeguimentSQLiteHelper(c, "DBseguiment", null, 1);
			SQLiteDatabase dbnot = usdbh.getWritableDatabase(); 

			ContentValues nuevoRegistro = new ContentValues();
			// The stored value is the number the service returned, not the text the user typed.
			nuevoRegistro.put("numero", envio.getNumAlbaran());
			dbnot.insert("seguiment", null, nuevoRegistro);	

			dbnot.close();
		}
	}
	
	//Funció que comprovarà se el número de albarán existeix a la BD
	private boolean comprovarEntradaAnterior(){

		boolean existeix = true;
		
		//obrim la BD en mode escriptura
		SeguimentSQLiteHelper usdbh = 
				new SeguimentSQLiteHelper(c, "DBseguiment", null, 1);
		SQLiteDatabase dbnot = usdbh.getWritableDatabase(); 

		// String.valueOf turns a null number into the text "null", so the query still receives a
		// non-null argument.
		String[] args = new String[] {String.valueOf(envio.getNumAlbaran())};

		//Seleccionem el registre de la taula seguiment on el numero igual al numero de l'envio
		Cursor cur = dbnot.rawQuery("SELECT numero FROM seguiment WHERE numero=?", args);

		// Any matching row means the number exists; the cursor and database are closed on both
		// branches before returning.
		if (cur.moveToFirst()) {
			cur.close();
			dbnot.close();
		} else{
			cur.close();
			dbnot.close();
			existeix = false;
		}

		return existeix;
	}

	//Listener del botó d'atenció al client
	private OnClickListener buttonAtencion = new OnClickListener() {

		@Override
		public void onClick(View v) {		
			// The call is offered only when the device reports a phone type other than NONE;
			// otherwise an explanatory dialog is shown.
			if(comprovarTelefon()){
				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.llamarcliente));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int whichButton) { 
						dialog.dismiss();
						try{
							// ACTION_CALL dials directly without opening the dialer; if no
							// activity handles it, the exception is swallowed and nothing else
							// happens.
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:555000100"));
							startActivity(callIntent);
						} 
						catch (ActivityNotFoundException e) { 
							
						}
					}});  
				adb.setNegativeButton(c.getString(R.string.cancelar),  new DialogInterface.OnClickListener(){  
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss();
					} });  
				adb.show();
			}else{
				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.NoPhone));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss();
					}});
				adb.show();  
			}
		}
	};

	//Comprovarà si hi ha telèfon en el mobil
	private boolean comprovarTelefon(){

		String phone = xarxa.getPhoneType(c);

		// compareTo returning 0 means the strings are equal, so only the exact value "NONE" counts
		// as having no phone.
		if (phone.compareTo("NONE")==0){
			return false;
		}else{
			return true;
		}
	}
	
	//Adaptador del llistat de l'historic
	private class miAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public miAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return historico.size();
		}

		@Override
		public Object getItem(int position) {
			return historico.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Recycled row views are reused, and a layout is inflated only when none is supplied.
			if(v == null) {
				v = mInflater.inflate(R.layout.listview_seguiment_item, null);    	            	            
			}

			TextView fecha = (TextView)v.findViewById(R.id.Fecha);
			TextView estado = (TextView)v.findViewById(R.id.Estado);
			
			if(isXhdpi){
				fecha.setTypeface(tipoItalic);
				estado.setTypeface(tipoItalic);
			}
			
			// The first line joins the date and time with a comma and a trailing space.
			fecha.setText(historico.get(position).getFecha()+", "+historico.get(position).getHora()+" ");
			// The location goes on a second line under the status only when it is non-empty.
			if(historico.get(position).getUbicacion()!=null && !TextUtils.isEmpty(historico.get(position).getUbicacion())){
				estado.setText(historico.get(position).getEstado()+" \n"+historico.get(position).getUbicacion()+" ");
			}else{
				estado.setText(historico.get(position).getEstado()+" ");
			}

			return v;
		} 
	}

	private OnClickListener buttonBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			backPressed();           
		}
	};

	/**
	 * Starts Principal with the extra inici set to false, plays the custom transition and finishes
	 * this activity, so it is not left on the back stack.
	 */
	private void backPressed(){
		Intent intent = new Intent();
		intent.setClass(this, Principal.class);
		intent.putExtra("inici", false);
		startActivity(intent);
		overridePendingTransition (R.anim.in_animation, R.anim.out_animation);
		finish();
	}

}
