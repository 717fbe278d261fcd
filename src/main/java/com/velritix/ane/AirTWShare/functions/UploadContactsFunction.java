package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device's contacts to the server as the member's referrals. Once the server holds at
 * least min_referrals of them, referrals are marked done. CONTACTS_UPLOADED carries the server's
 * count; any failure is reported as CONTACTS_UPLOAD_ERROR.
 */
public class UploadContactsFunction extends BaseFunction {

    private static final String URL_save_referrals = "http://api.example/heads/save_referrals.php";

    RequestQueue requestQ;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        final FREContext ctx = context;
        final Activity activity = context.getActivity();
        try {
            final String referrals = readContacts(activity).toString();
            final String userId = Utils.getMemberId(activity);
            final int minReferrals = activity.getResources().getInteger(ctx.getResourceId("integer.min_referrals"));
            if (requestQ == null) {
                requestQ = Volley.newRequestQueue(activity.getApplicationContext());
            }
            StringRequest req = new StringRequest(Request.Method.POST, URL_save_referrals,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Extension.log("uploadContacts(): RESPONSE: " + response);
                            int count;
                            try {
                                count = Integer.parseInt(response.trim());
                            } catch (NumberFormatException e) {
                                ctx.dispatchStatusEventAsync("CONTACTS_UPLOAD_ERROR", response);
                                return;
                            }
                            if (count >= minReferrals) {
                                Utils.setReferralsDone(activity, true);
                            }
                            ctx.dispatchStatusEventAsync("CONTACTS_UPLOADED", String.valueOf(count));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Extension.log("uploadContacts(): Error RESPONSE: " + error.getMessage());
                            ctx.dispatchStatusEventAsync("CONTACTS_UPLOAD_ERROR", String.valueOf(error.getMessage()));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", userId);
                    params.put("referrals", referrals);
                    params.put("refer", "yes");
                    return params;
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2f));
            requestQ.add(req);
        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("uploadContacts(): " + e.getMessage());
            ctx.dispatchStatusEventAsync("CONTACTS_UPLOAD_ERROR", String.valueOf(e.getMessage()));
        }
        return null;
    }

    /** The contacts as GetContactsFunction lists them. */
    private JSONArray readContacts(Activity activity) throws Exception {
        JSONArray referrals = new JSONArray();
        for (Map.Entry<String, String> contact : GetContactsFunction.readContacts(activity).entrySet()) {
            referrals.put(new JSONObject().put("name", contact.getKey()).put("phonenumber", contact.getValue()));
        }
        return referrals;
    }
}
