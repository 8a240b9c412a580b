/*
 * Shows prepaid plans. getPrepaidPlans rows are wrapped in a styled HTML table and loaded into a
 * WebView with JavaScript and DOM storage turned on. The WebView cache is cleared before each
 * load. Link taps are handed to an external app through ACTION_VIEW, and relative links are first
 * given the site address. The static MainActivity.share_data flag is set and an analytics event is
 * sent each time the view is created.
 */
package in.elviren.bsnlhrstv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class PlanList extends Fragment {
	
	private WebView webView;

	private	DBHelper mydb;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.schemes, container, false);
		
		webView = (WebView) v.findViewById(R.id.webView2);

		mydb = new DBHelper(getActivity());
		// If no plans are stored, the page shows the NODATA message as a single row.
		String dta = mydb.getPrepaidPlans();
		MainActivity.share_data = true; 

		EasyTracker easyTracker = EasyTracker.getInstance(v.getContext());
		easyTracker.send(MapBuilder
		    .createEvent("PlanList",     // Event category (required)
		                 "PlanList",  // Event action (required)
		                 "PlanList",   // Event label
		                 null)            // Event value
		    .build()
		);
		
		startWebView(dta);
		return v;
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void startWebView(String dta) {
		// Passing true also deletes cached files on disk, not only the in-memory cache.
		webView.clearCache(true);
		// getPrepaidPlans returns bare table rows, so they are wrapped in a table element here.
		dta = "<html><head><style>" + getResources().getString(R.string.style) + "</style></head><body><table>" + dta + "</table></body></html>";
		try {
			webView.setWebViewClient(new WebViewClient() {

				// Links open in an external browser; relative links go to the site
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Plan links already start with http, so only relative links reach this
					// branch.
					if (Uri.parse(url).getScheme() == null) {
						url = "http://app-site.example" + url;
					}
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// Returning true keeps the WebView on the built page instead of also loading
					// the link.
					return true;
				}

			});
		} catch (Exception e) {
		}
		
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
        // Any '#' is escaped to %23 so the data URL is not cut short at a fragment marker.
        webView.loadData(dta.replace("#", "%23"), "text/html", null);
		
	}
	
}
