/*
 * Builds an About page as HTML and shows it in a WebView. The app's version name comes from the
 * package manager, and the last-synced date is read through DBHelper from the version stored for
 * the "stvs" data set. Both values are placed above a fixed disclaimer. Each time the view is
 * created, an analytics event is sent. startWebView then wraps the text in the style resource and
 * loads it.
 */
package in.elviren.bsnlhrstv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class About_App extends Fragment {
	
	private WebView webView;
	private DBHelper mydb;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.schemes, container, false);
		webView = (WebView) v.findViewById(R.id.webView2);
		
        // If the package lookup fails, ver stays empty and the heading shows no version number.
        String ver = "";
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			ver = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        mydb = new DBHelper(getActivity());
        
		// Sync date is stored as yyyyMMdd (0 when none is read: 00/00/0000); shown as dd/MM/yyyy
		String LastSynced = String.format("%08d", mydb.GetLastSyncedDate());
		// The date is rebuilt from character positions: 6–7 give the day, 4–5 the month and 0–3
		// the year. For example, 20140315 becomes "15/03/2014".
		String dta = "<h3>BSNL HR STV " + ver + "</h3>" +
				"<b> Last Synced " + LastSynced.charAt(6) + LastSynced.charAt(7)+ "/" + LastSynced.charAt(4)+LastSynced.charAt(5)+ "/" + LastSynced.charAt(0)+LastSynced.charAt(1)+LastSynced.charAt(2)+LastSynced.charAt(3)+" </b> <br/><br/>" +
				" <br/> This is unofficial application.<br/>"
				+ " Provided STV information is collected from various online sources.<br/>"
				+ " Before recharge you are requested to verify from BSNL Customer Care.<br/>"
				+ " We are not responsible for any type of loss.<br/><br/>"
				+ " Any query and suggestion  support@mail.example ";
		
		// Category, action and label are all "About App", so every visit to this page is counted
		// as the same event.
		EasyTracker easyTracker = EasyTracker.getInstance(v.getContext());
		
		easyTracker.send(MapBuilder
		    .createEvent("About App",     // Event category (required)
		                 "About App",  // Event action (required)
		                 "About App",   // Event label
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
		String mimeType = "text/html";
		// The style sheet is read from a string resource and placed inline in the head, so the
		// page needs no external files.
		dta = "<html><head><style>" + getResources().getString(R.string.style) + "</style></head><body>" + dta + "</body></html>";
		// loadData treats the content as a data URL. In a data URL a raw '#' would start a
		// fragment and cut off the rest of the page, so each '#' is escaped to %23 first.
		webView.loadData(dta.replace("#", "%23"), mimeType, null);
		
	}
	
	
}
