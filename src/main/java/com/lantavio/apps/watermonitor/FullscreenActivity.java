/*
 * Hosts a full-screen WebView that shows remote monitoring pages, with a row of buttons acting as
 * tabs. onCreate sets up the WebView with JavaScript, storage, a geolocation prompt and in-app
 * navigation, loads the first map page, then maps each tab button id to its click handler and
 * attaches them. Every tab handler follows one pattern: it clears the selected state of the other
 * registered buttons, loads its page with identityId appended, marks its own button selected, and
 * shows either the web content container or the settings panel. The back key sends the task to the
 * background instead of finishing the activity.
 */
package com.lantavio.apps.watermonitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FullscreenActivity extends Activity {
    private static final boolean TOGGLE_ON_CLICK = true;
    private WebView mWebView = null;
    private String identityId = null;
    /**
     * Maps each tab button's view id to its click handler. It is filled at the end of onCreate and
     * read by every handler to deselect the other tabs, so it exists before any click can arrive,
     * because the handlers are attached from this same map.
     */
    private HashMap<Integer,View.OnClickListener> listeners = null;
    private HashMap<Button,String> btnMapUrl = null;
    /**
     * Explain tab: selects explainBtn and shows the content container with 8/4/8/0 padding while
     * hiding the settings panel.
     */
    View.OnClickListener mOpenExplain = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
      	  // The Integer key is unboxed against the int id, so this is a numeric comparison, not a
      	  // reference check; it skips the clicked button and deselects every other registered one.
      	  for(Map.Entry<Integer, android.view.View.OnClickListener> o:listeners.entrySet()){
      		 if(o.getKey()!=view.getId()){
      			  findViewById(o.getKey()).setSelected(false);
      		  }
      	  }
        mWebView.loadUrl("http://203.0.113.10:8002/home/map3?userid="+identityId);
      	findViewById(R.id.explainBtn).setSelected(true);
        LinearLayout  mliner = findViewById(R.id.mliner);
        mliner.setVisibility(View.VISIBLE);
        mliner.setPadding(8, 4, 8, 0);
        findViewById(R.id.settingLinearLayout).setVisibility(View.GONE);
        }
    };
    
    /**
     * Generic handler: the view must be a Button or the cast throws. It loads the URL mapped to
     * that button, selects it, and lets switchButton deselect the other mapped buttons.
     */
    View.OnClickListener mBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Button btn = (Button)view;
			mWebView.loadUrl(btnMapUrl.get(btn));
			btn.setSelected(true);
			switchButton(btn);
		}
	};
    
    /**
     * Region ranking tab; unlike the explain, air and attention tabs, it removes the container
     * padding entirely.
     */
    View.OnClickListener mRegionRank = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
      	  for(Map.Entry<Integer, android.view.View.OnClickListener> o:listeners.entrySet()){
      		 if(o.getKey()!=view.getId()){
      			  findViewById(o.getKey()).setSelected(false);
      		  }
      	  }        	  
        mWebView.loadUrl("http://203.0.113.20:8002/home/ranking_air_region?userid="+identityId);
      	findViewById(R.id.waterButton).setSelected(false);
      	findViewById(R.id.regionRank).setSelected(true);
        findViewById(R.id.settingLinearLayout).setVisibility(View.GONE);
        findViewById(R.id.mliner).setVisibility(View.VISIBLE);
        findViewById(R.id.mliner).setPadding(0, 0, 0, 0);
        }
    }; 
    
    
    /**
     * Water map tab: selects waterButton and shows the container with no padding.
     */
    View.OnClickListener mOpenWater = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
      	  for(Map.Entry<Integer, android.view.View.OnClickListener> o:listeners.entrySet()){
      		 if(o.getKey()!=view.getId()){
      			  findViewById(o.getKey()).setSelected(false);
      		  }
      	  }        	  
        mWebView.loadUrl("http://203.0.113.20:8002/home/map3?userid="+identityId);
      	findViewById(R.id.waterButton).setSelected(true);
      	findViewById(R.id.regionRank).setSelected(false);
        findViewById(R.id.settingLinearLayout).setVisibility(View.GONE);
        findViewById(R.id.mliner).setVisibility(View.VISIBLE);
        findViewById(R.id.mliner).setPadding(0, 0, 0, 0);
        }
    };
    
    
    /**
     * Air ranking tab: selects airButton and shows the container with 8/4/8/0 padding.
     */
    View.OnClickListener mOpenAir = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
      	  for(Map.Entry<Integer, android.view.View.OnClickListener> o:listeners.entrySet()){
      		 if(o.getKey()!=view.getId()){
      			  findViewById(o.getKey()).setSelected(false);
      		  }
      	  }        	  
        mWebView.loadUrl("http://203.0.113.20:8002/home/ranking_air?userid="+identityId);
      	findViewById(R.id.airButton).setSelected(true);
      	findViewById(R.id.regionRank).setSelected(false);
        findViewById(R.id.mliner).setVisibility(View.VISIBLE);
        findViewById(R.id.mliner).setPadding(8, 4, 8, 0);
        findViewById(R.id.settingLinearLayout).setVisibility(View.GONE);
          }
    };
    
    
    /**
     * Attention tab: selects attentionBtn and shows the padded container.
     */
    View.OnClickListener mOpenAttention = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
      	  for(Map.Entry<Integer, android.view.View.OnClickListener> o:listeners.entrySet()){
      		 if(o.getKey()!=view.getId()){
      			  findViewById(o.getKey()).setSelected(false);
      		  }
      	  }        	  
        mWebView.loadUrl("http://203.0.113.20:8002/home/myattention?userid="+identityId);
      	findViewById(R.id.attentionBtn).setSelected(true);
      	findViewById(R.id.regionRank).setSelected(false);
        findViewById(R.id.settingLinearLayout).setVisibility(View.GONE);
        findViewById(R.id.mliner).setVisibility(View.VISIBLE);
        findViewById(R.id.mliner).setPadding(8, 4, 8, 0);
         }
    };
    
    
    /**
     * Loads the map page and clears the region-rank selection without selecting any button of its
     * own.
     */
    View.OnClickListener mOpenIndex = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
      	  for(Map.Entry<Integer, android.view.View.OnClickListener> o:listeners.entrySet()){
      		 if(o.getKey()!=view.getId()){
      			  findViewById(o.getKey()).setSelected(false);
      		  }
      	  }        	  
    	mWebView.loadUrl("http://203.0.113.10:8002/home/map3?userid="+identityId);
      	findViewById(R.id.regionRank).setSelected(false);
        findViewById(R.id.settingLinearLayout).setVisibility(View.GONE);
        findViewById(R.id.mliner).setVisibility(View.VISIBLE);
        findViewById(R.id.mliner).setPadding(8, 4, 8, 0);
        }
    };
    
    /**
     * Settings tab loads no page; it swaps the content container out for the settings panel. GONE
     * rather than INVISIBLE means the container takes no layout space.
     */
    View.OnClickListener mOpenSetting = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        	for(Map.Entry<Integer, android.view.View.OnClickListener> o:listeners.entrySet()){
        		 if(o.getKey()!=view.getId()){
        			  findViewById(o.getKey()).setSelected(false);
        		 }
        	}
        	findViewById(R.id.settingButton).setSelected(true);
        	findViewById(R.id.settingLinearLayout).setVisibility(View.VISIBLE);
        	findViewById(R.id.regionRank).setSelected(false);
        	findViewById(R.id.mliner).setVisibility(View.GONE);
        }
    };
    
    
   

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      // Returning true consumes the back press, so the default handling, which would finish the
      // activity, never runs; other keys get the default behaviour.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
        //只后台运行, activity不退
        moveTaskToBack(false);
        return true;
      }
      else
      {
	    return super.onKeyDown(keyCode, event);
      }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityId = "";  
        boolean attentionSelected = false;
        
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置布局
        setContentView(R.layout.activity_fullscreen);
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);    
        //强制使用javascript, 以及允许javascript访问本地文件
        final String dir = getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabaseEnabled(true) ;
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setGeolocationDatabasePath(dir);
        
		mWebView.getSettings().setDomStorageEnabled(true);  

		// When a page asks for location, the user answers in a dialog and the choice is passed
		// back through the callback.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override 
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Access is granted only when the positive button was tapped; the final
						// false tells the WebView not to remember this choice for later requests.
						callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
					}
				};
				// The dialog cannot be cancelled, so it closes only through allow or deny and the
				// callback always gets an answer.
				new AlertDialog.Builder(FullscreenActivity.this).setMessage(getString(R.string.location_prompt, origin))
						.setPositiveButton(R.string.allow, answer).setNegativeButton(R.string.deny, answer).setCancelable(false).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback); 
			}
		});

		// Keeps link navigation inside this WebView rather than handing it to an external browser.
		mWebView.setWebViewClient(new InAppWebViewClient());
		
		// setAcceptThirdPartyCookies exists only from API 21, hence the version check; older
		// versions leave the cookie setting untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >= 5.0  
			CookieManager cookieManager = CookieManager.getInstance();  
		    cookieManager.setAcceptThirdPartyCookies(mWebView, true);  
		}
        
		if(attentionSelected==false)mWebView.loadUrl("http://203.0.113.20:8002/home/map3?userid="+identityId);
		else{
			mWebView.loadUrl("http://203.0.113.20:8002/home/map3?userid="+identityId);
			findViewById(R.id.attentionBtn).setSelected(true);
		}
		
        
        // Double-brace initialisation creates an anonymous HashMap subclass. The handler fields
        // are assigned by field initialisers before onCreate runs, so none of the stored values is
        // null.
        listeners = new HashMap<Integer, android.view.View.OnClickListener>(){
    	  {
    		put(R.id.explainBtn,mOpenExplain); 		
    		put(R.id.waterButton,mOpenWater);
    		put(R.id.airButton,mOpenAir); 	
    		put(R.id.attentionBtn,mOpenAttention);
    		put(R.id.settingButton,mOpenSetting);
    		put(R.id.regionRank,mRegionRank);
    	  }
        };
        
        // Attaches each handler to the view with its id. Every id must exist in
        // activity_fullscreen, otherwise findViewById returns null and this line throws.
        Iterator<Map.Entry<Integer, android.view.View.OnClickListener>> it = listeners.entrySet().iterator();
        while(it.hasNext()){
    	  Map.Entry<Integer, android.view.View.OnClickListener> o = it.next();	  
    	  findViewById(o.getKey()).setOnClickListener(o.getValue());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }	

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    /**
     * Deselects every mapped button whose id differs from btn's id, leaving btn as the caller set
     * it.
     */
    private void switchButton(Button btn){
    	Iterator<Map.Entry<Button,String >> iter = btnMapUrl.entrySet().iterator(); 
    	while(iter.hasNext()){
    		Map.Entry<Button,String > o = iter.next();
    		if(o.getKey().getId()!=btn.getId()){
    			o.getKey().setSelected(false);
    		}
    	}
    }
}
