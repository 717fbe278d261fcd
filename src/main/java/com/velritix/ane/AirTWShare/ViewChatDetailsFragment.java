package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JChatDetail;
import com.velritix.ane.AirTWShare.Models.JChatDetailsData;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ViewChatDetailsFragment extends ListFragment implements AdapterView.OnItemClickListener
{
	private static final String TAG_REQUEST = "tag_request_get_chat_details";
	private static final String URL_get_details = "http://api.example/heads/view_message_details.php";
	ImageLoader mImageLoader;
	ChatDetailsAdapter mAdapter;
	EditText editNewMsg;
	RequestQueue requestQ;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		Extension.log( "ViewChatDetailsFragment.onCreateView()" );
		View v = inflater.inflate( R.layout.fragment_view_chat_details, container, false );
		editNewMsg = (EditText)v.findViewById( R.id.edit_new_msg );
		ImageButton btnSendMsg = (ImageButton)v.findViewById( R.id.btn_sendmsg);
		btnSendMsg.setOnClickListener( onClickSendMsg );
		mAdapter = new ChatDetailsAdapter( getActivity() );
		return v;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		Extension.log( "ViewChatDetailsFragment.onActivityCreated()" );
		super.onActivityCreated( savedInstanceState );
		setListAdapter( mAdapter );
		getListView().setOnItemClickListener( this );
		checkInternet();
	}
	
	@Override
	public void onResume()
	{
		Extension.log( "ViewChatDetailsFragment.onResume()" );
		super.onResume();
		if( Utils.isInternetConnected( getActivity() ) ) {
			fetchData();
		}
	}

	@Override
	public void onStop()
	{
		Extension.log( "ViewChatDetailsFragment.onStop()" );
	    if( requestQ != null ) {
	    	requestQ.cancelAll( TAG_REQUEST );
	    }
	    super.onStop();
	}

	@Override
	public void onDestroy()
	{
		if( requestQ != null ) {
			requestQ.stop();
		}
		super.onDestroy();
	}
	
	final String formattedDateTimeLabel( String timestamp )
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");  
		Date dt = new Date(); 
		try {
			dt = sdf.parse( timestamp );
		} catch( ParseException e ) {
			e.printStackTrace();
		}
		
		Date now = new Date();
		String ret = DateUtils.formatSameDayTime( dt.getTime(), now.getTime(), DateFormat.MEDIUM, DateFormat.SHORT ).toString();
		Extension.log( "DATETIMESTAMP: "+timestamp+" - TO: "+ret);
		return ret;
	}
	
	final void checkInternet()
	{
		if( !Utils.isInternetConnected( getActivity() ) )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
			builder.setTitle( "Warning" );
			builder.setMessage( "No Internet Connection!\nTry again." );
			builder.setCancelable( false );
			builder.setPositiveButton( "Ok",new DialogInterface.OnClickListener(){
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	final void processData( String json )
	{
		mAdapter.parseJson( json );
		mAdapter.notifyDataSetChanged();
		getListView().post( new Runnable(){
			@Override
			public void run() {
				getListView().setSelection( mAdapter.getCount() - 1 );
			}
		});
	}
	
	final void setupRequestQueue()
	{
		requestQ = Volley.newRequestQueue( getActivity().getApplicationContext() );
		mImageLoader = new ImageLoader( requestQ, new ImageLoader.ImageCache(){
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>( 20 );
			@Override
			public Bitmap getBitmap( String url ) {
				return cache.get( url );
			}
			@Override
			public void putBitmap( String url, Bitmap bitmap ) {
				cache.put( url, bitmap );
			}
		});
	}
	
	final void showBusy( boolean flag ) {
		if( flag ) {
			Progressor.show( getActivity(), "", "Please wait..." );
		} else {
			Progressor.dismiss();
		}
	}
	
	final String getUserId() {
		return Utils.getMemberId( getActivity() );
	}
	
	final String getGlobalId() {
		return Utils.getGlobalId( getActivity() );
	}
	
	final String getConversationId() {
		return ((ViewChatDetailsActivity)getActivity()).getConversationId();
	}
	
	final void fetchData()
	{
		showBusy( true );
		if( requestQ == null ) {
			setupRequestQueue();
		}
		
		StringRequest req = new StringRequest( Request.Method.POST, URL_get_details, 
			new Response.Listener<String>(){
				@Override
				public void onResponse( String response )
				{
					showBusy( false );
					Extension.log( "SUCCESS: RESPONSE: "+ response );
					processData( response );
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse( VolleyError error )
				{
					showBusy( false );
					Extension.log( "Error RESPONSE: "+error.getMessage() );
					Toast.makeText( getActivity(), "Error getting data from server!" + 
							"\nCheck your internet connection and try again.", Toast.LENGTH_LONG ).show();
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put( "conversation_id", getConversationId() );
				params.put( "getmsgdet", "yes" );
				return params;
			}
		};
		req.setTag( TAG_REQUEST );
        req.setRetryPolicy( new DefaultRetryPolicy( 10000, 3, 2.0f ) );
        req.setShouldCache( false );
        requestQ.add( req );
	}
	
	public final void onMsgSent()
	{
		editNewMsg.setText( "" );
		fetchData();
	}
	
	final View.OnClickListener onClickSendMsg = new View.OnClickListener(){
		@Override
		public void onClick( View v )
		{
			View view = getActivity().getWindow().getCurrentFocus();
			if(view != null) 
			{
				InputMethodManager inm = (InputMethodManager)getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
				inm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
			}
			
			String msg = editNewMsg.getText().toString().trim();
			if( !TextUtils.isEmpty( msg ) ) 
			{
				((ViewChatDetailsActivity)getActivity()).sendMsg( msg );
			} else {
				Toast.makeText( getActivity(), "Please type a message to send!", Toast.LENGTH_SHORT ).show();
			}
		}
	};
	

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
	}


	private class ChatDetailsAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		JChatDetailsData data;

		public ChatDetailsAdapter( Context context )
		{
			inflater = LayoutInflater.from( context );
			data = null;
		}

		public void parseJson( String json )
		{
			data = JChatDetailsData.parseJson( json );
		}

		public Object getData() { return data; }

		@Override
		public int getCount()
		{
			return data != null ? data.messages_details.size() : 0;
		}

		@Override
		public Object getItem( int position )
		{
			return data != null ? data.messages_details.get( position ) : null;
		}

		@Override
		public long getItemId( int position ) { return position; }

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View v = convertView;
			JChatDetail detail = (JChatDetail) getItem( position );
			boolean sent = Integer.parseInt( getUserId() ) == detail.sender_id;
			ViewHolder holder;
			
			if( v == null )
			{
				v = inflater.inflate( R.layout.item_list_chatmsg, parent, false );
				holder = new ViewHolder();
				v.setTag( holder );
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			if(sent) {
				holder.message = (TextView)v.findViewById( R.id.text_message_sent );
				holder.datestamp = (TextView)v.findViewById( R.id.text_timestamp_sent );
				v.findViewById( R.id.group_sent ).setVisibility( View.VISIBLE );
				v.findViewById( R.id.group_received ).setVisibility( View.GONE );
			} else {
				holder.message = (TextView)v.findViewById( R.id.text_message_received );
				holder.datestamp = (TextView)v.findViewById( R.id.text_timestamp_received );
				v.findViewById( R.id.group_sent ).setVisibility( View.GONE );
				v.findViewById( R.id.group_received ).setVisibility( View.VISIBLE );
			}
			holder.message.setText( detail.message );
			holder.datestamp.setText(formattedDateTimeLabel( detail.datestamp ) );
			return v;
		}

		private class ViewHolder
		{
			public TextView message;
			public TextView datestamp;
		}

	}
}
