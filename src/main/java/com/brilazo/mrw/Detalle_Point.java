/*
 * Shows the details of one PointDetall passed in as the "point" extra: its phone number on the
 * call button, a type icon, its address, its opening hours and a map marker centred on its
 * coordinates. onCreate must fill point before anything else reads it, because every click
 * handler, carregarText and carregarMapa use that field. The directions button also needs
 * myLocation, which onCreate builds from stored preferences, and loca, which only carregarMapa
 * sets. The other buttons dial the point after a confirmation or save it once into the Database
 * favourites. Both the on-screen back button and the hardware Back key restart ListadoPoints and
 * close this screen.
 */
package com.brilazo.mrw;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.brilazo.extraclass.PointDetall;
import com.brilazo.gpsmrw.MyItemizedOverlay;

import java.util.List;

public class Detalle_Point extends MapActivity {
	
	private Context c;
	private Button telefono;
	private Button comollegar;
	private Button favoritos;
	private Button back;
	private String dist;
	PointDetall point;
	MapView mapView;
	List<Overlay> mapOverlays;
	Drawable drawable;
	MyItemizedOverlay itemizedOverlay;
	/**
	 * Point position in microdegrees. carregarMapa sets it and the directions button reads it; it
	 * is (0,0) when the point has no coordinates.
	 */
	GeoPoint loca;
	/**
	 * User position rebuilt in onCreate from coordinates stored as strings in preferences; it is
	 * 0,0 when nothing is stored.
	 */
	Location myLocation;
	ImageView typePoint;
	ImageView hora;
	/**
	 * Static, so once onCreate sets it to true it stays true for every later instance in the same
	 * process.
	 */
	private static boolean isXhdpi = false;
	/**
	 * Loaded only on extra-high-density screens and then applied to the address and hours texts.
	 */
	static Typeface tipoItalic;
	GoogleAnalyticsTracker tracker;
	
	
  //***************click button back *****************
  	private View.OnClickListener buttonBack = new View.OnClickListener() {
		
		public void onClick(View v) {
			backPressed();
		}
	};
  //***************click boto telefono ****************
	private View.OnClickListener buttonTelefono = new View.OnClickListener() {
		
		public void onClick(View v) {			
											
			// Non-cancelable, so the user must choose a button. ACTION_CALL places the call at
			// once instead of opening the dialer, which is why the call is confirmed first.
			final AlertDialog.Builder adb = new AlertDialog.Builder(c);
			adb.setCancelable(false);
			adb.setMessage(c.getString(R.string.llamarpunto));
			

			adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
																						
						try{

							Intent callIntent = new Intent(Intent.ACTION_CALL); 
							callIntent.setData(Uri.parse("tel:"+point.getTelefono())); 
							// If no activity handles the call intent, the exception is caught and
							// the dialog just closes without any message.
							startActivity(callIntent);
													 
						}
						catch (ActivityNotFoundException exception){
						}	

					}
				});
	
				adb.setNegativeButton(c.getString(R.string.cancelar),new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
				adb.show();
																			
		}
	};
	//***************click boto como llegar***************
	private View.OnClickListener buttonComoLlegar = new View.OnClickListener() {
		
		public void onClick(View v) {
		
			      try{
					  // saddr takes the stored user position in degrees. daddr turns the E6
					  // integers back into degrees, e.g. 41385064 / 1E6 = 41.385064.
					  Intent intent = new Intent(Intent.ACTION_VIEW, 
					  Uri.parse("http://maps.google.com/maps?&saddr="+
				 		myLocation.getLatitude()+","+myLocation.getLongitude()+
				 		"&daddr="+loca.getLatitudeE6()/1E6+","+
				 		loca.getLongitudeE6()/1E6)); 
		             // Naming the Maps activity skips the app chooser. If that app is missing,
		             // startActivity throws, and the catch below shows the nogooglemaps message.
		             intent.setClassName("com.google.android.apps.maps", 
		                     "com.google.android.maps.MapsActivity"); 
		             startActivity(intent); 
		        }
		        catch(Exception ex)
		        {
		        	
		        	final AlertDialog.Builder adb = new AlertDialog.Builder(c);
					adb.setCancelable(false);
					adb.setMessage(c.getString(R.string.nogooglemaps));
					
					adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				
						
						
						adb.show();
		        	
		        }
			
		}
	};
	//***************click boto añadir a favoritos******************************
	private View.OnClickListener buttonFavoritos = new View.OnClickListener() {
				
		public void onClick(View v) {
			Database d = new Database(c);
			// Checked first so that a point is stored as a favourite only once; if it already
			// exists, only the jaexisteix notice is shown.
			boolean existeix = d.checkExisteixPoint(point);
			
			if (existeix) {
				final AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.jaexisteix));
				
				adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
						
					});
				
					
					
					adb.show();
			}
			else {
				// A false result counts as success and shows the "added" notice; a true result
				// shows nothing at all.
				boolean error = d.insertFavorito(point);
				
				if (!error) {
					final AlertDialog.Builder adb = new AlertDialog.Builder(c);
					adb.setCancelable(false);
					adb.setMessage(c.getString(R.string.anadidofav));
					
					adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
							
						});
					
						
						
						adb.show();
				}
				
			}
		
			
			
		}
	};

	
  //*************** quan es cridat el programa *******************
  	
 	@Override 
    public void onCreate(Bundle savedInstanceState){
    
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.detalle_point);
    	
    	c=this;

    // **** mirar si el dispositiu es xhdpi **************************
 		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Only DENSITY_XHIGH sets the flag; any other density leaves it as it was.
		switch(metrics.densityDpi){
		case DisplayMetrics.DENSITY_XHIGH:
			isXhdpi = true;
			break;
		}
			
	//******************************************
	//*** GOOGLE ANALYTICS class Application *****
	//******************************************	 				
	try {
		// Tries to log the page view on the existing tracker. If that throws a RuntimeException,
		// it starts a new session with a dispatch period of 10 and logs the view again.
		tracker = GoogleAnalyticsTracker.getInstance();
	    
	    tracker.trackPageView("Principal/ListadoPoints/DetallePoint");
	} 
	catch(RuntimeException e) {
		tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", 10, this);

		tracker.trackPageView("Principal/ListadoPoints/DetallePoint");
		
	} 	
    
        Bundle extras = getIntent().getExtras(); 
        // point is set only when extras exist, and the lines below dereference it, so this screen
        // must be started with a "point" extra, as Favoritos does.
        if(extras !=null)
        {
            point= (PointDetall) extras.getSerializable("point");
           
        }
 		
 	//*************************************************
 	//**************** TRACTAR ELS BOTONS *************

 		back =(Button)findViewById(R.id.back);  	   
  	    back.setOnClickListener(buttonBack);
 	    
  	    telefono =(Button)findViewById(R.id.telefono);  	   
  	    telefono.setOnClickListener(buttonTelefono);
	  	  
  	    comollegar =(Button)findViewById(R.id.comollegar);  	   
		comollegar.setOnClickListener(buttonComoLlegar);
		
	    favoritos =(Button)findViewById(R.id.anadirfav);  	   
		favoritos.setOnClickListener(buttonFavoritos);
			
		  //*************************************************
 		  //*********   MOSTRAR informació del point *****
    	  //*************************************************
		telefono.setText(point.getTelefono());
		
		typePoint= (ImageView)findViewById(R.id.pointimg);
	    hora = (ImageView)findViewById(R.id.horaimg);
	    // Drawables are looked up by name: 1 gives pointmatic, 2 gives corner and 3 gives office.
	    // Any other type also gets the corner icon.
	    switch (point.getTipo()) {
		case 1:
			typePoint.setImageResource(c.getResources().getIdentifier("point_pointmatic", "drawable", c.getPackageName()));
			break;
		case 2:
			typePoint.setImageResource(c.getResources().getIdentifier("point_pointcorner", "drawable", c.getPackageName()));
			break;
		case 3:
			typePoint.setImageResource(c.getResources().getIdentifier("point_pointoffice", "drawable", c.getPackageName()));
			break;
		default:
			typePoint.setImageResource(c.getResources().getIdentifier("point_pointcorner", "drawable", c.getPackageName()));
			break;
		}
	    
	    Log.v("Point","Direcció google="+point.getDirGoogle());
	    
	    TextView dir = (TextView)findViewById(R.id.pointdir);
	    dir.setText(point.getDirGoogle());
	    
	    TextView abierto = (TextView)findViewById(R.id.abierto);
	    abierto.setText(carregarText());
	    // An empty hours text hides the clock icon. INVISIBLE keeps its space in the layout,
	    // unlike GONE.
	    if (TextUtils.isEmpty(carregarText())){
	    	hora.setVisibility(View.INVISIBLE);
	    }
	    
	    if(isXhdpi){
            // The Roboto italic font is used only on extra-high-density screens; other screens
            // keep the layout's default typeface.
            tipoItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
            dir.setTypeface(tipoItalic);
            abierto.setTypeface(tipoItalic);
	    }
		
	    //*************************************************
  	    //*********           OBTENGO MI UBICACION         ***************
  	    //*************************************************
  	    	SharedPreferences prefs = getSharedPreferences("MisPreferenciasMrw", Context.MODE_PRIVATE);
  	    	// Coordinates are stored as strings. The "0" default gives 0.0 when a value is
  	    	// missing, while a non-numeric string makes parseDouble throw NumberFormatException.
  	    	Double latitud= Double.parseDouble(prefs.getString("Latitud","0"));
  	    	Double longitud= Double.parseDouble(prefs.getString("Longitud","0"));
  	    	
  	        myLocation = new Location("my point");

  	        myLocation.setLatitude(latitud);
  	        myLocation.setLongitude(longitud);
	    
		  //*************************************************
  	    //*********           MAPA         ***************
  	    //*************************************************

  	    	mapView= (MapView)findViewById(R.id.mapapoint);

  	    	// mapView must be looked up before carregarMapa, because that method reads it.
  	    	mapView.setBuiltInZoomControls(true); 

    	carregarMapa();
    	
 
    }
    
    /**
     * Builds the hours text according to tipoOriginal. Codes "02" and "03" turn the pipe-separated
     * weekday and Saturday times into sentences, "05" returns getHor24 as it is, "06" returns
     * getHorEN, and any other code returns an empty string.
     */
    private String carregarText(){
    	
    	String resultat="";
    	if ((point.getTipoOriginal().compareTo("02")==0)||(point.getTipoOriginal().compareTo("03")==0)) {
    		// split takes a regex, so the pipe is escaped. For example, "09:00|14:00|16:00|20:00"
    		// gives four entries.
    		String[] arrayOF= point.getHorOf().split("\\|");
    		
    		String[] arraySA= point.getHorSA().split("\\|");
    		
    		// At least two entries are needed for a range. With the four entries above this
    		// produces "De 09:00 a 14:00 y de 16:00 a 20:00"; a single entry produces no weekday
    		// text.
    		if (arrayOF.length>1) {
    			resultat="Horario de lunes a viernes:\n";
    			resultat=resultat.concat("De " + arrayOF[0]+" a "+arrayOF[1]);
    		}
    		if (arrayOF.length>3) {
    			resultat=resultat.concat(" y de " + arrayOF[2]+" a "+arrayOF[3]);
    		}
    		
    		if (arraySA.length>1) {
    			// The Saturday part always starts with a newline, even when there was no weekday
    			// text before it.
    			resultat=resultat.concat("\nHorario del sábado:\nDe "+arraySA[0]+" a "+arraySA[1]);
    		}
    		if (arraySA.length>3){
    			resultat=resultat.concat(" y de " + arraySA[2]+" a "+arraySA[3]);
    		}    		
    	}    	
    	else if (point.getTipoOriginal().compareTo("05")==0) {
    		resultat=point.getHor24();
    	}
    	else if (point.getTipoOriginal().compareTo("06")==0) {
    		resultat=point.getHorEN();
    	}
    	
    	
    	
    	return resultat;
    	
    }
    
     @Override
     protected boolean isRouteDisplayed() {
     // MapActivity requires this method; the screen draws only a marker and no route.
     return false;
     }
     
    //*************************************************
    //**************** OMPLIR EL RESTO DE DATOS DEL MAPA ******************
    //*************************************************
     
     private void carregarMapa(){
    	 
    	 // getOverlays returns the map's own overlay list, so adding itemizedOverlay to it further
    	 // down is what makes the marker appear.
    	 mapOverlays = mapView.getOverlays();
		    drawable = getSmallResource(point.getTipo());
		    itemizedOverlay= new MyItemizedOverlay(drawable,mapView);
		    
		    // Falls back to 0,0 unless both coordinates are present.
		    Double latitud= 0.0;
		    Double longitud = 0.0;
		    
		    if ((point.getLatitud()!= null)&&(point.getLongitud()!= null)) {
		    	latitud=point.getLatitud();
		    	longitud=point.getLongitud();
		    }

	        // GeoPoint takes integer microdegrees, and the cast truncates, e.g. 41.3850639 becomes
	        // 41385063.
	        loca = new GeoPoint((int) (latitud * 1E6), (int) (longitud* 1E6));
	        
	        OverlayItem overlayItem = new OverlayItem(loca,point.getNombre(), "");
	        itemizedOverlay.addOverlay(overlayItem,drawable,point,dist,c);

	        mapOverlays.add(itemizedOverlay);
	        
	        // Centres the map on the point at zoom 16; postInvalidate then asks for a redraw.
	        mapView.getController().setCenter(loca) ;
	        mapView.getController().setZoom(16);
	        
	        mapView.postInvalidate();
     
     }
     
     //************************************************************************
     //**************** MINI ICONA de la escala  del MAPA **********************
     //************************************************************************
   	 
   	  private Drawable getSmallResource(int i) {	
         
   	    // Starts as point1 so that unknown types fall back to the point1 marker, while the detail
   	    // icon above falls back to the corner image.
   	    Integer resource = c.getResources().getIdentifier("point1", "drawable", c.getPackageName());
   	    Drawable d=null;
   	    switch (i) {
		case 1:
			resource = c.getResources().getIdentifier("point1", "drawable", c.getPackageName());
			d = c.getResources().getDrawable(resource);
			break;
		case 2:
			resource = c.getResources().getIdentifier("point2", "drawable", c.getPackageName());
			d = c.getResources().getDrawable(resource);
			break;
		case 3:
			resource = c.getResources().getIdentifier("point3", "drawable", c.getPackageName());
			d = c.getResources().getDrawable(resource);
			break;
		default:
			d = c.getResources().getDrawable(resource);
			
			break;
		}
   	   return d;   
   	   
   	  }
     
	   //*******************************************************
	   //************ CODIGO PARA TRACTAR EL BOTON BACK *****************
	   //*******************************************************
	   private void backPressed()
	   {

			// Starts a fresh ListadoPoints instead of only closing this screen.
			// overridePendingTransition comes right after startActivity so the custom animation
			// applies to this switch.
			Intent intent = new Intent();
   	        intent.setClass(this, ListadoPoints.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_animation,R.anim.out_animation);
			finish();	      
	   }
     // codigo para trava el boton back de android 

	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // Back is consumed; every other key gets the default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        	backPressed();
	           
	        }
	        // Returning true for Back stops the system's default Back handling after backPressed
	        // has already navigated.
	        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	    }
	    
	    
    
    
    
    

}
