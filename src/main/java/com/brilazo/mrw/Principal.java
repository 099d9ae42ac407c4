/*
 * Main menu screen. On creation it starts the Localizador service, disables the six buttons and,
 * if the database file is missing, copies it from the assets on a background task behind a
 * progress dialog. A preloader is shown for 2.5 seconds on a first start, or hidden at once when
 * the caller passes inici as false, and the buttons are enabled after that. Four buttons open
 * other screens and finish this one, and two ask for confirmation before opening the website or
 * calling. Back stops the location service and closes the screen.
 */
package com.brilazo.mrw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brilazo.compartemrw.Comparte;
import com.brilazo.gpsmrw.Localizador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class Principal extends Activity {

	private Button seguiment;
	private Button points;
	private Button serveis;
	private Button comparte;
	private Button www;
	private Button telefono;
	RelativeLayout preloader;
	GoogleAnalyticsTracker tracker;
	private Context c;
	/**
	 * Starts false and is never changed in this class.
	 */
	private boolean onKeyDown=false;
	
	/**
	 * The copy target is a hard-coded path inside the app's data directory.
	 */
	private String DB_PATH = "/data/data/com.brilazo.mrw/databases/";
	private String DB_NAME = "mrw.sqlite";
	/**
	 * The asset mrw.sqlite is stored under this other name, and only this name is checked for
	 * existence.
	 */
	private String DB_NAME_OUT= "mrw.db";
	
	/**
	 * True when there are no extras, so a launch with no extras counts as a first start.
	 */
	private boolean inici=true;
	Intent startServiceLocalizador;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		c=this;
		
		
		//INICIO EL SERVICIO DE LOCALIZACION
		startServiceLocalizador= new Intent(this, Localizador.class);
		// The service keeps running after this screen is gone; it is stopped only from the back
		// key in onKeyDown.
		startService(startServiceLocalizador);
	
		
		seguiment  = (Button)findViewById(R.id.seguiment);
	    seguiment.setOnClickListener(buttonSeguiment);	
	    points  = (Button)findViewById(R.id.points);
	    points.setOnClickListener(buttonPoints);	
	    serveis  = (Button)findViewById(R.id.serveis);
		serveis.setOnClickListener(buttonServeis);	
		comparte  = (Button)findViewById(R.id.comparte);
		comparte.setOnClickListener(buttonComparte);
		www  = (Button)findViewById(R.id.www);
		www.setOnClickListener(buttonWww);		
		telefono  = (Button)findViewById(R.id.telefono);
		telefono.setOnClickListener(buttonTelefono);
		
		//Deshabilito la navegacion mientras se carga
		seguiment.setEnabled(false);
		points.setEnabled(false);
		serveis.setEnabled(false);
		comparte.setEnabled(false);
		www.setEnabled(false);
		telefono.setEnabled(false);		
	
				
	    // The copy runs in the background, and enabling the buttons below does not wait for it to
	    // finish.
	    comprovarBasedeDades();
		
		preloader= (RelativeLayout)findViewById(R.id.preloader);
		
		Bundle extras = getIntent().getExtras();
		
		//recibo si es el inicio de la aplicacion o estoy volviendo a la principal desde otra actividad 
		if(extras !=null) {
			// If extras exist but lack the key, getBoolean returns false and the preloader is
			// skipped.
			inici= extras.getBoolean("inici");
		}
		
		if(inici){
	    // The Handler posts to the main thread, so the views can be changed inside run.
	    final Handler handler2 = new Handler();  
		   handler2.postDelayed(new Runnable() { 
		   public void run() {
			   
			   preloader.setVisibility(View.GONE);
			   //Habilito la navegacion cuando ya ha cargado
			   seguiment.setEnabled(true);
			   points.setEnabled(true);
			   serveis.setEnabled(true);
			   comparte.setEnabled(true);
			   www.setEnabled(true);
			   telefono.setEnabled(true);
		   }
		   }, 2500);
		 
		}else{
		preloader.setVisibility(View.GONE);
		   //Habilito la navegacion cuando ya ha cargado
			   seguiment.setEnabled(true);
			   points.setEnabled(true);
			   serveis.setEnabled(true);
			   comparte.setEnabled(true);
			   www.setEnabled(true);
			   telefono.setEnabled(true);
		   
		}



	}
	
	
	 /*************************************************************************************
    *LISTENERS DE LOS BOTONES
    *************************************************************************************/
     

	   
	  //BUTTON SEGUIMENT

	private View.OnClickListener buttonSeguiment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(Principal.this, Seguiment.class);
			startActivity(i);
			overridePendingTransition(R.anim.in_animation1,	R.anim.out_animation1);
			// Each navigation button finishes this menu, so it leaves the back stack.
			finish();

		}
	};
	
	 //BUTTON POINTS

	private View.OnClickListener buttonPoints = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i= new Intent();
			i.setClass(Principal.this, ListadoPoints.class);
			startActivity(i);
			overridePendingTransition(R.anim.in_animation1,	R.anim.out_animation1);
			finish();

		}
	};
	
	 //BUTTON SERVEIS

	private View.OnClickListener buttonServeis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i= new Intent();
			i.setClass(Principal.this, Serveis.class);
			startActivity(i);
			overridePendingTransition(R.anim.in_animation1,	R.anim.out_animation1);
			finish();

		}
	};
	
 
	 //BUTTON COMPARTE

	private View.OnClickListener buttonComparte = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i= new Intent();
			i.setClass(Principal.this, Comparte.class);
			startActivity(i);
			overridePendingTransition(R.anim.in_animation1,	R.anim.out_animation1);
			finish();

		}
	};
	
	
	 //BUTTON WWW
	
	private View.OnClickListener buttonWww = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder adb=new AlertDialog.Builder(c);
			// Not cancelable, so only the two buttons close the dialog.
			adb.setCancelable(false);
			adb.setMessage(c.getString(R.string.visitar));
	       	adb.setPositiveButton(c.getString(R.string.aceptar), new AlertDialog.OnClickListener() {  		
	
	    	       	@Override
	    			public void onClick(DialogInterface dialog, int whichButton) { 
                    dialog.dismiss();
                    
                    // When no app can open the page, the ActivityNotFoundException is caught and
                    // nothing happens.
                    try{                    	
                    	Intent i = new Intent(Intent.ACTION_VIEW);
	    				//direcciono al browser de la web    				
	    				i.setData(Uri.parse("http://www.parcels.example"));
	    				startActivity(i);      				
                    	
                    } catch (ActivityNotFoundException e) {} 

    	}  
    });  
	       	
	         adb.setNegativeButton(c.getString(R.string.cancelar), new AlertDialog.OnClickListener() {  		
	    		       	@Override
	    				public void onClick(DialogInterface dialog, int whichButton) {  
	    					dialog.dismiss();

	    		}  
	    }); 
	         adb.show(); 
		

		}  
	};
	
 

	 //BUTTON TELEFONO

	private View.OnClickListener buttonTelefono = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			        	    
			AlertDialog.Builder adb=new AlertDialog.Builder(c);
			adb.setCancelable(false);
			adb.setMessage(c.getString(R.string.llamar));
	       	adb.setPositiveButton(c.getString(R.string.aceptar), new AlertDialog.OnClickListener() {  		
	
	    	       	@Override
	    			public void onClick(DialogInterface dialog, int whichButton) { 
                    dialog.dismiss();
                    
                    try{
	    				// ACTION_CALL starts the call directly instead of opening the dialer with
	    				// the number filled in.
	    				Intent callIntent = new Intent(Intent.ACTION_CALL);
	    				callIntent.setData(Uri.parse("tel:555000000"));
	    				startActivity(callIntent);
	    				
                    	
                    } catch (ActivityNotFoundException e) {} 

    	}  
    });  
	       	
	         adb.setNegativeButton(c.getString(R.string.cancelar), new AlertDialog.OnClickListener() {  		
	    		       	@Override
	    				public void onClick(DialogInterface dialog, int whichButton) {  
	    					dialog.dismiss();

	    		}  
	    }); 
	         adb.show(); 







		}  
	};


    
    
    /*************************************************************************************
	 * COMPROVAR SI EXISTEIX LA BASE DE DADES I SINÓ ES COPIADA
	 *************************************************************************************/


	@SuppressLint("NewApi")
	private void comprovarBasedeDades() {

		 // Only checks that the file exists, not its size or content; a failed copy deletes the
		 // file so that this check fails again next time.
		 boolean dbExist = checkDataBase();
		    
		 if(!dbExist){
			 
				
			 // The task is created only when a copy is needed, so this field stays null otherwise.
			 copiarBasedeDatos = new InitTaskCopiarBD();
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				  copiarBasedeDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
				} else {
				  copiarBasedeDatos.execute(c);
				}



			
			 
		 }

	}

	/*************************************************************************************
	 * COMPROVAR SI EXISTEIX LA BASE DE DADES
	 *************************************************************************************/
	
	private boolean checkDataBase() {
		 
		boolean existe=true;
		File f= new File(DB_PATH,DB_NAME_OUT);
		
		
		if(f.exists()){
			existe=true;
		}else existe=false;
		
		
		return existe;
	}


	/*************************************************************************************
	 * Copia la BD d'assets cap a la memoria del telefon.
	 *************************************************************************************/
	
	private void copyDataBase() throws IOException{
		
		//ABRO LA BASE DE DATOS DE ASSETS COMO UN STREAM PARA LEERLA POSTERIORMENTE
		
		 //Creo el directorio si no existe
		
		File f = new File(DB_PATH);
		
		// mkdirs also creates any missing parent directories.
		if(!f.exists())
				f.mkdirs();
		
		
		// If the asset cannot be opened, the exception is thrown before any output file is
		// created.
		InputStream myInput = c.getAssets().open(DB_NAME);		
		
		
		//ABRO LA BASE DE DATOS DE SALIDA
		
        String outFileName = DB_PATH + DB_NAME_OUT;
        // FileOutputStream creates the file, or truncates one that already exists.
        OutputStream myOutput = new FileOutputStream(outFileName);
               
        // The streams are closed even when the copy throws; the exception still reaches
        // doInBackground, which deletes the partial file.
        try {
            //TRANSFIERO LOS BITES DE LA ENTRADA A LA SALIDA
            IOUtils.copy(myInput, myOutput);
            myOutput.flush();
        } finally {
            //CIERRO LOS STREAM
            myOutput.close();
            myInput.close();
        }
	}
	
	
	    
	
	
	
	/*************************************************************************************
	 *Task AsyncTask de copiar la BD
	*************************************************************************************/
	protected InitTaskCopiarBD copiarBasedeDatos;
	/**
	 * Shows a dialog, copies the database on a worker thread, and dismisses the dialog when done;
	 * the result string is not used.
	 */
	protected class InitTaskCopiarBD extends AsyncTask<Context,String,String> { 
		
	  /**
	   * Created in onPreExecute, which runs before the background copy starts.
	   */
	  ProgressDialog progresCopy;
	  
	  @Override
	  protected void onPreExecute() {     	
	     super.onPreExecute();
	     
		  progresCopy = ProgressDialog.show(c,c.getString(R.string.esperar),
				  c.getString(R.string.copiantbd), true );
	  }
	  @Override       
	  protected String doInBackground( Context... params ) { 
		  // Always returns "completo". A copy that fails partway is deleted, so the next start
		  // copies it again instead of finding a truncated database.
		  String status="completo"; 
		  
		  try {
			copyDataBase();

		} catch (IOException e) {
			new File(DB_PATH, DB_NAME_OUT).delete();
		}
		  
		 return status;
	}
	
	  
	@Override       
    protected void onPostExecute(String result) {//resultado representa status de doInBackground       
		// Dismissed whether or not the copy succeeded.
		progresCopy.dismiss();
	} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // onKeyDown is never set to true in this class, so back always stops the location service
	    // and finishes. Other keys get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && onKeyDown==false) {

	    	// Uses the same intent that started the service in onCreate.
	    	stopService(startServiceLocalizador);
        	finish();
	    }
	    // Returning true consumes back, so only the finish above ends the screen.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	

}
