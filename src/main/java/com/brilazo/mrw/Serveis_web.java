/*
 * Shows one service page in a WebView whose address comes from the "url" extra, with back and
 * forward history buttons and a progress bar. Links to hosts other than one fixed host are loaded
 * in the same WebView and reveal the back button, and each history step then sets both buttons'
 * visibility from canGoBack and canGoForward. Leaving by the top back button or the hardware back
 * key clears the WebView's cache and history, starts a new Serveis and finishes. The onKeydown
 * flag stops the back key from doing this again once either path has run.
 */
package com.brilazo.mrw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Serveis_web extends Activity  {

	private WebView wv;
	//Buttons
	private Button back;
	/**
	 * Hidden until navigation gives the WebView some history.
	 */
	private Button goBack;
	private Button goForward;
	
	private ProgressBar p;
	
	/**
	 * Stays null when the intent has no extras, and then no page is loaded.
	 */
	private String url;

	/**
	 * Set once leaving has started, so later back-key presses do nothing but are still consumed.
	 */
	private boolean onKeydown=false;
	
	GoogleAnalyticsTracker tracker;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.serveis_web);
	    try{
	    	tracker = GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView("Principal/Servicios/Web");
	    }catch(RuntimeException e){
	    	tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-00000000-0", 10, this);
			tracker.trackPageView("Principal/Servicios/Web");
	    }
	    back=(Button)findViewById(R.id.back);
	    back.setOnClickListener(botonBack);
	    
	    goBack=(Button)findViewById(R.id.goBack);
	    goBack.setOnClickListener(botonGoBack);
	    
	    goForward=(Button)findViewById(R.id.goForward);
	    goForward.setOnClickListener(botonGoForward);
	    
	    goBack.setVisibility(View.INVISIBLE);
	    goForward.setVisibility(View.INVISIBLE);
	    
	    p=(ProgressBar)findViewById(R.id.progresDialog);
	    
	    Bundle extras = getIntent().getExtras(); 
        if (extras != null){
	        url = extras.getString("url");  
        }
	    wv=(WebView)findViewById(R.id.webnov);
	    wv.getSettings().setJavaScriptEnabled(true);
	    wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

	    // Lays the page out at a wide viewport and zooms out to fit it, with pinch zoom allowed.
	    wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    wv.getSettings().setLoadWithOverviewMode(true);
	    wv.getSettings().setUseWideViewPort(true);
	    wv.getSettings().setSupportZoom(true);
	    wv.getSettings().setAppCacheEnabled(false);
	    wv.getSettings().setBuiltInZoomControls(true);
	    wv.setWebChromeClient(new WebChromeClient() {
	    	@Override
	    	public void onProgressChanged(WebView view, int progress){
	    		Log.v("Servei", "Progress="+progress);
	    		// The bar shows while progress is below 100 and hides once it reaches 100.
	    		if (progress >= 100) {
	    			p.setVisibility(View.INVISIBLE);
	    		} else {
	    			p.setVisibility(View.VISIBLE);
	    		}
	    	}
        });
	    wv.setWebViewClient(new MyWebViewClient());  							
		if (!TextUtils.isEmpty(url)){
			wv.loadUrl(url);
		}
	}
	/**
	 * A link whose host differs from the fixed host, including one with no host, is loaded here by
	 * hand and reveals the back button. A link to that host returns false, so the WebView loads it
	 * itself without changing the buttons.
	 */
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        if (!"www.example.com".equals(Uri.parse(url).getHost())) {
	        	goBack.setVisibility(View.VISIBLE);
	            wv.loadUrl(url);
	            return true;
	        }
	        return false;
	    }
	}
	
	private View.OnClickListener botonGoBack = new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	    	if(wv.canGoBack()){
		    	wv.goBack();
		    	// Checked after goBack, so both buttons reflect the new position in history.
		    	if(wv.canGoForward()){
		    		goForward.setVisibility(View.VISIBLE);	
		    	}else{
		    		goForward.setVisibility(View.INVISIBLE);
		    	}
		    	if(wv.canGoBack()){			    		
		    		goBack.setVisibility(View.VISIBLE);
		    	}else{
		    		goBack.setVisibility(View.INVISIBLE);
		    	}
	    	}
	    }
	};
	
	private View.OnClickListener botonGoForward = new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	    	if(wv.canGoForward()){
	    		wv.goForward();
		    	if(wv.canGoForward()){
		    		goForward.setVisibility(View.VISIBLE);	
		    	}else{
		    		goForward.setVisibility(View.INVISIBLE);
		    	}
		    	if(wv.canGoBack()){			    		
		    		goBack.setVisibility(View.VISIBLE);
		    	}else{
		    		goBack.setVisibility(View.INVISIBLE);
		    	}
	    	}
	    }
	};
	
	private View.OnClickListener botonBack = new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	    	// Stops a second tap from starting Serveis twice.
	    	back.setClickable(false);
	    	try{
		    	if (wv!= null) {
		    		// true also clears the cache files on disk, and any exception here is ignored
		    		// so leaving always goes ahead.
		    		wv.clearCache(true);
		    		wv.clearHistory();
		        }
	    	}catch(Exception e){}
	    	onKeydown=true;
	    	Intent intent=new Intent(Serveis_web.this,Serveis.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_animation, R.anim.out_animation);
			finish();
	    }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, even when leaving has already started.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(!onKeydown){
				back.setClickable(false);
				onKeydown=true;
				try{
			    	if (wv!= null) {
			    		wv.clearCache(true);
			    		wv.clearHistory();
			        }
		    	}catch(Exception e){}
		    	Intent intent=new Intent(Serveis_web.this,Serveis.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_animation, R.anim.out_animation);
				finish();
			}
		}else{
			// Other keys return false without passing through to super.
			return false;
		}
		return true;
	}
}
