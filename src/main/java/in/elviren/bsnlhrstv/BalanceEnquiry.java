/*
 * Lists USSD enquiry entries from DBHelper in a simple ListView. Tapping an entry looks up its
 * code by row position, sends an analytics event naming that code, and starts a phone-call intent
 * to dial it. If the call cannot be started, a short toast is shown instead. The static
 * MainActivity.share_data flag is set each time the view is built.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class BalanceEnquiry extends Fragment {
	
	DBHelper mydb;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.balenq, container, false);
		
		ListView ls = (ListView)v.findViewById(R.id.listView);
		mydb = new DBHelper(getActivity());
		// Each entry has the form "use (code)", as built by getUSSDlist, so list position is the
		// only link back to the stored row.
		ArrayList ussdlist = mydb.getUSSDlist();
		MainActivity.share_data = true;
		// The tracker is a local variable that the click listener below captures, so it must not
		// be reassigned.
		EasyTracker easyTracker = EasyTracker.getInstance(v.getContext());
		
		ArrayAdapter<?> arrayAdapter = new ArrayAdapter(getActivity(),
				  android.R.layout.simple_list_item_1, ussdlist);
				 ls.setAdapter(arrayAdapter);
				 ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				 @Override
				 public void onItemClick(AdapterView<?> parent, final   View view, int position, long id) {
				 	// USSD ids start at 1 and follow list order
				 	String code = mydb.getUSSDcode(position + 1);
				 	// The action and label carry the dialled code, so each code is counted
				 	// separately.
				 	easyTracker.send(MapBuilder
				 			.createEvent("Enquiry",     // Event category (required)
				 					"Balance Enquiry "+code,  // Event action (required)
				 					"Balance Enquiry "+code,   // Event label
				 					null)            // Event value
				 			.build()
				 	);
				 	try {
					 	// ACTION_CALL dials at once and needs the call permission. If it is
					 	// missing, the exception is caught below and the toast is shown.
					 	Intent i = new Intent(Intent.ACTION_CALL);
					 	// Uri.encode turns '#' into %23 so that a USSD code ending in '#' is not
					 	// cut off as a URI fragment.
					 	i.setData(Uri.parse("tel: " + Uri.encode(code)));
					 	startActivity(i);
					 	  }
					 	 catch (Exception e) {
					 	  Toast.makeText(getActivity(), "No Permission to Call", Toast.LENGTH_SHORT).show();
					 	 }
					 }
				 });
		return v;
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
}
