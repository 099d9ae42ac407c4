/*
 * Lists the points saved as favourites in Database and lets the user call a point, delete it or
 * open its detail screen; a separate button calls customer service. onCreate loads the list once
 * from getPointsFavorits. The adapter and every row listener read the shared points field by
 * position, so a deletion must update the database, the list and the adapter together. Each call
 * first checks through ComprovarXarxa that the device has telephony. Back restarts ListadoPoints
 * and finishes this screen.
 */
package com.brilazo.mrw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brilazo.extraclass.ComprovarXarxa;
import com.brilazo.extraclass.PointDetall;

import java.util.ArrayList;
import java.util.List;

public class Favoritos extends Activity{
	
	private ComprovarXarxa xarxa;
	/**
	 * Shared between onCreate, the adapter and the row listeners. It starts empty in the
	 * constructor and is replaced by the database result in onCreate.
	 */
	private List<PointDetall> points;
	private Button back;
	private Button atencionCliente;
	/**
	 * Read only by onKeyDown: Back navigates only while this is false. The constructor sets it to
	 * false.
	 */
	private boolean onKeyDown;
	private Context c;
	private BaseAdapter miAdapter;
	private Database d;
	ListView lvpoints;
	GoogleAnalyticsTracker tracker;
	
	
	
	public Favoritos() {
		onKeyDown=false;
		points = new ArrayList<PointDetall>();
	}
	
	  //***************click button back *****************
  	private View.OnClickListener buttonBack = new View.OnClickListener() {
		
		public void onClick(View v) {
			backPressed();
		}
	};
	
	 //***************click button atencion al cliente ******************************
	private View.OnClickListener buttonAtencion = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Devices without telephony get the NoPhone notice instead of the call dialog.
			if (comprovarTelefon()) {
											
				final AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.llamar));
				

				adb.setPositiveButton(c.getString(R.string.llamarcliente),new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							
													
								try{
									// Once the user confirms, ACTION_CALL dials the fixed
									// customer-service number straight away; a missing call
									// handler is ignored.
									Intent callIntent = new Intent(Intent.ACTION_CALL); 
									callIntent.setData(Uri.parse("tel:555000000")); 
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
			else {
				
				final AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.NoPhone));
				
				adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
						
					});
				
					
					
					adb.show();
			}
									
		
		}
	};
	
	@Override 
    public void onCreate(Bundle savedInstanceState){
    
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.favoritos);
    	
    	c=this;
    	
    //******************************************
  	//*** GOOGLE ANALYTICS class Application *****
  	//******************************************	 				
  	try {
		// Same pattern as the detail screen: the tracker falls back to starting a session when the
		// first page view throws.
		tracker = GoogleAnalyticsTracker.getInstance();
		
	    
	    tracker.trackPageView("Principal/ListadoPoints/Favoritos");
	} 
	catch(RuntimeException e) {
		tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", 10, this);

		tracker.trackPageView("Principal/ListadoPoints/Favoritos");
		
	} 				
 
    	
    	// Kept in a field because the delete listener in each row uses it long after onCreate
    	// returns.
    	d= new Database(c);
    	
    	xarxa= new ComprovarXarxa();
    	
    	back =(Button)findViewById(R.id.back);
     	   
  	    back.setOnClickListener(buttonBack);
  	    
  	    atencionCliente =(Button)findViewById(R.id.atencion);
  	   
  	    atencionCliente.setOnClickListener(buttonAtencion);
  	    
  	  // The ListView gets an adapter only when the result is non-null and not empty. With no
  	  // favourites it has no adapter and shows nothing.
  	  points = d.getPointsFavorits();
    	
    	if ((points!=null)&&(points.size()>0)) {
    			    		
    		treureLlistat();
    		
    	}
    	   	
    	
    }
    
    //******************************************************
    //************* TREURE EL LLISTAT PER LISTVIEW ********
    //******************************************************
    
    private void treureLlistat(){
    	
    	   lvpoints = (ListView)findViewById(R.id.listfavoritos);

        	// The adapter reads the points field directly, so removing an item from that list and
        	// calling notifyDataSetChanged is enough to refresh the rows.
        	miAdapter = new miAdapter(c);
        	lvpoints.setAdapter(miAdapter);
        	lvpoints.setTextFilterEnabled(false);

        	lvpoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View view, int position,
        				long id) {
        			
        			Intent intent = new Intent();
          	        // "point" is the key Detalle_Point reads its PointDetall from.
          	        intent.setClass(Favoritos.this, Detalle_Point.class);
          	        // Finishing here means Back from the detail screen goes through ListadoPoints.
          	        intent.putExtra("point",points.get(position));
          	        startActivity(intent);
          	        
          	        finish();			
        		}
  			
        	});

    }
    
    //************************************************
    //************** PER LOCALIZAR L'ADAPTER ********
    //***********************************************
    
    private class miAdapter extends BaseAdapter{
		 private LayoutInflater mInflater;
		 
		 public miAdapter(Context context){
		    mInflater = LayoutInflater.from(context);
		 }
		 
		 public int getCount() {
		    // The row count follows the current size of points, which shrinks after each
		    // successful delete.
		    return points.size();
		 }
		 
		 public Object getItem(int position) {
		    return points.get(position);
		 }
		 
		 public long getItemId(int position) {
		    // Uses the position as the row id.
		    return position;
		 }
		 
		 /**
		  * Recycles convertView and keeps a ViewHolder in its tag, so findViewById runs only when
		  * a row is first inflated.
		  */
		 public View getView(final int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;
		    
		    if (convertView == null) {
		    	convertView = mInflater.inflate(R.layout.listview_pointsfav, null);
		       holder = new ViewHolder();
		       
		       holder.nom= (TextView) convertView.findViewById(R.id.nompoint);
		       holder.detalle=(TextView) convertView.findViewById(R.id.detallepoint);		     		      
		       holder.img=(ImageView) convertView.findViewById(R.id.imgpoint);
		       holder.telefono=(ImageView) convertView.findViewById(R.id.imgcall);
		       holder.paperera=(ImageView) convertView.findViewById(R.id.imgpaperera);   
			       
		       convertView.setTag(holder);
		    } else {
		       holder = (ViewHolder) convertView.getTag();
		    }	    
		    
		    // When a postcode is present it is added after the name, e.g. "Oficina Centro -
		    // 08001".
		    if(points.get(position).getCP()!=null) { 
		    	holder.nom.setText(points.get(position).getNombre()+" - "+ points.get(position).getCP());		       
		    }
		    else{
		    	holder.nom.setText(points.get(position).getNombre());			       
		    }

		   
		    // The else branch clears the address explicitly so that a reused row does not keep the
		    // previous row's text.
		    if ((points.get(position).getDirGoogle()!=null)&&(!TextUtils.isEmpty(points.get(position).getDirGoogle()))) {
		    	holder.detalle.setText(points.get(position).getDirGoogle());
		       
		    }
		    else {
		    	holder.detalle.setText("");
		    }
		       
		     // Types 1 to 3 set the icon; any other type sets no image here.
		     if (points.get(position).getTipo()==1) {
		    	 holder.img.setImageResource(R.drawable.point1);
		     }	
		     else if (points.get(position).getTipo()==2) {
		    	 holder.img.setImageResource(R.drawable.point2);
		     }
		     else if (points.get(position).getTipo()==3) {
		    	 holder.img.setImageResource(R.drawable.point3);
		     }
		     
		     // The listeners are set again on every getView call, so the buttons of a reused row
		     // act on the current position.
		     holder.telefono.setOnClickListener(new View.OnClickListener() {

		    	    public void onClick(View arg0) {
		    
		    	    	
		    	    	if (comprovarTelefon()) {
		    	    									
		    				final AlertDialog.Builder adb = new AlertDialog.Builder(c);
		    				adb.setCancelable(false);
		    				adb.setMessage(c.getString(R.string.llamarpunto));
		    				

		    				adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
		    						public void onClick(DialogInterface dialog,
		    								int whichButton) {
		    							dialog.dismiss();
		    																							
		    							try{

		    								Intent callIntent = new Intent(Intent.ACTION_CALL); 
		    								// Dials the phone number of the point in this row,
		    								// taken from the list at the position captured when
		    								// the row was bound.
		    								callIntent.setData(Uri.parse("tel:"+points.get(position).getTelefono())); 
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
		    		else {
		    			
		    			final AlertDialog.Builder adb = new AlertDialog.Builder(c);
		    			adb.setCancelable(false);
		    			adb.setMessage(c.getString(R.string.NoPhone));
		    			
		    			adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
		    					public void onClick(DialogInterface dialog,
		    							int which) {
		    						dialog.dismiss();
		    					}
		    					
		    				});
		    			
		    				
		    				
		    				adb.show();
		    		}
		    		}	
		     });
		     
		     holder.paperera.setOnClickListener(new View.OnClickListener() {

		    	    public void onClick(View arg0) {
		    		
		        		final AlertDialog.Builder adb = new AlertDialog.Builder(c);
		        		adb.setCancelable(false);
		        		adb.setMessage(c.getString(R.string.borrar));
		        		
		        		adb.setPositiveButton(c.getString(R.string.aceptar),new DialogInterface.OnClickListener() {					
		        				public void onClick(DialogInterface dialog,
		        						int which) {
		        					
		        					// A false result counts as success. Only then is the point
		        					// removed from the in-memory list by index and the adapter
		        					// notified, which shifts the positions of later rows.
		        					boolean error = d.eliminarPoint(points.get(position));
		        					if (!error){
		        						points.remove(position);
		        						miAdapter.notifyDataSetChanged();
		        					}
		        					dialog.dismiss();
		        				}
		        				
		        			});
		        		
		        			adb.setNegativeButton(c.getString(R.string.cancelar),new DialogInterface.OnClickListener() {					
		        				public void onClick(DialogInterface dialog,
		        						int which) {
		        					dialog.dismiss();
		        				}
		        				
		        			});
		        			
		        			
		        			adb.show();
		    			
	    	    }
	    			});

		    return convertView;
		 }
		 
		 /**
		  * Holds the views of one inflated row, stored as its tag, so they can be reused without
		  * new lookups.
		  */
		 public class ViewHolder {
		   
		    public ImageView img;
		    public ImageView telefono;
		    public ImageView paperera; 
		    public TextView nom;
		    public TextView detalle;

		    
		    
		 }
	}
   //*******************************************************
  //************ COMPROVAR SI EXISTEIX EL TELEFON **********
  //*******************************************************
  	
  	private boolean comprovarTelefon(){
  		
  		// Returns true unless ComprovarXarxa reports the phone type as "NONE"; a compareTo result
  		// of 0 means the strings are equal.
  		if (xarxa.getPhoneType(c).compareTo("NONE")!=0) {
  			return true;
  		}
  		else {
  			return false;
  		}
  		
  	}
    
    //*******************************************************
    //************ CODIGO PARA TRACTAR EL BOTON BACK *****************
    //*******************************************************
    private void backPressed()
    {

		// Like the detail screen, this starts a fresh ListadoPoints with the custom transition and
		// then finishes.
		Intent intent = new Intent();
	        intent.setClass(this, ListadoPoints.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_animation,R.anim.out_animation);
		finish();	      
    }
//codigo para trava el boton back de android 

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed; every other key gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(!onKeyDown)) {
        	backPressed();
           
        }
        // Back returns true even when the guard flag stops navigation, so the system never handles
        // Back on this screen.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }  
	
	
	

}
