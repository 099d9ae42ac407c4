/*
 * An Android screen that lists service points and loads them as XML from a web service, parsing
 * each response on a worker thread with a SAX handler. onCreate reads stored coordinates and
 * starts InitTaskGetPoints, which loads the points near those coordinates, or otherwise the first
 * page of all points sorted by name. Text typed in the search box starts InitTaskBuscarPoints,
 * which filters by text and, when nothing matches, geocodes the text and loads the points near
 * that place. Scrolling near the end fetches the next page of 25, driven by the shared fields
 * qttMis, qttMax, ampliar and addMore. Each loader replaces the static points list and then
 * notifies the adapter on the main thread. A row click fetches that point's detail and opens
 * Detalle_Point, and the map button opens Mapa with every point.
 */
package com.brilazo.mrw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brilazo.extraclass.PointDetall;
import com.brilazo.extraclass.PointLocalization;
import com.brilazo.extraclass.PointsList;
import com.brilazo.parsers.HandlerDetallePointParser;
import com.brilazo.parsers.HandlerLocalizatedPointsParser;
import com.brilazo.parsers.HandlerPointParser;
import com.brilazo.parsers.HandlerPointsLocationParser;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ListadoPoints extends Activity {
	
	/**
	 * The activity itself, used as the Context for dialogs, strings, assets and the keyboard
	 * service.
	 */
	private Context c;
	private Button back;
	private Button buscar;
	private Button mapa;
	private Button favoritos;
	private EditText busqueda;
	private BaseAdapter miAdapter;
	GoogleAnalyticsTracker tracker;
	/**
	 * Task fields are kept so that a running search can be cancelled and replaced, and so that
	 * each load uses a new instance, since an AsyncTask runs only once.
	 */
	protected InitTaskGetPoints getPoints;
	protected InitTaskBuscarPoints buscarPoints;
	protected InitTaskDetalle detallePoint;
	protected InitTaskGetAllPoints getAllPoints;
	private ListView lvpoints;
	private boolean onKeyDown=false;
	/**
	 * Shared with the static adapter, which takes it up each time it is notified. The loaders
	 * replace it in the background and never change it in place: a page load replaces it with the
	 * rows already shown followed by the new page. onCreate starts each screen with an empty list.
	 */
	static volatile List <PointLocalization> points = new ArrayList <PointLocalization>();
	/**
	 * Point detail loaded by cargarDetallePoint and read by InitTaskDetalle.onPostExecute; it
	 * stays null until a detail load succeeds.
	 */
	private PointDetall pDet;
	/**
	 * Total row count that the service reports for the current query, taken only from the response
	 * for offset 0.
	 */
	private int qttMax=0;
	/**
	 * Offset of the next page to request. After a load it moves forward by 25, or is set to qttMax
	 * when no further page exists.
	 */
	private int qttMis=0;
	/**
	 * True when another page exists and none has been requested yet; the scroll listener clears it
	 * when it starts a page load.
	 */
	boolean ampliar=false;
	/**
	 * True while a scroll-triggered page load is pending, so the loaders append the new rows to
	 * the ones already shown and skip the progress dialog.
	 */
	boolean addMore=false;
	/**
	 * Last text searched. When it is empty, scroll loads use InitTaskGetPoints rather than a
	 * filtered search.
	 */
	private String current="";
	boolean finish=true;
	/**
	 * First place found by geocoding the search text, or null.
	 */
	PointLocalization pointGoogle;
	/**
	 * Either coordinate being 0.0 means no stored location.
	 */
	Double latitud=0.0;
	Double longitud=0.0;
	/**
	 * Handler of the last paged, searched or geocoded load, shared so that
	 * InitTaskBuscarPoints.onPostExecute can read its total. It is null while a load is in
	 * progress and left null if creating the parser fails.
	 */
	HandlerPointsLocationParser myListPoints;
	/**
	 * Set once a search has finished; after that, InitTaskGetAllPoints reuses the search results
	 * for the map unless they are empty.
	 */
	private boolean search=false;
	/**
	 * Loaded only on extra-high-density screens, and the adapter applies them only then.
	 */
	static Typeface tipoItalic;
	static Typeface tipoItalicBold;
	/**
	 * Static and only ever set to true, so once one screen detects extra-high density it stays
	 * true for the process.
	 */
	private static boolean isXhdpi=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listadopoints);
		c=this;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Only the extra-high density bucket changes anything here; every other density keeps the
		// default typeface.
		switch(metrics.densityDpi) {
    	case DisplayMetrics.DENSITY_XHIGH:
    		isXhdpi=true;
    		break;
		}
		
		if(isXhdpi==true) {

			tipoItalic = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Italic.ttf");
	 		tipoItalicBold = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-BoldItalic.ttf");
		}
		
		// If tracking the page view throws, a new tracker session is started and the page view is
		// tracked again.
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView("Principal/ListadoPoints");
		}
		catch(RuntimeException e) {
			tracker = GoogleAnalyticsTracker.getInstance();
		    tracker.startNewSession("UA-00000000-0", 10, this);
			tracker.trackPageView("Principal/ListadoPoints");
		}
	    SharedPreferences prefs = getSharedPreferences("MisPreferenciasMrw", Context.MODE_PRIVATE);
	    // Coordinates are stored as strings. The default "0" gives 0.0, which InitTaskGetPoints takes
	    // to mean no known location. A non-numeric stored value makes parseDouble throw here.
	    latitud=Double.parseDouble(prefs.getString("Latitud", "0"));
		longitud=Double.parseDouble(prefs.getString("Longitud", "0"));
		Log.v("Ampliar","latitud="+latitud);
		Log.v("Ampliar","longitud="+longitud);
		points= new ArrayList <PointLocalization>();
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(buttonBack);
		buscar = (Button)findViewById(R.id.buscar);
		buscar.setOnClickListener(buttonBuscar);
		mapa = (Button)findViewById(R.id.buttonmapa);
		mapa.setOnClickListener(buttonMapa);
		favoritos = (Button)findViewById(R.id.favoritos);
		favoritos.setOnClickListener(buttonFavoritos);
		busqueda = (EditText) findViewById(R.id.buscarTextSuc);
		//encarregat de buscar mentre escrius
		busqueda.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every keystroke, but a new search starts only when the text differs
				// from the last one searched. qttMis is reset so results start at the first page,
				// and ampliar so the rows of the last text load no page of the new one.
				// finish is false while a search task is running.
				if (!s.toString().equals(current)) {
					qttMis=0;
					ampliar=false;
					Log.v("Localiz", "buscar mes");
					current=s.toString();
					Log.v("Localiz", "Paraula a buscar="+s.toString());
					// Both branches start a new task with the current text. A running task is
					// cancelled first, so its onPostExecute does not run and cannot overwrite the
					// paging state.
					if(finish==false) {
						buscarPoints.cancel(true);
						buscarPoints=new InitTaskBuscarPoints();
						buscarPoints.execute(current);
					}
					else {
						buscarPoints=new InitTaskBuscarPoints();
						buscarPoints.execute(current);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
		});
		// The first load runs with addMore false, so it shows the progress dialog and then builds
		// the list in treureLlista.
		getPoints = new InitTaskGetPoints();
		getPoints.execute(this);
	}
	
	/**
	 * Loads one page of up to 25 points sorted by name, starting at qttMis, and asks for the total
	 * with inlinecount. Any failure is swallowed, leaving points and the paging fields as they
	 * were. Worked example with a total of 60: the first page moves qttMis from 0 to 25 and sets
	 * ampliar; the second moves it to 50 and sets ampliar; the third finds 60 > 75 false, so
	 * qttMis becomes 60 and ampliar stays false.
	 */
	private void cargarPoints() {
		Log.v("qttMis", "cargarPoints function");
		Log.v("qttMis", "qttMis="+qttMis);
		boolean errorParse=false;
		myListPoints=null;
		try {
			String temp="http://geopoints.example/GeoPointsService.svc/Points?$orderby=NombrePoint&$skip="+qttMis+"&$top=25&$select=CodigoPoint,Tipo,NombrePoint,DireccionGoogle,Latitud,Longitud&$inlinecount=allpages";
            URL url=new URL(temp);
            SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();//generamos objeto reader
             //leemos y parseamos, obteniendo datos.
                //indicamos donde se aplicara el handler al parsear
				myListPoints=new HandlerPointsLocationParser();
                xr.setContentHandler(myListPoints);
                xr.parse(new InputSource(url.openStream()));
		}
		catch (Exception e) {
			errorParse=true;
		} 
		if(!errorParse) {
			Log.v("qttMis", "!errorParse");
			// For a page load the existing rows are inserted in front of the new page, so the new
			// list reads old rows then new ones and is published in a single assignment.
			if(addMore) {
				List <PointLocalization> listTemp = myListPoints.getPoints();
				Log.v("qttMis", "addMore afegim de nous= "+ myListPoints.getPoints().size());
				listTemp.addAll(0, points);
				points=listTemp;
			}
			else {
				points=myListPoints.getPoints();
			}
			if(qttMis==0) {
				qttMax=myListPoints.getCount();
	        }
	        if((qttMax>25)&&(qttMax>qttMis+25))
	        {
	        	qttMis=qttMis+25;
	        	ampliar=true;
	        }
	        else
	        {
	        	qttMis=qttMax;
	        }
		}
		else {
			Log.v("Ampliar","errorParse");
		}
		
	}
	
	/**
	 * Loads the points near the stored coordinates, each sent with an "f" suffix. On success this
	 * replaces points, but it leaves qttMis and ampliar untouched, so a non-empty nearby list
	 * never triggers paging.
	 */
	private void cargarLocalizatedPoints() {
		Log.v("Localizaded","cargarLocalizatedPoints");
		boolean errorParse=false;
		HandlerLocalizatedPointsParser myListPoints=null;
		try {
			
			String temp="http://geopoints.example/GeoPointsService.svc/LocalizacionesCercaDe?longitud="+longitud+"f"+"&latitud="+latitud+"f";
            URL url=new URL(temp);
            SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();//generamos objeto reader
				//leemos y parseamos, obteniendo datos.
                //indicamos donde se aplicara el handler al parsear
				myListPoints=new HandlerLocalizatedPointsParser();
                xr.setContentHandler(myListPoints);
                xr.parse(new InputSource(url.openStream()));
		}
		catch (Exception e) {
			errorParse=true;
		} 
		if(!errorParse) {
			points=myListPoints.getPoints();
			Log.v("Localizaded", "points= "+myListPoints.getPoints().size());
		}
		else {
			Log.v("Localizaded","errorParse");
		}
	}
	
	/**
	 * Same query as cargarPoints but without skip and top, so the whole list comes back at once
	 * for the map. The paging fields are not touched, and on failure points keeps its previous
	 * rows.
	 */
	private void cargarAllPoints() {
		boolean errorParse=false;
		myListPoints=null;
		try {
			
			String temp="http://geopoints.example/GeoPointsService.svc/Points?$orderby=NombrePoint&$select=CodigoPoint,Tipo,NombrePoint,DireccionGoogle,Latitud,Longitud&$inlinecount=allpages";
            URL url=new URL(temp);
            SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();//generamos objeto reader
             //leemos y parseamos, obteniendo datos.
                //indicamos donde se aplicara el handler al parsear
				myListPoints=new HandlerPointsLocationParser();
                xr.setContentHandler(myListPoints);
                xr.parse(new InputSource(url.openStream()));
		}
		catch (Exception e) {
			errorParse=true;
		} 
		if(!errorParse) {
			points=myListPoints.getPoints();
		}
	}
	
	/**
	 * Needs pointGoogle to be non-null, which both callers check. Resetting qttMis to 0 makes
	 * InitTaskBuscarPoints take the total from this response, and clearing addMore makes the
	 * nearby rows replace the list instead of being appended.
	 */
	private void buscarPointsFromGoogle() {
		Log.v("Localiz", "buscarPointsFromGoogle");
		boolean errorParse=false;
		myListPoints=null;
		qttMis=0;
		addMore=false;
		Log.v("Localiz", "longitud= "+pointGoogle.getLongitud());
		Log.v("Localiz", "latitud= "+pointGoogle.getLatitud());
		
		try {
			String temp="http://geopoints.example/GeoPointsService.svc/LocalizacionesCercaDe?longitud="+pointGoogle.getLongitud()+"f"+"&latitud="+pointGoogle.getLatitud()+"f";
			// Any space in the built URL is percent-encoded before the URL is opened.
			if(temp.contains(" ")) {
				temp=temp.replaceAll(" ", "%20");
			}
            URL url=new URL(temp);
            SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();//generamos objeto reader
			myListPoints=new HandlerPointsLocationParser();
             //leemos y parseamos, obteniendo datos.
                //indicamos donde se aplicara el handler al parsear
                xr.setContentHandler(myListPoints);
                xr.parse(new InputSource(url.openStream()));
		}
		catch (Exception e) {
			Log.v("Localiz","errorParse exception e= "+e.getMessage());
			errorParse=true;
		} 
		if(!errorParse) {
			Log.v("Localiz","!errorParse");
			Log.v("Localiz","points size="+myListPoints.getPoints().size());
			points=myListPoints.getPoints();
		}
	}

	
	/**
	 * Geocodes the typed text, restricted to Spain. Only the first result is kept in pointGoogle.
	 * If the request or parse fails, or finds no place, pointGoogle is null.
	 */
	private void buscarLocalitzacioAGoogle(String address) {
		Log.v("Localiz", "buscarLocalitzacioAGoogle");
		boolean errorParse=false;
		HandlerPointParser myPoints=null;
		pointGoogle=null;
		try {
			
			// URLEncoder encodes a space as "+", which is turned into %20, and ",Spain" is added
			// after the encoded text. For example, "Gran Via" becomes "Gran%20Via,Spain".
			String temp="http://maps.googleapis.com/maps/api/geocode/xml?address="+URLEncoder.encode(address, "UTF-8").replace("+", "%20")+",Spain&region=es&sensor=false";
			URL url=new URL(temp);
			URLConnection con=url.openConnection();
			// Only the read timeout is set, at 10 seconds; any exception is logged and leaves
			// pointGoogle null.
			con.setReadTimeout(10000);
            SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();//generamos objeto reader
             //leemos y parseamos, obteniendo datos.
                //indicamos donde se aplicara el handler al parsear
				myPoints=new HandlerPointParser();
                xr.setContentHandler(myPoints);
                xr.parse(new InputSource(con.getInputStream()));
		}
		catch (ConnectTimeoutException e) {
			Log.v("Localiz", "ConnectTimeoutException e="+e.getMessage());
			errorParse=true;
		} 
		catch (IOException e) {
			Log.v("Localiz", "IOException e="+e.getMessage());
			errorParse=true;
		}
		catch (Exception e) {
			Log.v("Localiz", "Exception e="+e.getMessage());
			errorParse=true;
		}
		// The empty check keeps a successful response that has no results from reaching get(0).
		if(!errorParse && myPoints.getPoints().size()>0) {
			Log.v("Localiz","!errorParse");
			pointGoogle=myPoints.getPoints().get(0);
		}
	}
	
	/**
	 * Text search over DP, IdPoblacion and NombrePoint. Blank text gives the unfiltered list.
	 * Loads the 25 matches from offset qttMis: a new search has reset it to 0, a scroll load
	 * asks for the next page. myListPoints is kept in a field so InitTaskBuscarPoints can read its
	 * total afterwards.
	 */
	private void funcioBusqueda(String bus) {
		// Clearing ampliar stops the scroll listener from starting another load while this one
		// runs; onPostExecute sets it again if more pages exist.
		ampliar=false;
		boolean errorParse=false;
		myListPoints=null;
		try {
			String temp;
			// TextUtils.isEmpty is true for null and for "".
			if(TextUtils.isEmpty(bus)) {
				temp="http://geopoints.example/GeoPointsService.svc/Points?$orderby=NombrePoint&$skip="+qttMis+"&$top=25&$select=CodigoPoint,Tipo,NombrePoint,DireccionGoogle,Latitud,Longitud&$inlinecount=allpages";
			}
			else {
				// las comillas simples se duplican para no romper el literal del filtro OData, y el
				// texto va codificado para la URL
				String filtro=URLEncoder.encode(bus.replace("'", "''"), "UTF-8").replace("+", "%20");
				temp="http://geopoints.example/GeoPointsService.svc/Points?$orderby=NombrePoint&$skip="+qttMis+"&$top=25&$select=CodigoPoint,Tipo,NombrePoint,DireccionGoogle,Latitud,Longitud&$filter=(indexof(DP,'"+filtro+"') ge 0) or (indexof(IdPoblacion,'"+filtro+"') ge 0) or (indexof(NombrePoint,'"+filtro+"') ge 0)&$inlinecount=allpages";
			}
			// The search text is already encoded, so the only spaces left are those of the filter
			// expression itself. For example, "ge 0" becomes "ge%200".
			if(temp.contains(" ")) {
				temp=temp.replaceAll(" ", "%20");
			}
            URL url=new URL(temp);
            SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();//generamos objeto reader
            //leemos y parseamos, obteniendo datos.
			myListPoints=new HandlerPointsLocationParser();
            //indicamos donde se aplicara el handler al parsear
               xr.setContentHandler(myListPoints);
               xr.parse(new InputSource(url.openStream()));
		}
		catch (Exception e) {
			Log.v("Localiz","errorParse exception e= "+e.getMessage());
			errorParse=true;
		} 
		// addMore is cleared here only after a successful load.
		if(!errorParse) {
			Log.v("Localiz","!errorParse");
			if(addMore) {
				List <PointLocalization> listTemp = myListPoints.getPoints();
				listTemp.addAll(0, points);
				points=listTemp;
			}
			else {
				Log.v("Localiz","points size="+myListPoints.getPoints().size());
				points=myListPoints.getPoints();
			}
			addMore=false;
		}
	}
	
	/**
	 * Runs the first load and the scroll page loads when no search text is set. The dialog is tied
	 * to addMore being false, and onPostExecute checks the same flag before dismissing it.
	 */
	protected class InitTaskGetPoints extends AsyncTask<Context,String,String>
		{
	    	private ProgressDialog ProgresGetPoints;
	    	@Override
			protected void onPreExecute() 
			{
			    super.onPreExecute();  
			    Log.v("Ampliar","InitTaskGetPoints onPreExecute");
			    if(addMore==false) {
			    	ProgresGetPoints = ProgressDialog.show(ListadoPoints.this,c.getString(R.string.esperar), c.getString(R.string.getpoints), true);
			    }
			  }
			@Override
			protected String doInBackground(Context... params) 
			{
				Log.v("Ampliar","InitTaskGetPoints doInBackground");
				// Either coordinate being exactly 0.0 chooses the name-sorted pages instead of the
				// nearby query.
				if((latitud==0.0)||(longitud==0.0)) {
					cargarPoints();
				}
				else {
					Log.v("Ampliar","cargarLocalizatedPoints");
					cargarLocalizatedPoints();
				}
				// Falls back to the paged list when the nearby query found nothing or failed and
				// left the empty list from onCreate. During a page load points already holds rows,
				// so this call is skipped.
				if((points!=null)&&(points.size()==0)) {
					Log.v("Ampliar","cargarPoints normal");
					cargarPoints();
				}
		        return "completo";
			}
			@Override
			protected void onPostExecute(String result) 
			{
				// A page load only refreshes the existing adapter and clears addMore, while the
				// first load builds the ListView.
				if(addMore==false) {
					ProgresGetPoints.dismiss();
				}
				if(addMore) {
					miAdapter.notifyDataSetChanged();
					addMore=false;
				}
				else {
					treureLlista();
				}
			}
		}
	 
	/**
	 * Text search with a geocoding fallback. The paging rule is applied in onPostExecute on the
	 * main thread, unlike cargarPoints, which applies it on the worker thread.
	 */
	protected class InitTaskBuscarPoints extends AsyncTask<String,String,String>
	{
    	@Override
		protected void onPreExecute() 
		{
		    super.onPreExecute(); 
		    finish=false;
		    Log.v("Localiz", "buscar mes onPreExecute");
		  }
		@Override
		protected String doInBackground(String... params) 
		{
	        Log.v("Localiz", "doInBackground");
			funcioBusqueda(params[0]);
	        // A null or empty result both lead to geocoding the same text. If no place is found,
	        // points stays as funcioBusqueda left it.
	        if(points==null) {
	        	buscarLocalitzacioAGoogle(params[0]);
	        	if(pointGoogle!=null) {
	        		buscarPointsFromGoogle();
	        	}
	        }
	        else if(points.size()==0) {
	        	buscarLocalitzacioAGoogle(params[0]);
	        	if(pointGoogle!=null) {
	        		buscarPointsFromGoogle();
	        	}
	        }
	        return "completo";
		}
		
		@Override
		protected void onPostExecute(String result) {
			search=true;
			// The total is read only for the first page of a query. After a geocoding fallback,
			// qttMis was reset to 0 and myListPoints holds the nearby response, so the total comes
			// from that response.
			if(qttMis==0) {
				qttMax=myListPoints.getCount();
	        }
	        if((qttMax>25)&&(qttMax>qttMis+25))
	        {
	        	qttMis=qttMis+25;
	        	ampliar=true;
	        	Log.v("Footer","Afegim footerView");
	        }
	        else
	        {
	        	qttMis=qttMax;
	    		Log.v("Footer","Eliminem footerView");
	        }
			// The adapter takes up the list that the search published.
			miAdapter.notifyDataSetChanged();
			finish=true;
		}
	}
	
	/**
	 * Builds the list once the first load finishes. cargarPoints has already applied the paging
	 * step to the offset.
	 */
	private void treureLlista() 
	{
		lvpoints=(ListView) findViewById(R.id.ListPoints);
		// An empty footer 70 pixels high adds blank space after the last row. It also counts in
		// totalItemCount, which the scroll listener compares against.
		View listFooter = new View(this);
	    listFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70));
	    // On older platform versions footers must be added before setAdapter, so this order is
	    // required.
	    lvpoints.addFooterView(listFooter);
	    miAdapter=new miAdapter(c);
        Log.v("Ampliar","Ampliar= "+ampliar);
		lvpoints.setAdapter(miAdapter);
		lvpoints.setTextFilterEnabled(false);
		lvpoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          @Override
	          @SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view,
	            int position, long id) {
				// The click position is used directly as the index into the rows shown.
				PointLocalization p=(PointLocalization) miAdapter.getItem(position);
				detallePoint = new InitTaskDetalle();
				// From Honeycomb on, execute() runs tasks one after another, so the thread pool
				// lets the detail load start without waiting behind a running search.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					detallePoint.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p.getId());
				}
				else {
					detallePoint.execute(p.getId());
		      	}	      
	        }
		});
		 lvpoints.setOnScrollListener(new AbsListView.OnScrollListener() {
	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
	
			@Override
			@SuppressLint("NewApi")
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;
				Log.v("Ampliar","Ampliar lastInScreen= "+lastInScreen);
				Log.v("Ampliar","Ampliar firstVisibleItem= "+firstVisibleItem);
				Log.v("Ampliar","Ampliar visibleItemCount= "+visibleItemCount);
				Log.v("Ampliar","Ampliar totalItemCount= "+totalItemCount);
	            // Fires only when the last visible position equals the total minus 5. For example,
	            // 25 rows plus the footer give 26, so it fires at 21. Clearing ampliar at once
	            // keeps repeated onScroll calls at that position from starting a second load.
	            if((lastInScreen==(totalItemCount-5))&&(ampliar))
	            {
	            	Log.v("Ampliar","(lastInScreen == totalItemCount) && (ampliar)");
	                ampliar=false;
	                addMore=true;
	                // The loader follows the active query: with no text the next page of the
	                // unfiltered list, otherwise the next page of the same text search.
	                if(TextUtils.isEmpty(current)) {
	                	Log.v("Ampliar","cargarPoints");
	                	getPoints = new InitTaskGetPoints();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							getPoints.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
						}
						else {
			            		getPoints.execute(c);
			            }	
	                }
	                else {
	                	Log.v("Ampliar","buscarPoints amb text");
	                	if(finish==false) {
							buscarPoints.cancel(true);
							buscarPoints=new InitTaskBuscarPoints();
							buscarPoints.execute(current);
						}
						else {
							buscarPoints=new InitTaskBuscarPoints();
							buscarPoints.execute(current);
						}
	                }
	                // This only redraws the current rows; the new page appears when the started
	                // task notifies the adapter again.
	                miAdapter.notifyDataSetChanged();
	            }
					
			}
	     });
	}
	
	/**
	 * Shows a dialog while loading one point's detail. The detail screen opens, and this activity
	 * finishes, only when pDet is non-null.
	 */
	protected class InitTaskDetalle extends AsyncTask<String,String,String>
	{
	ProgressDialog ProgresGetDetalle;
		@Override
		protected void onPreExecute() 
		{
		    ProgresGetDetalle = ProgressDialog.show(ListadoPoints.this,c.getString(R.string.esperar), c.getString(R.string.getdetalle), true);
		    super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			cargarDetallePoint(params[0]);
	        return "completo";
		}
		@Override
		protected void onPostExecute(String result) 
		{
			ProgresGetDetalle.dismiss();
			if (pDet!=null)
			{
				Log.v("pDet","pDet not null");
				Intent intent = new Intent();
				intent.setClass(ListadoPoints.this, Detalle_Point.class);
				intent.putExtra("point", pDet);
				startActivity(intent);
				finish();
			}
		}
	}
	
	private void cargarDetallePoint(String codigo) {
		boolean errorParse=false;
		HandlerDetallePointParser detallePoint=null;
		try {
			// The code is wrapped in single quotes as a string key, so "123" becomes
			// Points('123').
			codigo="'"+codigo+"'";
			Log.v("pDet", "Codigo="+codigo);
			String temp="http://geopoints.example/GeoPointsService.svc/Points("+codigo+")";
			Log.v("pDet", "url="+temp);
			URL url=new URL(temp);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();//generamos objeto reader
			//leemos y parseamos, obteniendo datos.
			//indicamos donde se aplicara el handler al parsear
			detallePoint=new HandlerDetallePointParser();
			xr.setContentHandler(detallePoint);
			xr.parse(new InputSource(url.openStream()));
		} 
		catch (Exception e){
			errorParse=true;
		}
		// On failure pDet is left as it was.
		if(!errorParse){
				pDet=detallePoint.getPoint();
		}
	}
	
	/**
	 * Loads the data for the map button and opens Mapa with it, finishing this screen.
	 */
	protected class InitTaskGetAllPoints extends AsyncTask<Context,String,String>
	{
    	
    	private ProgressDialog ProgresGetPoints;
    	
    	@Override
		protected void onPreExecute() 
		{
		    super.onPreExecute();
		    ProgresGetPoints = ProgressDialog.show(ListadoPoints.this,c.getString(R.string.esperar), c.getString(R.string.getpoints), true);
		    
		}

		@Override
		protected String doInBackground(Context... params) 
		{
			// With no finished search the full list is always loaded; after a search the search
			// results are kept unless they are empty.
			if(search==false) {
				cargarAllPoints();
			}
			else {
				if(points.size()==0) {
					cargarAllPoints();
				}
			}
	        return "completo";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			ProgresGetPoints.dismiss();
			// Nothing opens when no points are available. PointsList carries the list as the
			// intent extra.
			if(points.size()>0) {
			PointsList p = new PointsList();
			p.setListPoints(points);
			Intent intent = new Intent();
			intent.setClass(ListadoPoints.this, Mapa.class);
			intent.putExtra("points", p);
			startActivity(intent);
			overridePendingTransition(R.anim.in_animation1, R.anim.out_animation1);
			finish();
			}
		}
	}
	
	/**
	 * Static, so it holds no reference to the activity. It shows the list that the static points
	 * field held at the last notifyDataSetChanged, which is why replacing that list and calling
	 * notifyDataSetChanged is enough, and why the rows change only on the main thread.
	 */
	private static class miAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    /**
	     * Starts with the list that points held when treureLlista created the adapter, which is
	     * the result of the first load.
	     */
	    private List <PointLocalization> shown = points;

	    @Override
	    public void notifyDataSetChanged() {
	    	shown = points;
	    	super.notifyDataSetChanged();
	    }
	
	    public miAdapter(Context context) {
	    	mInflater = LayoutInflater.from(context);
	    }
	
	    @Override
	    public int getCount() {
	    	return shown.size();
	    }
	
	    @Override
	    public Object getItem(int position) {
	    	return shown.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	    	// Row ids are just positions, so they change whenever the list is replaced.
	    	return position;
	    }
	
	    /**
	     * Caches the three child views in the row's tag so that recycled rows skip findViewById.
	     */
	    public static class ViewHolder {
	    	public TextView nom;
	        public TextView direccio;
	        public ImageView img;   
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	if (convertView== null) {
	    		convertView = mInflater.inflate(R.layout.listview_points, null);
	    		holder = new ViewHolder();
	    		holder.nom = (TextView) convertView.findViewById(R.id.nompoint);
	    		holder.direccio = (TextView) convertView.findViewById(R.id.detallepoint);
	    		holder.img = (ImageView) convertView.findViewById(R.id.imgpoint);
	    		convertView.setTag(holder);
	    	} 
	    	else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}
	    	if(isXhdpi==true) {
	    		holder.nom.setTypeface(tipoItalicBold);
	    		holder.direccio.setTypeface(tipoItalic);
	    	}
	    	// The CP, when present, follows the name after " - ".
	    	if(shown.get(position).getCP()!=null) {
	    		holder.nom.setText(shown.get(position).getNombre()+" - "+shown.get(position).getCP());
	    	}
	    	else {
	    		holder.nom.setText(shown.get(position).getNombre());
	    	}
	    	if(shown.get(position).getDirGoogle()!=null)
	        holder.direccio.setText(shown.get(position).getDirGoogle());
	    	else
	    	holder.direccio.setText("");
	    	Log.v("Tipo", "TipoView= "+shown.get(position).getTipo());
	    	// Types 1, 2 and 3 each pick their own icon; for any other type no image is set here.
	    	if(shown.get(position).getTipo()==1) {
		    	holder.img.setImageResource(R.drawable.point_cercano1);
	    	}
	    	else if(shown.get(position).getTipo()==2) {
		    	holder.img.setImageResource(R.drawable.point_cercano2);
	    	}
	    	else if(shown.get(position).getTipo()==3) {
		    	holder.img.setImageResource(R.drawable.point_cercano3);
	    	}
	    	return convertView;
	    }
	}
	
	/**
	 * Hides the keyboard, then applies the same rule as the text watcher. Because the watcher has
	 * usually already searched the typed text, this starts a search only when the text differs
	 * from current.
	 */
	private View.OnClickListener buttonBuscar = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(busqueda.getWindowToken(), 0);
			Log.v("Localiz","Current="+current);
			if (!busqueda.getText().toString().equals(current)) {
				qttMis=0;
				ampliar=false;
				Log.v("Localiz", "buscar mes");
				current=busqueda.getText().toString();
				Log.v("Localiz", "Paraula a buscar="+busqueda.getText().toString());
				if(finish==false) {
					buscarPoints.cancel(true);
					buscarPoints=new InitTaskBuscarPoints();
					buscarPoints.execute(current);
				}
				else {
					buscarPoints=new InitTaskBuscarPoints();
					buscarPoints.execute(current);
				}
			}
		}
	};
	
	/**
	 * Runs on the thread pool from Honeycomb on, so it does not wait behind a running search.
	 */
	private View.OnClickListener buttonMapa = new View.OnClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			getAllPoints = new InitTaskGetAllPoints();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getAllPoints.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
			}
			else {
				getAllPoints.execute(c);
      	}
		}
	};
	
	/**
	 * Opens the favourites screen and finishes this one.
	 */
	private View.OnClickListener buttonFavoritos = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent (ListadoPoints.this, Favoritos.class);
	        startActivity(intent);
	        overridePendingTransition(R.anim.in_animation1, R.anim.out_animation1);
	        finish();
		}
	};
	
	private View.OnClickListener buttonBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPres();
		}
	};
	
	/**
	 * Goes back to Principal with "inici" set to false and finishes this screen, so it is not left
	 * on the back stack.
	 */
	private void onBackPres() {
		Intent intent=new Intent();
    	intent.setClass(this,Principal.class);
        intent.putExtra("inici",false);
        startActivity(intent);
        overridePendingTransition(R.anim.in_animation, R.anim.out_animation);
        finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// onKeyDown is never set true in this class, so Back always goes to Principal. Other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !onKeyDown)	{ 
			onBackPres();
		}
		// Returning true for Back consumes the key, so the default back handling does not also
		// finish the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
