/*
 * Shows the signed-in member's referrals in a list and lets the member send a reminder to
 * referrals that are not yet active. The fragment posts the member id to a server endpoint through
 * a lazily created Volley queue, hands the response text to a JReferralData parser, and stores the
 * result in a private BaseAdapter that draws one row per referral. The adapter's data field is the
 * shared state: it starts null, is filled only by processData, and once it is non-null onResume
 * stops fetching. Order matters: the adapter is built in onCreateView and attached in
 * onActivityCreated, pending requests are cancelled in onStop, and the queue is stopped in
 * onDestroy.
 */
package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JReferral;
import com.velritix.ane.AirTWShare.Models.JReferralData;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ViewReferralsFragment 
extends ListFragment implements AdapterView.OnItemClickListener {
	
	private static final String URL_get_referrals = "http://server.example/heads/my_referrals.php";
	/**
	 * Tag set on the fetch request so onStop can cancel it with one cancelAll call.
	 */
	private static final String TAG_REQUEST = "tag_request_referrals";
	
	/**
	 * Stays null until the first fetchData creates it, which is why onStop and onDestroy check for
	 * null first.
	 */
	RequestQueue requestQ;
	ReferralsAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_referrals, container, false);
		// The adapter must exist before onActivityCreated attaches it and before onResume reads
		// its data.
		mAdapter = new ReferralsAdapter(getActivity());		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		
		this.checkInternet();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches only while the adapter holds no data. A failed request leaves data null, so the
		// next resume retries. Any response that reached processData leaves data non-null, so
		// later resumes keep the list already shown.
		if (Utils.isInternetConnected(getActivity())
				&& mAdapter.getData() == null) {
			fetchData();
		}
	}

	@Override
	public void onStop() {
		if (requestQ != null) {
			// Drops queued or in-flight requests with this tag; Volley delivers no response for
			// cancelled requests, so their listeners do not run on a stopped fragment.
			requestQ.cancelAll(TAG_REQUEST);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (requestQ != null) {
			// Shuts down the queue's worker threads once the fragment is destroyed.
			requestQ.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
    /**
     * Builds a plain-text share intent holding the reminder text. When Utils.whatsappInstalled()
     * is true, the intent is limited to the package from Utils.getWhatsAppPackageName() and
     * started directly. Otherwise a toast explains, and the system chooser lets the user pick any
     * app that accepts text.
     */
    final void onClickRemind(String name, String community) {
    	String message = String.format("%s, this is to remind you that I have added you to %s community in Vansh App. Download the app to join me and our relatives immediately!\nhttp://goo.gl/O9EWmU", name, community);
    	Intent shareIntent = new Intent(Intent.ACTION_SEND); 
        shareIntent.setType("text/plain"); 
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        
        if (Utils.whatsappInstalled()) {
       	 	shareIntent.setPackage(Utils.getWhatsAppPackageName());
        	getActivity().startActivity(shareIntent);
        } else {
        	Toast.makeText(getActivity(), "WhatsApp is not installed!\nChoose the app to share with.", Toast.LENGTH_LONG).show();
        	getActivity().startActivity(Intent.createChooser(shareIntent,"Share via:"));
        }
   	}	
	
    /**
     * Only warns: when offline it shows a dialog that can be closed only with Ok, and nothing here
     * retries the fetch.
     */
    final void checkInternet() {
    	if (!Utils.isInternetConnected(getActivity())) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		builder.setTitle("Warning");
    		builder.setMessage("No Internet Connection!\nTry again.");
    		builder.setCancelable(false);
    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
    		builder.create().show();
    	}
    }	

	/**
	 * Parses into a new JReferralData each time, replacing the previous object rather than
	 * merging, then notifies the list so it re-reads getCount and getView.
	 */
	final void processData(String data) {
		JReferralData referrals = new JReferralData();
		referrals.parseJson(data);
		mAdapter.setData(referrals);
		mAdapter.notifyDataSetChanged();
	}	

	final void setupRequestQueue() {
		// Built from the application context, so the queue does not keep a reference to the
		// activity.
		requestQ = Volley.newRequestQueue(getActivity().getApplicationContext());
	}

	final void showBusy(boolean status) {
		if (status)
			Progressor.show(getActivity(), "", "Please wait...");
		else
			Progressor.dismiss();
	}

	final String getUserId() {
		return Utils.getMemberId(getActivity());
	}

	/**
	 * Posts user_id and get=referrals as form fields. The busy indicator is shown first and hidden
	 * in both the success and error listeners.
	 */
	final void fetchData() {
	showBusy(true);
	if (requestQ == null) {
		setupRequestQueue();
	}
	StringRequest req = new StringRequest(Request.Method.POST,
			URL_get_referrals,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					showBusy(false);
					Extension.log("SUCCESS: RESPONSE: " + response);
					processData(response);
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showBusy(false);
					Extension.log("Error RESPONSE: " + error.getMessage());
					Toast.makeText(getActivity(),
							"Error getting data from server!\nCheck your internet connection and try again.",
							Toast.LENGTH_LONG).show();
				}
			}) {
		@Override
		protected Map<String, String> getParams()
				throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", getUserId());
			params.put("get", "referrals");
			return params;
		}
	};
	req.setTag(TAG_REQUEST);
	// Initial timeout 10000 ms, up to 3 retries, multiplier 2: Volley adds timeout times 2 on each
	// retry, so the attempts wait 10 s, 30 s, 90 s, then 270 s.
	req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2f));
	requestQ.add(req);
	}
	
	/**
	 * Adapter over the referrals list of a JReferralData; while data is null it reports zero rows
	 * and null items.
	 */
	private class ReferralsAdapter extends BaseAdapter {

		private class ViewHolder {
			public TextView name;
			public TextView status;
			public Button btnRemind;
		}
		
		private LayoutInflater inflater;
		private Context context;
		private JReferralData data;
		
		public ReferralsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			data = null;
		}
		
		public void setData(JReferralData data) {
			this.data = data;
		}
		
		public JReferralData getData() {
			return this.data;
		}
		
		@Override
		public int getCount() {
			return null == data? 0 : data.referrals.size();
		}

		@Override
		public Object getItem(int position) {
			return null == data? null : data.referrals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returns an empty string instead of null when there is no item, so setText always
		 * receives text.
		 */
		public String getItemFirstname(int position) {
			JReferral item = (JReferral) getItem(position);
			return null != item? item.firstname : "";
		}
		
		public boolean isReferralActive(int position) {
			boolean status = false;
			JReferral item = (JReferral) getItem(position);
			if (null != item) {
				// Only a status of exactly 1 counts as active; any other value, such as 0 or 2,
				// makes the row show the Remind button.
				status = (item.status == 1);
			}
			return status;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Extension.log("LIST ITEM # " + position);
			
			ViewHolder holder;
			// Child views are looked up only for a newly inflated row; recycled rows reuse the
			// ViewHolder kept in the row's tag.
			if (null == v) {
				v = inflater.inflate(R.layout.item_list_referal, parent, false);
				
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.text_name);
				holder.status = (TextView) v.findViewById(R.id.text_status);
				holder.btnRemind = (Button) v.findViewById(R.id.btn_remind);
			
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.name.setText(getItemFirstname(position));

			// Both branches set the visibility of both views, because a recycled row may still
			// show the other state from its previous position.
			if (isReferralActive(position)) {
				holder.btnRemind.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
			} else {				
				holder.status.setVisibility(View.GONE);				
				holder.btnRemind.setVisibility(View.VISIBLE);
				// The position is stored on the button and read back at click time. The name comes
				// from that row, but the community comes from the whole data set.
				holder.btnRemind.setTag(Integer.valueOf(position));
				holder.btnRemind.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = ((Integer)v.getTag()).intValue();
						String name = getItemFirstname(pos);
						String community = getData().community;
						onClickRemind(name, community);
					}
				});				
			}
			
			return v;
		}
		
	}
	
}
