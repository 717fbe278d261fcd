/*
 * Shows a text box and a submit button. A non-empty message is posted with the member's id, the
 * receiver and conversation ids from the JMember extra, and the text, while a progress dialog is
 * up. Success ends the screen with RESULT_OK. Failure leaves it open with a toast so the user can
 * try again. Stopping the screen cancels any request still queued under its tag.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JMember;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one message to the member handed in as "key_member", in the conversation the two already
 * have ("0" starts a new one). Ends with RESULT_OK once the server has it.
 */
public class SendMsgActivity extends Activity {

	private static final String URL_send_message = "http://api.example/heads/send_message.php";

	/**
	 * Tag shared by every request this screen adds, so onStop can cancel them together.
	 */
	private static final String request_tag = "send_msg_request_tag";

	JMember member;

	EditText editMsg;

	RequestQueue requestQ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);

		// Read once here; getParams later reads receiver_id and conversation_id from it when the
		// request is sent.
		member = getIntent().getParcelableExtra("key_member");

		editMsg = (EditText) findViewById(R.id.edit_msg);
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = editMsg.getText().toString();
				// Empty text never reaches the server.
				if (!TextUtils.isEmpty(msg)) {
					sendMessage(msg);
				} else {
					Toast.makeText(SendMsgActivity.this, "Please type a message to send!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// Null when no message was sent yet, since sendMessage makes the queue on first use.
		if (requestQ != null)
			requestQ.cancelAll(request_tag);

		super.onStop();
	}

	final void sendMessage(final String msg) {
		if (requestQ == null)
			requestQ = Volley.newRequestQueue(getApplicationContext());

		StringRequest req = new StringRequest(Request.Method.POST, URL_send_message,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Extension.log("SEND_MESSAGE-RESPONSE: " + response);
						Progressor.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Progressor.dismiss();
						Extension.log("SEND_MESSAGE-ERROR: " + error.getMessage());
						Toast.makeText(SendMsgActivity.this, "Error sending message!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", Utils.getMemberId(SendMsgActivity.this));
				params.put("receiver_id", String.valueOf(member.receiver_id));
				params.put("conversation_id", String.valueOf(member.conversation_id));
				params.put("message", msg);
				return params;
			}
		};

		// The dialog is shown before queuing; both listeners dismiss it.
		Progressor.show(this, "", "Please wait...");
		req.setTag(request_tag);
		// Volley grows the timeout by timeout × 2 per retry: 10 s at first, then 30 s, 90 s and
		// 270 s over the 3 retries.
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2.0f));
		requestQ.add(req);
	}
}
