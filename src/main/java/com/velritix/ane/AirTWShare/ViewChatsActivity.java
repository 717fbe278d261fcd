/*
 * Lists the member's conversations and refreshes them each time the screen resumes. fetchData
 * posts the member id with "getmsg" set to "yes", parses the reply with JActiveChats.parseJson
 * into the adapter and redraws the list. A failure keeps the old list and shows a toast. A tapped
 * row passes its conversation id, as a string, to ViewChatDetailsActivity. Pending requests share
 * one tag and are cancelled in onStop.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JActiveChats;
import com.velritix.ane.AirTWShare.Models.JChatHead;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.util.HashMap;
import java.util.Map;

// The member's conversations, each with its last message; a click opens the conversation.
public class ViewChatsActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Tag on every fetch, so onStop cancels any fetch still in flight.
	 */
	private static final String TAG_REQUEST = "tag_request_get_chats";
	private static final String URL_get_chats = "http://api.example/heads/view_messages.php";
	ChatsAdapter mAdapter;
	RequestQueue requestQ;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Extension.log( "ViewChatsActivity.onCreate()" );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_view_chats );
		mAdapter = new ChatsAdapter( this );
		ListView list = (ListView)findViewById( R.id.chats_list );
		list.setAdapter( mAdapter );
		list.setOnItemClickListener( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the screen comes back
		// into view, such as on returning from a conversation.
		fetchData();
	}

	@Override
	protected void onStop()
	{
		if( requestQ != null ) {
			requestQ.cancelAll( TAG_REQUEST );
		}
		super.onStop();
	}

	final void fetchData()
	{
		Progressor.show( this, "", "Please wait..." );
		if( requestQ == null ) {
			requestQ = Volley.newRequestQueue( getApplicationContext() );
		}

		StringRequest req = new StringRequest( Request.Method.POST, URL_get_chats,
			new Response.Listener<String>(){
				@Override
				public void onResponse( String response )
				{
					Progressor.dismiss();
					Extension.log( "SUCCESS: RESPONSE: "+ response );
					// The whole list is replaced, not merged; if parsing gives null, the adapter
					// reports zero rows.
					mAdapter.data = JActiveChats.parseJson( response );
					mAdapter.notifyDataSetChanged();
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse( VolleyError error )
				{
					Progressor.dismiss();
					Extension.log( "Error RESPONSE: "+error.getMessage() );
					Toast.makeText( ViewChatsActivity.this, "Error getting data from server!" +
							"\nCheck your internet connection and try again.", Toast.LENGTH_LONG ).show();
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put( "user_id", Utils.getMemberId( ViewChatsActivity.this ) );
				params.put( "getmsg", "yes" );
				return params;
			}
		};
		req.setTag( TAG_REQUEST );
		req.setRetryPolicy( new DefaultRetryPolicy( 10000, 3, 2.0f ) );
		// Caching is off, so each resume asks the server again rather than reusing a stored reply.
		req.setShouldCache( false );
		requestQ.add( req );
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		JChatHead head = (JChatHead)mAdapter.getItem( position );
		Intent intent = new Intent( this, ViewChatDetailsActivity.class );
		// Sent as a string because ViewChatDetailsActivity reads it with getStringExtra.
		intent.putExtra( "conversation_id", String.valueOf( head.conversation_id ) );
		startActivity( intent );
	}

	private class ChatsAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		/**
		 * Null until the first successful fetch; getCount and getItem treat that as an empty list.
		 */
		JActiveChats data;

		public ChatsAdapter( Context context )
		{
			inflater = LayoutInflater.from( context );
		}

		@Override
		public int getCount()
		{
			// Zero rows before data arrives means getView is never asked for a row that does not
			// exist.
			return data != null ? data.messages.size() : 0;
		}

		@Override
		public Object getItem( int position )
		{
			return data != null ? data.messages.get( position ) : null;
		}

		@Override
		public long getItemId( int position ) { return position; }

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			// A recycled row is reused as it is; only its three texts are overwritten below.
			View v = convertView;
			if( v == null ) {
				v = inflater.inflate( R.layout.item_list_chat, parent, false );
			}
			JChatHead head = (JChatHead)getItem( position );
			((TextView)v.findViewById( R.id.text_name )).setText( head.name );
			((TextView)v.findViewById( R.id.text_lastmessage )).setText( head.message );
			((TextView)v.findViewById( R.id.text_timestamp )).setText( head.datestamp );
			return v;
		}
	}
}
