/*
 * Hosts the chat fragment for one conversation and posts new messages for it. sendMsg sends the
 * member id, the conversation id, a receiver id of "0" and the text. On success it calls onMsgSent
 * on the fragment tagged "chat_details"; on failure it shows a toast. All requests carry one tag
 * so onStop can cancel any that are still pending.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.util.HashMap;
import java.util.Map;

// One conversation (extra "conversation_id"): ViewChatDetailsFragment shows it, sendMsg adds to it.
public class ViewChatDetailsActivity extends Activity
{
	private static final String TAG_REQUEST = "tag_request_send_msg";
	private static final String URL_send_message = "http://api.example/heads/send_message.php";
	RequestQueue requestQ;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Extension.log( "ViewChatDetailsActivity.onCreate()" );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_view_chat_details );
	}

	@Override
	protected void onStop()
	{
		if( requestQ != null ) {
			requestQ.cancelAll( TAG_REQUEST );
		}
		super.onStop();
	}

	public String getConversationId()
	{
		// Null if the activity was started without the extra; it is read on each call rather than
		// stored.
		return getIntent().getStringExtra( "conversation_id" );
	}

	public void sendMsg( final String msg )
	{
		// Both listeners dismiss the dialog shown here.
		Progressor.show( this, "", "Please wait..." );
		// The queue is made on the first send and reused; until then onStop finds it null and
		// skips cancelling.
		if( requestQ == null ) {
			requestQ = Volley.newRequestQueue( getApplicationContext() );
		}

		StringRequest req = new StringRequest( Request.Method.POST, URL_send_message,
			new Response.Listener<String>(){
				@Override
				public void onResponse( String response )
				{
					Progressor.dismiss();
					// The fragment is looked up by tag only when the answer arrives, after the
					// send has finished.
					Extension.log( "SEND MSG SUCCESS: RESPONSE: "+ response );
					((ViewChatDetailsFragment)getFragmentManager().findFragmentByTag( "chat_details" )).onMsgSent();
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse( VolleyError error )
				{
					Progressor.dismiss();
					Extension.log( "Error SendMsg RESPONSE: "+error.getMessage() );
					Toast.makeText( ViewChatDetailsActivity.this, "Error sending the message!" +
							"\nCheck your internet connection and try again.", Toast.LENGTH_LONG ).show();
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put( "user_id", Utils.getMemberId( ViewChatDetailsActivity.this ) );
				// only the conversation is known here; it names the receiver
				params.put( "receiver_id", "0" );
				params.put( "conversation_id", getConversationId() );
				params.put( "message", msg );
				return params;
			}
		};
		req.setTag( TAG_REQUEST );
		// Timeouts grow from 10 s to 30 s, 90 s and 270 s over the 3 retries.
		req.setRetryPolicy( new DefaultRetryPolicy( 10000, 3, 2.0f ) );
		requestQ.add( req );
	}
}
