/*
 * Shows a map centred on the user's last saved position, with clustered markers for the points
 * passed in from the list screen. onCreate reads the serialized PointsList extra and the saved
 * coordinates from preferences, adds a position overlay, fills the marker bitmap list, and starts
 * InitTaskChangeOverlays. That task computes the visible corners and shows a dialog on the UI
 * thread, then turns the points into GeoItems in the background. Afterwards it hands them to a
 * GeoClusterer and redraws. Back, by button or key, opens ListadoPoints and finishes this screen,
 * and onDestroy cancels a load that is still running.
 */
package com.brilazo.mrw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.erdao.android.mapviewutil.GeoItem;
import com.erdao.android.mapviewutil.markerclusterer.GeoClusterer;
import com.erdao.android.mapviewutil.markerclusterer.MarkerBitmap;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.brilazo.extraclass.PointLocalization;
import com.brilazo.extraclass.PointsList;
import com.brilazo.gpsmrw.MyItemizedOverlay;
import com.brilazo.gpsmrw.MyPositionOverlay;

import java.util.ArrayList;
import java.util.List;

public class Mapa extends MapActivity {
	
	
	//VARIABLES DE MAPS
	MapView mapView;
 	List<Overlay> mapOverlays;
 	Drawable marker;
 	MyItemizedOverlay itemizedOverlay;
	/**
	 * Draws the saved position and accuracy; it is the first overlay added, before the clusterer
	 * adds its markers.
	 */
	private MyPositionOverlay myPosition;
 

 	//VARIABLES DE LOCALIZACION
	Location myLocation;
	/**
	 * Static, so it outlives this activity and is shared by every instance; getMyLocation returns
	 * whatever the latest onCreate stored.
	 */
	static GeoPoint myLocationGeoPoint; 
	
	//VARIABLES DE TROBAR ELEMENTS 
	private List<PointLocalization> points;
	/**
	 * Null when the intent carried no extras; only its point list is used.
	 */
	private PointsList list;

	/**
	 * Context set in onCreate; the loading task uses it for its dialog and resources.
	 */
	public Context c;
	RelativeLayout fondo;

	//ELEMENTOS DE NAVEGACION
	private Button back;

	//TRACKER ANALYTICS
	GoogleAnalyticsTracker tracker;

	//latitud i longitud bottom i top
	float topLat;
	/**
	 * Filled by getMapProjection, in degrees; see there for which corner each one comes from.
	 */
	float topLon;
	float bottomLat;
	float bottomLon;

	

	 

	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa);
		c=this; 
	

		//ANALYTICS
		try {	
			tracker = GoogleAnalyticsTracker.getInstance();                	   
			tracker.trackPageView("Principal/ListadoPoints/Mapa");			
		} catch  (RuntimeException e) {	  		  
			tracker = GoogleAnalyticsTracker.getInstance();        
			tracker.startNewSession("UA-00000000-0" , 10 , this);
			tracker.trackPageView("Principal/ListadoPoints/Mapa");
		} 
		
		//Instancic dels pointos
		points=new ArrayList<PointLocalization>();		 

	     //REBO EL LISTADO DE PUNTOS DE LOCALIZACION D'una LISTVIEW
		Bundle extras = getIntent().getExtras();
		 		   
		if(extras !=null) {
		 list=(PointsList) extras.getSerializable("points");
		}		  
			  	  
		//BOTOS DE NAVEGACION
	    back   = (Button)findViewById(R.id.back);
	    back.setOnClickListener(botonBack);
	    
	    //LLAÇÇO AMB LA LLISTA DE LOCALITZACIONS
	    // Without the extra the list stays empty, and the map shows only the user's position.
	    if(list!=null)
	    points=list.getListPoints();
	    
	    Log.v("Mapa", "Tamany points= "+points.size());
	    
	    
	  //miro la posicion a traves de preferencias
		SharedPreferences prefs = getSharedPreferences("MisPreferenciasMrw", Context.MODE_PRIVATE);
		// Preferences hold the values as strings, so each one is parsed here; a stored value that
		// is not a number makes parseDouble or parseFloat throw NumberFormatException.
		Double latitud = Double.parseDouble(prefs.getString("Latitud", "40.420088"));
		Double longitud= Double.parseDouble(prefs.getString("Longitud" , "-3.688810"));
		// Accuracy defaults to 0 when none was saved.
		Float accuracy = Float.parseFloat(prefs.getString("Accuracy" , "0"));
							
		
		//inicialitzo el myPosition overylay i li passo el punt 
		myLocation= new Location("my point");
		myLocation.setLatitude(latitud);
		myLocation.setLongitude(longitud);
		
		
		myPosition=new MyPositionOverlay();
		myPosition.setLatitud(latitud);
		myPosition.setLongitude(longitud);
		myPosition.setAccuracy(accuracy);
		
		
		//LLAÇO AMB EL MAPA		
		myLocationGeoPoint= new GeoPoint((int) (latitud*1E6), (int)(longitud*1E6));
		
		mapView = (MapView) findViewById(R.id.mapageneral); 	   
    	mapView.setBuiltInZoomControls(true);
    	
    	mapView.getOverlays().add(myPosition);
    	
    	//inicialitzo el mapa a la posicio del usuari
    	mapView.getController().setCenter(myLocationGeoPoint);
    	
    	 // Zoom 10 is used only when both saved coordinates differ from the defaults above; if
    	 // either one still equals its default, for example latitude 40.420088 with any longitude,
    	 // zoom 7 is used.
    	 if(latitud!=40.420088 && longitud!=-3.68881)
    	 mapView.getController().setZoom(10);
    	 else  mapView.getController().setZoom(7);
    	 
    	
    	
    	//AFEGEIXO LES IMAGES DE MARCADORS A LA LLISTA
    	markerIconBmps_.add(new MarkerBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.balloon_s_n),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.balloon_s_n),
                new Point(20, 20), 
                //大さは固定
                20, 20));
    	
    	
    	
    	// The bitmaps are added in this order and the clusterer receives the list unchanged; the
    	// first is 20 by 20 and the other three are 60 by 60. The list is already built here
    	// because field initializers run before onCreate.
    	markerIconBmps_.add(new MarkerBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.point1),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.point1),
                new Point(20, 20), 
                //大さは固定
                60, 60));
    	
    	markerIconBmps_.add(new MarkerBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.point2),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.point2),
                new Point(20, 20), 
                //大さは固定
                60, 60));
    	
    	markerIconBmps_.add(new MarkerBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.point3),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.point3),
                new Point(20, 20), 
                //大さは固定
                60, 60));
    	
    	//CARGO LOS ELEMENTOS
    	
		loadElements = new InitTaskChangeOverlays();
		
		// This replaces the task created at declaration, because an AsyncTask can run only once;
		// onDestroy cancels whichever task this field holds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		  // From Honeycomb on, execute() runs tasks one at a time, so the thread pool is chosen
		  // explicitly; older versions already run them in parallel.
		  loadElements.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
		} else {
		  loadElements.execute(c);
		}
    	
		
		
		
	}

	
    /* Marker。 */
	private List<MarkerBitmap> markerIconBmps_ = new ArrayList<MarkerBitmap>();
    /* GeoItemのリスト。 */
    private final List<GeoItem> geoItems = new ArrayList<GeoItem>();
	
    
    
    /*************************************************************************************
	 *Task AsyncTask de carga de los elementos del mapa
	*************************************************************************************/
	protected InitTaskChangeOverlays loadElements= new InitTaskChangeOverlays();
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * geoItems is written only in doInBackground and read only in onPostExecute, which AsyncTask
	 * runs after the background work has finished.
	 */
	protected class InitTaskChangeOverlays extends AsyncTask<Context,Integer,String> { 
		  /**
		   * Null until onPreExecute runs, which is why onDestroy checks it.
		   */
		  ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {     	
		     super.onPreExecute();
		     // Calculamos las esquinas, de mapa en grados
		     getMapProjection();
		     // Indeterminate dialog, shown for the time the GeoItems take to build.
		     mProgressDialog = ProgressDialog.show(c,
		    		 	c.getString(R.string.esperar),
		    		 	c.getString(R.string.cargandodatos), true );
		     
		}
		@Override       
		protected String doInBackground(Context... params) { 
			
			
			cargarGeoItems();
				
			
			
			// The result is passed only to super in onPostExecute.
			return "";
		}
		@Override     
	    protected void onProgressUpdate(Integer... values) {   
	         super.onProgressUpdate(values);            
	    }
		
		@Override 
	    protected void onCancelled() { 
	        super.onCancelled();     
	    }
		
		 @Override  
	     protected void onPostExecute(String result) {
	         super.onPostExecute(result);  
	         // Dismissed before the overlays are built.
	         mProgressDialog.dismiss();  
	         
	         //オーバーレイを作成。
	         
	         final float screenDensity = c.getResources().getDisplayMetrics().density;
	         final GeoClusterer clusterer = new GeoClusterer(mapView,markerIconBmps_,screenDensity);
	         
	      // Items are added in the order of their index in points.
	      for(GeoItem geo : geoItems) {
	    	  Log.v("Cluster", "Nou GeoItem afegit");
	    	  clusterer.addItem(geo);  
	    	 
	         }
	         
	        
	         // redraw places the clustered markers; invalidate then repaints the map so they
	         // appear.
	         clusterer.redraw();
	         mapView.invalidate();
	         
					
			} 
  
	      
          	 
		}   
		
		
		/*
		 * ESTE METOOD ES PARA GENERAR LOS PUNTOS CON SUS COORDENADAS ASOCIADAS*/
		
		private void cargarGeoItems() {
			
			 Log.v("Cluster" , "cargarGeoItems");
			// Guards against getListPoints having returned null; points is otherwise the empty
			// list from onCreate.
			if(points!=null)
			
			for(int i=0;i<points.size();i++){
				
				// Points missing latitude, longitude or DirGoogle are skipped. The GeoItem id is
				// the index in points, so ids can have gaps: if point 1 lacks a latitude, the ids
				// are 0, 2 and so on.
				if(points.get(i).getLatitud()!=null&&points.get(i).getLongitud()!=null&&points.get(i).getDirGoogle()!=null){

				Log.v("Cluster" , "nou element i= "+i+ " empresa= " +points.get(i).getNombre()+"  latitud= " +points.get(i).getLatitud()+"longitud= "+points.get(i).getLongitud() + "  tipo= " +points.get(i).getTipo());
				// The coordinates are unboxed and scaled to microdegrees, so 41.3851 becomes about
				// 41385100 after truncation.
				GeoItem geo= new GeoItem(i,(int)(points.get(i).getLatitud()* 1e6),(int) (points.get(i).getLongitud()*1e6),points.get(i).getTipo(), points.get(i).getNombre(),points.get(i).getDirGoogle());
				geoItems.add(geo);

				}
				
				
			}
		}
	
		
	    /**
	     * Converts the top-left pixel and the bottom-right pixel of the map view to coordinates.
	     */
	    public void getMapProjection() {
	    	   GeoPoint topLeft = mapView.getProjection().fromPixels(0, 0);
	        GeoPoint bottomRight = mapView.getProjection().fromPixels(mapView.getWidth() - 1, mapView.getHeight() - 1);

	      
	        Log.v("Projection" , "topLeft="+ topLeft.getLatitudeE6());
	        Log.v("Projection" , "topLeft="+ topLeft.getLongitudeE6());
	        Log.v("Projection" , "bottomRight="+ bottomRight.getLatitudeE6());
	        Log.v("Projection" , "bottomRight="+ bottomRight.getLongitudeE6());
	        
	        // The top fields take the north latitude and the east longitude, and the bottom fields
	        // the south latitude and the west longitude. For example, 41500000 / 1e6 gives 41.5.
	        topLat=(float) (topLeft.getLatitudeE6()/1e6);
	        topLon=(float) (bottomRight.getLongitudeE6()/1e6);
	        bottomLat=(float) (bottomRight.getLatitudeE6()/1e6);
	        bottomLon=(float) (topLeft.getLongitudeE6()/1e6);
	 
	    }
	                                            
	    
	    
	    
	    
	    private View.OnClickListener botonBack = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPres();				
			}
		};

		/**
		 * Goes back by starting the list screen, not by popping the stack; finish then removes
		 * this map from the back stack.
		 */
		private void onBackPres() {
			Intent i= new Intent();
			i.setClass(Mapa.this, ListadoPoints.class);
			startActivity(i);
			// Applied straight after startActivity, so it sets the animation for this transition.
			overridePendingTransition(R.anim.in_animation,R.anim.out_animation);
			
			finish();
			
		}
		
		/**
		 * Back returns to the list; every other key gets the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event)  {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		       
		    	onBackPres();
		    	
		    }
		    // Returning true consumes back, so the default back handling does not also run.
		    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}

		/**
		 * A load still running when the screen goes away (back, rotation) ends here with its
		 * dialog, so that it never dismisses a dialog whose window is gone. A new screen loads
		 * again.
		 */
		@Override
		protected void onDestroy() {
			loadElements.cancel(true);
			// The null check covers a task whose onPreExecute never ran.
			if(loadElements.mProgressDialog!=null)
			loadElements.mProgressDialog.dismiss();
			super.onDestroy();
		}


		
/**
 * Null until some Mapa has run onCreate.
 */
public static GeoPoint getMyLocation(){
	
	return myLocationGeoPoint;
}

@Override
protected boolean isRouteDisplayed() {
	// MapActivity requires this; false because no route is shown.
	return false;
}
		
		
		
}
