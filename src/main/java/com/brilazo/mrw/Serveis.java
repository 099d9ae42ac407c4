/*
 * Fetches a list of services as XML over HTTP on a background task, groups them under category
 * headers and shows them in a list, where tapping a service opens its link in Serveis_web.
 * onCreate records the screen density, logs a page view, wires the back button and starts
 * InitTaskGetServeis. The task's doInBackground calls cargarServicios to fill serveis, then
 * onPostExecute on the UI thread calls crearSeccions to flatten serveis into listServeis and
 * treureLlistat to bind the adapter. An empty or failed result instead shows a dialog that leads
 * back to Principal. listServeis is shared by the adapter and the click handler, which both index
 * it by list position.
 */
package com.brilazo.mrw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brilazo.adaptscreenmrw.FontFitTextView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.brilazo.extraclass.CatServei;
import com.brilazo.extraclass.Servei;
import com.brilazo.parsers.HandlerServiciosParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Serveis extends Activity {
	
	//views
	private ListView lvServeis;
	
	//Buttons
	private Button back;
	
	/**
	 * The activity itself, used as the Context by the task, its dialogs and the adapter.
	 */
	private Context c;
	
	/**
	 * Set by cargarServicios when fetching or parsing throws, so serveis keeps its previous value.
	 */
	boolean errorParse=false;
	/**
	 * Starts empty, so a failed download reaches onPostExecute with size 0 rather than null.
	 */
	List<Servei>serveis=new ArrayList<Servei>();
	/**
	 * Distinct category names in the order they first appear in serveis.
	 */
	List<String>categorias=new ArrayList<String>();
	/**
	 * Flat row model for the list: each header row is followed by the services of its category.
	 */
	List<CatServei> listServeis=new ArrayList<CatServei>();
	
	private BaseAdapter miAdapterServeis;
	
	protected InitTaskGetServeis getServeis;
	
	GoogleAnalyticsTracker tracker;
	
	/**
	 * Exactly one of these flags is set in onCreate, and the adapter picks text sizes from it.
	 */
	private boolean isLdpi=false;
	private boolean isMdpi=false;
	private boolean isHdpi=false;
	private boolean isXhdpi=false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.serveis);
	    c=this;
	    
	    DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Densities not listed here fall to the default and are treated as hdpi.
		switch(metrics.densityDpi) {
		    case DisplayMetrics.DENSITY_LOW:
		    	isLdpi=true;
		        break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		    	isMdpi=true;
		        break;
		    case DisplayMetrics.DENSITY_HIGH:
		    	isHdpi=true;
		        break;
		    case DisplayMetrics.DENSITY_XHIGH:
		    	isXhdpi=true;
		        break;
		    default:
		    	isHdpi=true;
		        break;
		}
	    
	    try{
	    	tracker = GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView("Principal/Servicios");
	    }catch(RuntimeException e){
	    	tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-00000000-0", 10, this);
			tracker.trackPageView("Principal/Servicios");
	    }
	    
	    back=(Button)findViewById(R.id.back);
	    back.setOnClickListener(buttonBack);
	    
	    getServeis=new InitTaskGetServeis();
		// From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor is used
		// to let this task run alongside others; older versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getServeis.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
        }else{
        	getServeis.execute(c);
        }
		
	}
	
	protected class InitTaskGetServeis extends AsyncTask<Context, String, String>{
	    private ProgressDialog ProgresGetServeis;

		@Override
		protected void onPreExecute() {
			 super.onPreExecute();
			 // An indeterminate dialog that stays up until the end of onPostExecute, whichever
			 // branch runs.
			 ProgresGetServeis= ProgressDialog.show(c, c.getString(R.string.esperar), c.getString(R.string.getserveis),true);
		}

		@Override
		protected String doInBackground(Context... params) {
			//cargamos los servicios
			cargarServicios();
			return "completo";
		}
		@Override
		protected void onPostExecute(String unused) {
			// serveis is null only when the parser handler returned null; a caught failure leaves
			// it as the empty list.
			if(serveis!=null){
				if(serveis.size()>0){
					crearSeccions();
					treureLlistat();					
				}else{
					AlertDialog.Builder adb=new AlertDialog.Builder(c);
					// Not cancelable, so the only way out is the button, which returns to
					// Principal.
					adb.setCancelable(false);
					adb.setMessage(c.getString(R.string.errorservicios));
					adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
				    		dialog.dismiss();
				    		onBackPres();
				    	}
					});
					adb.show();	
				}				
			}else{
				AlertDialog.Builder adb=new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.errorservicios));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
			    		dialog.dismiss();
			    		onBackPres();
			    	}
				});
				adb.show();	
				
			}
			// Dismissed after the error dialog is shown, so the error dialog stays on screen
			// alone.
			ProgresGetServeis.dismiss();
		}
	}
	
	/**
	 * Builds rows in category order, for example services with categories A, B, A give categorias
	 * [A, B] and rows [header A, service 1, service 3, header B, service 2]. Each category scans
	 * every service, and the lists are appended to, not cleared.
	 */
	private void crearSeccions(){
		// The first category is added up front; the contains check in the loop then skips it, so
		// no name appears twice.
		if(serveis!=null && serveis.size()>0)categorias.add(serveis.get(0).getCategoria());
		
	    for(Servei servei:serveis){
	    	if(!categorias.contains(servei.getCategoria()))categorias.add(servei.getCategoria());			
	    }
	    
	    for(String cat:categorias){
	    	CatServei cs=new CatServei();
	    	cs.setCategoria(true);
	    	cs.setNomCategoria(cat);
	    	listServeis.add(cs);
	    	for(Servei servei:serveis){
	    		if(cat.compareTo(servei.getCategoria())==0){
	    			CatServei serv=new CatServei();
	    			serv.setCategoria(false);
	    			serv.setServei(servei);
	    			listServeis.add(serv);
	    		}	    		
	    	}	    	
	    }
	}
	
	/**
	 * Runs on the background thread: opens the URL stream, forces UTF-8 and parses the XML with
	 * HandlerServiciosParser as the SAX content handler.
	 */
	private void cargarServicios() {
		errorParse=false;
		HandlerServiciosParser myServicios = null;
		try{
			String temp="http://203.0.113.10/services/servicios.php";
			URL url=new URL(temp);
		    // create a SAXParserFactory, SAXParser and XMLReader
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    myServicios=new HandlerServiciosParser();
		    // tell the XMLReader to use your Handler
		    xr.setContentHandler(myServicios);
		    InputSource is = new InputSource(url.openStream());
		    is.setEncoding("UTF-8");
			xr.parse(is);
		}catch(Exception e){
			errorParse=true;
			Log.v("parse", "Error parse");
		}
		if(!errorParse){
			// Replaced only after a full parse; the handler's list may be null, which
			// onPostExecute handles.
			serveis=myServicios.getServeis();
		}
	}
	
	private void treureLlistat(){
		
	    lvServeis = (ListView)findViewById(R.id.listserveis);
	    // A blank 50-pixel footer leaves space after the last row; it is added before setAdapter,
	    // which older Android versions require.
	    View listFooter =new View(this);
	    AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,50);
	    listFooter.setLayoutParams(layoutParams);
	    lvServeis.addFooterView(listFooter);
	    miAdapterServeis=new miAdapterServeis(c);
	    lvServeis.setAdapter(miAdapterServeis);
	    lvServeis.setTextFilterEnabled(false);
	    lvServeis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// the spacer footer has no entry in the list, and a category header has no page
				if(position>=listServeis.size()||listServeis.get(position).isCategoria())return;
							
				// The tapped service's link is passed as the "url" extra, and this activity
				// finishes, so Serveis_web rebuilds a fresh Serveis when the user goes back.
				Intent intent=new Intent(Serveis.this,Serveis_web.class);
				intent.putExtra("url", listServeis.get(position).getServei().getLink());
				Log.v("Servies", "Servei url= "+listServeis.get(position).getServei().getLink());
				startActivity(intent);
				overridePendingTransition(R.anim.in_animation1, R.anim.out_animation1);
				finish();
			}
		});
	}
	
	/**
	 * Positions map one-to-one to listServeis. Each inflated row holds both a category block and a
	 * service block, and only one is shown.
	 */
	private class miAdapterServeis extends BaseAdapter{
		public class ViewHolder{
			public TextView categorianom;
			public ImageView serimg;
			public FontFitTextView serveinom;
			public RelativeLayout relCat;
			public RelativeLayout relSer;
		}
		
		@Override
		public int getCount() {
			return listServeis.size();
		}
		@Override
		public Object getItem(int position) {
			return listServeis.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		private LayoutInflater mInflater;

		public miAdapterServeis(Context context){
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row reuses the holder stored in its tag, so the view lookups run once per
			// inflated row.
			if(v==null){
				v=mInflater.inflate(R.layout.listview_serveis, null);
				holder= new ViewHolder();
				holder.categorianom=(TextView)v.findViewById(R.id.categoriatext);
				holder.serimg=(ImageView)v.findViewById(R.id.serveiimg);
				holder.serveinom=(FontFitTextView)v.findViewById(R.id.serveitext);
				
				// hdpi and xhdpi use size 35 with a maximum of 30, mdpi uses 20 and ldpi uses 15
				// for both.
				if(isHdpi){
					holder.serveinom.setTextSize(35);
					holder.serveinom.setMaxSize(30);
				}else if(isMdpi){
					holder.serveinom.setTextSize(20);
					holder.serveinom.setMaxSize(20);
				}else if(isLdpi){
					holder.serveinom.setTextSize(15);
					holder.serveinom.setMaxSize(15);
				}else if(isXhdpi){
					holder.serveinom.setTextSize(35);
					holder.serveinom.setMaxSize(30);
				}
				
				holder.relCat=(RelativeLayout)v.findViewById(R.id.categoria);
				holder.relSer=(RelativeLayout)v.findViewById(R.id.servei);
				v.setTag(holder);
			}else{
				holder=(ViewHolder)v.getTag();
			}
			// A recycled row may have shown the other kind of entry, so each branch resets the
			// other block's visibility, text and image.
			if(listServeis.get(position).isCategoria()){
				holder.relSer.setVisibility(View.GONE);
				// Resource 0 clears any service image left from reuse.
				holder.serimg.setImageResource(0);
				if(isHdpi){
					holder.serveinom.setTextSize(35);
					holder.serveinom.setMaxSize(30);
				}else if(isMdpi){
					holder.serveinom.setTextSize(20);
					holder.serveinom.setMaxSize(20);
				}else if(isLdpi){
					holder.serveinom.setTextSize(15);
					holder.serveinom.setMaxSize(15);
				}else if(isXhdpi){
					holder.serveinom.setTextSize(35);
					holder.serveinom.setMaxSize(30);
				}
				holder.serveinom.setText("");
				holder.relCat.setVisibility(View.VISIBLE);
				holder.categorianom.setText(listServeis.get(position).getNomCategoria().trim());
			}else{
				holder.categorianom.setText("");
				holder.relSer.setVisibility(View.VISIBLE);
				holder.relCat.setVisibility(View.GONE);
				if(isHdpi){
					holder.serveinom.setTextSize(35);
					holder.serveinom.setMaxSize(30);
				}else if(isMdpi){
					holder.serveinom.setTextSize(20);
					holder.serveinom.setMaxSize(20);
				}else if(isLdpi){
					holder.serveinom.setTextSize(15);
					holder.serveinom.setMaxSize(15);
				}else if(isXhdpi){
					holder.serveinom.setTextSize(35);
					holder.serveinom.setMaxSize(30);
				}
				Log.v("Servies", "Servei url image= "+listServeis.get(position).getServei().getImagen());
				// Loads the image from the service's image URL into the row, with no placeholder
				// drawable.
				UrlImageViewHelper.setUrlDrawable(holder.serimg, listServeis.get(position).getServei().getImagen(), (Drawable) null);
				holder.serveinom.setText(listServeis.get(position).getServei().getTitulo().trim());
			}				
			return v;
		}
	}
	
	/**
	 * Shared exit for the back key, the back button and the error dialogs: opens Principal with
	 * "inici" set to false and finishes this activity.
	 */
	private void onBackPres(){
		Intent intent=new Intent();
		intent.setClass(Serveis.this, Principal.class);
		intent.putExtra("inici", false);
		startActivity(intent);
		overridePendingTransition(R.anim.in_animation, R.anim.out_animation);
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			onBackPres();
		}
		// The back key is consumed after navigating; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	private View.OnClickListener buttonBack = new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	    	onBackPres();
	    }
	};
}
