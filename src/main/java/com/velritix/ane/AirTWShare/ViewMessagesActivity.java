/*
 * Lists messages fetched from a server each time the activity becomes visible. onStart creates the
 * Volley queue once, installs a fresh MessagesAdapter and calls fetchMessages. fetchMessages needs
 * a stored global id and posts it; the adapter parses the reply and redraws the list. onStop
 * cancels requests carrying this screen's tag, so a reply never reaches a stopped activity.
 */
package com.velritix.ane.AirTWShare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JMessage;
import com.velritix.ane.AirTWShare.Models.JMessagesData;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ViewMessagesActivity extends ListActivity {
	
	private static final String TAG = "ViewMessagesActivity";

	private static final String URL_get_messages = 
			"http://api.example/heads/get_global_organisation_messages.php";

	private static final String request_tag = "messages_request_tag";
	
	ListView mListView;
	MessagesAdapter mAdapter;

	ImageLoader mImageLoader;
	
	RequestQueue requestQ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_view_messages);
	    
	    mListView = getListView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// The queue and image loader are created once and reused across later stop and start
		// cycles.
		if(requestQ == null)
			setupRequestQueue();

		// A new adapter on every start shows an empty list until the new reply arrives.
		mAdapter = new MessagesAdapter();
		mListView.setAdapter(mAdapter);
		
		// The warning doesn't stop the fetch; a failed request ends with the error listener's
		// toast.
		checkInternet();
		
		fetchMessages();

	}
	
	final void checkInternet() {
		
		boolean isAvail = Utils.isInternetConnected(this);
		
		if(!isAvail) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Warning");
			dlg.setMessage("No Internet Connection!\nTry again.");
			dlg.setCancelable(false);
			dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			dlg.create().show();
		}

	}

	@Override
    protected void onStop() {
    	super.onStop();
    	// Cancelled in onStop rather than onDestroy, matching the fetch started in onStart.
    	if(requestQ != null)
    		requestQ.cancelAll(request_tag);
    }

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	final void setupRequestQueue() {
		requestQ = Volley.newRequestQueue(getApplicationContext());
		mImageLoader = new ImageLoader(requestQ, new ImageLoader.ImageCache() {
			// With no sizeOf override this cache counts entries, so it keeps at most 20 bitmaps.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}
	
	final void messagesLoaded(String json){
		mAdapter.parseMessagesJson(json);
	}

	final void fetchMessages() {

		final String global_id = Utils.getGlobalId(this);
		
		// Without a global id, no request is sent and no progress dialog is shown.
		if(global_id == null || global_id.isEmpty()) {
			
			Toast.makeText(this, 
					"You must register yourself as individual before reading the community messages!", 
					Toast.LENGTH_LONG).show();
			
			return;
		}
		
		StringRequest req = new StringRequest(Request.Method.POST, URL_get_messages,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e(TAG, "GET_MESSAGES-RESPONSE: "+response);
						messagesLoaded(response);
						// Both listeners dismiss the dialog, because it is shown just before the
						// request is queued.
						Progressor.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Error handling
						Progressor.dismiss();
						Log.e(TAG, "GET_MESSAGES-ERROR: "+error.getMessage());
						Toast.makeText(
								ViewMessagesActivity.this, 
								"Error getting messages from server!\nCheck your device connected to internet and try again.", 
								Toast.LENGTH_LONG).show();
					}
		}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("global_id", global_id);
				params.put("get", "messages");
				
				return params;
			}
		};

		Progressor.show(this, null, "Please wait...");
		req.setTag(request_tag);
		// Timeouts grow as 10 s, 30 s, 90 s, 270 s, since Volley adds timeout×2 on each of the 3
		// retries.
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2.0f));
		requestQ.add(req);
	}

	private class ViewHolder {

		public TextView text_message_type;
		public NetworkImageView imageview;
		public TextView text_message;
		public TextView text_timestamp;
	}

	private class MessagesAdapter extends BaseAdapter {

		public void parseMessagesJson(String json) {
			// Each reply replaces the whole message set and triggers a redraw.
			jd = new JMessagesData();
			jd.parseJson(json);
			
			notifyDataSetChanged();
		}
		
		JMessagesData jd = null;
		
		LayoutInflater inflater;
		
		public MessagesAdapter() {
			inflater = LayoutInflater.from(ViewMessagesActivity.this);
		}
		
		@Override
		public int getCount() {
			return (jd == null ? 0 : jd.messages.size());
		}

		@Override
		public Object getItem(int position) {
			return (jd != null ? jd.messages.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			ViewHolder h;
			
			if(v == null) {
				
				v = inflater.inflate(R.layout.item_list_message, parent, false);
				
				h = new ViewHolder();
				
				v.setTag(h);
				
			} else {
				h = (ViewHolder) v.getTag();
			}
			
			// The views are looked up again on every bind, so a recycled holder is overwritten
			// here.
			h.text_message_type = (TextView) v.findViewById(R.id.textMsgType);
			h.imageview = (NetworkImageView) v.findViewById(R.id.imageview1);
			h.text_message = (TextView) v.findViewById(R.id.textview1);
			h.text_timestamp = (TextView) v.findViewById(R.id.textTimestamp);
			
			
			// Uses jd directly: the list calls getView only for positions below getCount, which is
			// zero while jd is null.
			JMessage msg = jd.messages.get(position);

			h.text_message_type.setText(msg.message_type);
			h.text_message.setText(msg.message);
			h.text_timestamp.setText(msg.date);

			// A null URL clears the NetworkImageView, so a recycled row drops the previous
			// message's image.
			if(!TextUtils.isEmpty(msg.imagepath))
				h.imageview.setImageUrl(msg.imagepath, mImageLoader);
			else
				h.imageview.setImageUrl(null, mImageLoader);
			
			return v;
		}
		
	}
}
