/*
 * Shows a three-tab help screen built on a WebView. onCreate fills the url array, initView sets up
 * the WebView and the tab views, and a simulated click on the first tab then loads its page. Each
 * tab stores its index as a tag. The shared click listener reads that index to recolor every tab
 * and to choose which address to load.
 */
package com.smarthome.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altafen.smarthome.R;

public class Activity_Help extends Activity_Base{
	
	WebView browser = null;
	String url1 = "http://www.vendor-site.example/Current/Index/7.html";
	String url2 = "http://www.vendor-site.example/";
	String url3 = "http://www.vendor-site.example/Current/Index/5.html";
	/**
	 * Index i holds the page for tab i. It is filled in onCreate before any click can read it.
	 */
	String [] url = new String[3];
	View [] tabs = new View[3];
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        url[0] = url1;
        url[1] = url2;
        url[2] = url3;
        
        initView();
        
        // This must run after initView, because the tabs are null until then. The click selects
        // tab 0 and loads url[0].
        tabs[0].performClick();
        
    }
    
    
    void initView(){
    	
    	setActionBarTitle("帮助");
    	
    	browser = (WebView)findViewById(R.id.webView1);
    	
    	browser.setWebViewClient(new WebViewClient(){
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			// Once any page finishes loading, the hint is hidden, and nothing here shows it
    			// again.
    			findViewById(R.id.hint1).setVisibility(View.GONE);
    	    }
    	});
    	WebSettings webSettings = browser.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	
    	tabs[0] = findViewById(R.id.tab1);
    	tabs[1] = findViewById(R.id.tab2);
    	tabs[2] = findViewById(R.id.tab3);
    	
    	for(int i=0;i<3;i++){
	    	tabs[i].setTag(Integer.valueOf(i));
	    	tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the index set in the loop above. For example, tab3 yields 2,
					// which highlights the third tab, greys the other two and loads url[2].
					int ind = (Integer) v.getTag();
					for(int i=0;i<3;i++){
						TextView tv = (TextView) tabs[i].findViewById(R.id.textView1);
						View bar = tabs[i].findViewById(R.id.bar1);
						if(ind==i){
							tv.setTextColor(Color.parseColor("#4398e5"));
							bar.setBackgroundColor(Color.parseColor("#4398e5"));
						}else{
							tv.setTextColor(Color.parseColor("#444444"));
							bar.setBackgroundColor(Color.parseColor("#cccccc"));
						}
					}
					browser.loadUrl(url[ind]);
				}
			});
    	}
    }
    
}
