/*
 * Displays a fixed page of talktime transfer instructions in a WebView and records an analytics
 * event each time the view is created. onCreateView builds the HTML body and hands it to
 * startWebView, which inlines the style sheet, sends link clicks to an external viewer and loads
 * the page.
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

public class TalkTimeTransfer extends Fragment {
	private WebView webView;

	public TalkTimeTransfer() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.schemes, container, false);
		webView = (WebView) v.findViewById(R.id.webView2);
		// Static markup shown as written, with no database or network lookup.
		String dta = "<h3>BSNL Talktime Transfer Process</h3>BSNL GSM PlanList User can gift talktime to friends or any BSNL prepaid GSM mobile with in same circle."+ "<ul>"+
                "<b> Step 1. Registeration</b><br />"+
                "For Registration, Send SMS with keyword  ' REGISTER PTOP '  to 54455. <br/>"+
                " In Response You will receive confirmation message with password."+
		        "</ul>"+"<ul>"+
                "<strong>Step 2. Gifting Talktime </strong><br/>"+
                "To Gift To Send SMS in following format<br/> 'GIFT [StvListByCat No] [Amount] [Password] '  to 54455 <br /></ul>"+
                "<ul><strong>Reset Password / PIN</strong><br />In Case of Forgot password/PIN<br />"+
                "Step 1. ' DEREGISTER PTOP '  to 54455 <br />Step 2.   ' REGISTER PTOP '  to 54455 <br /></ul>"+
                "<br/><h3>Another way Dial *543*99# </h3>"+
		        "<br/><strong>Imp. Note</strong><br/># A Successful transaction will be charged Rs. 2/-<br/># You can Gift amount in 10 Multiple only i.e. 10,20,30,40,50<br/># Maximum Limit of amount Rs. 50 per transaction.<br/># You can make 20 transactions only in a calendar month .<br/># You can Gift only talktime which is more than 200/-<br/># Gift possible in same circle only.</ul>";
		// Uses the inflated view's context and runs on every view creation, so recreating the
		// fragment, for example on rotation, sends the event again.
		EasyTracker easyTracker = EasyTracker.getInstance(v.getContext());
		easyTracker.send(MapBuilder
				.createEvent("TalkTime Transfer",
						"TalkTime Transfer",
						"TalkTime Transfer",
						null).build());
		startWebView(dta);
		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void startWebView(String dta) {
		webView.clearCache(true);
		// Wraps the body in a full HTML document, inlining the app's style string resource in the
		// head.
		dta = "<html><head><style>"+getResources().getString(R.string.style)+"</style></head>"+"<body>"+dta+"</body>"+"</html>";
		try {
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if (!url.contains("http://")) {
						url = "http://mobileplans-co.example" + url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
					return true;
				}
			});
		} catch (Exception e) {
		}
        webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// The body contains '#' in "*543*99#" and in each note bullet; unescaped, loadData would
		// take the first one as a URL fragment and cut off the rest, so each becomes %23.
		webView.loadData(dta.replace("#", "%23"), "text/html", null);
	}

}
