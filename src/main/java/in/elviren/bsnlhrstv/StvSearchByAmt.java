/*
 * Shows the detail of one STV looked up by an amount typed into a text field, rendered in a
 * WebView. onCreateView wires the search button, whose handler validates the input, sends an
 * EasyTracker event for positive amounts and calls startWebView. startWebView either shows a
 * message as given or asks DBHelper for that amount's detail, wraps the result in a styled HTML
 * table and loads it. Links clicked in the page open outside the app through an ACTION_VIEW
 * intent.
 */
package in.elviren.bsnlhrstv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

public class StvSearchByAmt extends Fragment{
	private EditText STV;
	private WebView webView;
	/**
	 * Created in onCreateView before the first startWebView call, which reads from it.
	 */
	DBHelper mydb;

	public StvSearchByAmt()
	{

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mobilestvdetail, container, false);
		STV = (EditText) v.findViewById(R.id.STV_Amt);
		webView = (WebView) v.findViewById(R.id.webView3);
		mydb = new DBHelper(getActivity());
		MainActivity.share_data = true;

		Button Search_Button = (Button) v.findViewById(R.id.STV_button);
		Search_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void onClick(View v) {
				int STV_amt;
				Activity activity = getActivity();
				String stv_amt_text = STV.getText().toString();
				// Empty or non-numeric text, or a number too large for an int, throws here; the
				// amount becomes 0 and an error is shown, which the checks below may replace:
				// empty text then loads "Please Input STV Amount", and "abc" loads "Invalid Input"
				// again.
				try {
					STV_amt = Integer.parseInt(stv_amt_text);
				} catch (NumberFormatException e) {
					STV_amt = 0;
					startWebView("Invalid Input",true);
				}
				// getActivity() is null while the fragment is detached; the prompt is shown
				// instead of searching.
				if (activity != null && stv_amt_text.length() > 0) {
					if (STV_amt>0) {
						EasyTracker easyTracker = EasyTracker.getInstance(activity);
						easyTracker.send(MapBuilder
								.createEvent("BSNL STV Search",
										"STV "+STV_amt,
										"STV Detail By STV Amount",
										null)
										.build());
						startWebView(STV_amt+"",false);
					}
					else {
						startWebView("Invalid Input",true);
					}
				}
				else
				{
					startWebView("Please Input STV Amount",true);

				}
			}
		});
		startWebView("Please Input STV Amount",true);
		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private boolean startWebView(String text,Boolean isError) {
		webView.clearCache(true);
		String dta;
		// error messages are shown as given, otherwise the text is the STV amount to look up
		if (isError) {
			dta = text;
		}
		else
		{
			MainActivity.share_data = true;
			dta =mydb.getSTVDetail(text);
		}
		// The database result or the message is placed inside one table element, with the app's
		// style string resource inlined in the head.
		dta = "<html><head><style>"+getResources().getString(R.string.style)+"</style></head>"+"<body><table>"+dta+"</table></body>"+"</html>";
		try {
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// A link with no scheme gets a fixed host prefix, so "/plan" becomes the
					// prefix followed by "/plan"; returning true keeps the WebView from loading it
					// itself.
					if (Uri.parse(url).getScheme() == null) {
						url = "http://mobileplans.example" + url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
					return true;
				}
			});
		} catch (Exception e) {
		}
		// On API 10 and lower the whole page is URL-encoded before loading; URLEncoder writes
		// spaces as '+', so they are turned back into spaces.
		if(android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.GINGERBREAD_MR1 ){
			dta = URLEncoder.encode(dta).replace("+", " ");
		}
        webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// loadData would read '#' as the start of a URL fragment and drop the rest of the page, so
		// each one is escaped as %23.
		webView.loadData(dta.replace("#", "%23"), "text/html", null);
		return true;
	}
}
