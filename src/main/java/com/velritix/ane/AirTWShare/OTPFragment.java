/*
 * Lets the user verify a one-time password sent by SMS, request a new one, or replace their phone
 * number. Each of these is a form-encoded POST through a single Volley queue that is created on
 * first use. The user id comes from the hosting AddIndividualActivity, which also receives the
 * success callback, so the fragment must be attached to that activity type. Every request shows
 * the shared Progressor dialog, which both response paths dismiss. onStop cancels pending requests
 * by tag, and onDestroy stops the queue; the country list for new numbers is parsed from a raw
 * JSON resource only when first needed.
 */
package com.velritix.ane.AirTWShare;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JCountriesData;
import com.velritix.ane.AirTWShare.util.Progressor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class OTPFragment extends Fragment {

    /**
     * These tags let onStop cancel each kind of pending request separately. Each request method
     * sets exactly one of them.
     */
    private static final String tag_request = "tag_request_send_otp";
    private static final String tag_request_resend = "tag_request_resend_otp";
    private static final String tag_update_phone = "tag_update_phone";

    private static final String TAG = "OTPFragment";

    private static final String    URL_send_otp = "http://api.example/heads/verifyOTP.php";
    private static final String    URL_resend_otp = "http://api.example/heads/resendOTP.php";
    private static final String    URL_update_phone = "http://api.example/heads/update_phonenumber.php";


    EditText    editOTP,
                editNewPhone;
    ViewGroup   layoutNewNumber;

    Spinner         spinnerCountry;
    Button          btnChangeNumber;

    /**
     * Created on the first request by setupRequestQueue and reused by all three request methods.
     * It stays null if no request was made, which onStop and onDestroy check before using it.
     */
    RequestQueue        requestQ;

    /**
     * Filled lazily by loadCountries when the change-number flow first needs it. It is not
     * assigned if the raw resource reads as empty.
     */
    JCountriesData countries = null;

    public OTPFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_otp, container, false);

        editOTP = (EditText) rootView.findViewById(R.id.edit_otp);
        editNewPhone = (EditText) rootView.findViewById(R.id.edit_new_phonenumber);
        layoutNewNumber = (ViewGroup) rootView.findViewById(R.id.layout_newnumber);

        spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_country);
        Button btnSubmit = (Button) rootView.findViewById(R.id.btn_submit);
        Button btnResend = (Button) rootView.findViewById(R.id.btn_resend);
        btnChangeNumber = (Button) rootView.findViewById(R.id.btn_change_number);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubmit();
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickResend();
            }
        });

        btnChangeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickChangePhoneNumber();
            }
        });

        return rootView;
    }

    /**
     * Reads the raw countries resource into a string and parses it. An IOException is only printed
     * and leaves json empty, in which case countries is not assigned. The stream is closed in
     * finally whether or not reading failed.
     */
    final void loadCountries() {
        InputStream is = null;
        String json="";

        try {
            is = getResources().openRawResource(R.raw.countries);
            json = loadTextFile(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is!=null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        if (!TextUtils.isEmpty(json)) {
            countries = new JCountriesData();
            countries.parseJson(json);
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read returns 0 or -1, then decodes all bytes at once
     * as UTF-8. Decoding the whole buffer means multi-byte characters split across a chunk
     * boundary are still decoded correctly.
     */
    private String loadTextFile(InputStream inputStream) throws IOException {
        ByteArrayOutputStream   byteStream = new ByteArrayOutputStream();
        byte                    bytes[] = new byte[1024*4];
        int                     len;

        while ((len = inputStream.read(bytes))>0) byteStream.write(bytes, 0, len);

        return new String(byteStream.toByteArray(), "UTF8");
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {

        // Pending requests are cancelled so their listeners do not show toasts after the fragment
        // leaves the screen. The dialog is dismissed here because a cancelled Volley request
        // delivers to neither listener.
        if (requestQ != null) {
            requestQ.cancelAll(tag_request);
            requestQ.cancelAll(tag_request_resend);
            requestQ.cancelAll(tag_update_phone);
            Progressor.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // stop halts the queue's dispatcher threads; a queue exists only if some request was made.
        if (requestQ != null) requestQ.stop();
        super.onDestroy();
    }

    final String getUserId() {
        // The host activity is cast directly, so the fragment must be attached to
        // AddIndividualActivity or this throws ClassCastException.
        return ((AddIndividualActivity)getActivity()).getPersonId();
    }

    final void onClickResend() {

        String  userid = getUserId();

        resendOTP(userid);
    }

    final void onClickSubmit() {

        // hide keyboard to users..
        View view = getActivity().getCurrentFocus();
        // The keyboard can only be hidden through the window token of a focused view, so nothing
        // is done when no view has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String otp = editOTP.getText().toString();

        // An empty entry is rejected locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(otp)) {
            Toast.makeText(getActivity(), "Please enter the OTP that you have received by SMS.", Toast.LENGTH_LONG).show();
        } else {
            String userid = getUserId();
            submitOTP(userid, otp);
        }
    }

    final void showToast(String msg, int duration) {
        Toast.makeText(getActivity(), msg, duration).show();
    }

    final void setupRequestQueue() {
        requestQ = Volley.newRequestQueue(getActivity().getApplicationContext());
    }
    
    /**
     * Posts user_id, OTP and verify=yes to the verify endpoint. The arguments are final so that
     * getParams, which Volley calls when it builds the body, can read them.
     */
    final void submitOTP(final String user_id, final String otp) {

        if (requestQ==null) setupRequestQueue();

        StringRequest req = new StringRequest(Request.Method.POST,
                    URL_send_otp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Extension.log("verifyOTP.php SUCCESS.RESPONSE: " + response);
                            Progressor.dismiss();
                            checkResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Extension.log("verifyOTP.php FAIL.RESPONSE: " + error.getMessage());
                            Progressor.dismiss();
                            showToast("Error verifying OTP!\nCheck your internet connection and try again.", Toast.LENGTH_LONG);
                        }
                    }) {

                @Override
                protected Map<String , String> getParams() throws AuthFailureError {

                    // Posting params to the verify url
                    Map<String , String> params = new HashMap<String , String>();

                    params.put("user_id", user_id);
                    params.put("OTP", otp);
                    params.put("verify", "yes");

                    return params;
                }
            };

        // Shown before queuing; whichever listener runs when the request finishes or fails
        // dismisses it.
        Progressor.show(getActivity(), "", "Please wait...");

        // Adding request to request queue
        req.setTag(tag_request);
        // Sets a 10 s initial timeout with up to 3 retries. The backoff multiplier of 2 makes
        // Volley add twice the current timeout on each retry, giving attempts of 10, 30, 90 and
        // 270 s.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2));
        requestQ.add(req);
    }

    /**
     * Expects a bare integer body, and trimming allows surrounding whitespace, so " 0\n" parses as
     * 0. A value of 0 hands off to the activity's otpVerificationSuccess, and 1 means a wrong
     * code. Any other integer is ignored without feedback, and a non-numeric body gets the same
     * toast as a network error.
     */
    final void checkResponse(String response) {

        try {
            int res = Integer.valueOf(response.trim());

            if (res==0) {

                AddIndividualActivity activity = (AddIndividualActivity) getActivity();
                activity.otpVerificationSuccess();

            } else if (res==1) {
                showToast("OTP does not match!\nPlease enter correct OTP.", Toast.LENGTH_LONG);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            showToast("Error verifying OTP!\nCheck your internet connection and try again.", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same flow as submitOTP, but it sends resend=OTP. The server's body is shown to the user
     * as-is instead of being parsed.
     */
    final void resendOTP(final String user_id) {

        if (requestQ==null) setupRequestQueue();

        StringRequest req = new StringRequest(Request.Method.POST,
                URL_resend_otp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Extension.log("resendOTP.php SUCCESS.RESPONSE: " + response);
                        Progressor.dismiss();
                        showToast(response, Toast.LENGTH_LONG);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Extension.log("verifyOTP.php FAIL.RESPONSE: " + error.getMessage());
                        Progressor.dismiss();
                        showToast("Error resending OTP!\nCheck your internet connection and try again.", Toast.LENGTH_LONG);
                    }
                }) {

            @Override
            protected Map<String , String> getParams() throws AuthFailureError {

                // Posting params to the resend url
                Map<String , String> params = new HashMap<String , String>();

                params.put("user_id", user_id);
                params.put("resend", "OTP");

                return params;
            }
        };

        Progressor.show(getActivity(), "", "Please wait...");

        // Adding request to request queue
        req.setTag(tag_request_resend);
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2));
        requestQ.add(req);
    }

    /**
     * Acts as a two-step button. While the new-number layout is hidden, a press reveals it,
     * relabels the button and fills the country spinner. Once the layout is visible, every later
     * press validates and submits, since nothing here hides the layout again.
     */
    final void onClickChangePhoneNumber() {

        if (layoutNewNumber.getVisibility()==View.GONE) {

            layoutNewNumber.setVisibility(View.VISIBLE);
            btnChangeNumber.setText(R.string.btn_title_update_number);

            // The list is loaded only once; later presses reuse the parsed countries.
            if (countries == null) loadCountries();

            ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item,countries.getCountryNames());

            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(countryAdapter);
            // Preselects the entry named India, using the index that countries reports for it.
            spinnerCountry.setSelection(countries.getIndexForCountry("India"));

        } else {
            // The input is trimmed first, so a blank entry falls to the empty-number toast, and
            // the digits-only check runs on the trimmed text.
            String newnumber = editNewPhone.getText().toString().trim();
            if (newnumber!=null && !newnumber.isEmpty()) {
                if (!TextUtils.isDigitsOnly(newnumber)) {
                    showToast("Please enter only digits in phone number.", Toast.LENGTH_LONG);
                }
                else {
                    if (countries == null) loadCountries();

                    // The spinner's selected name is mapped back to its country id, and the number
                    // is sent as id, hyphen, digits. For example, id C and input 12345 give
                    // C-12345.
                    String code = countries.getIdForCountry(spinnerCountry.getSelectedItem().toString().trim());
                    newnumber = code.trim() + "-" + newnumber.trim();

                    Extension.log("SENDING NEW NUMBER TO UPDATE: " + newnumber);

                    updatePhoneNumber(newnumber);
                }
            }
            else {
                showToast("Please enter new phone number!", Toast.LENGTH_LONG);
            }
        }
    }

    final void updatePhoneNumber(final String phonenumber) {

        if (requestQ == null) setupRequestQueue();

        StringRequest req = new StringRequest(Request.Method.POST,
                URL_update_phone,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Extension.log("UPDATE PHONE RESPONSE SUCCESS: " + response);
                        Progressor.dismiss();
                        showToast(response, Toast.LENGTH_LONG);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Extension.log("UPDATE PHONE RESPONSE ERROR: " + error.getMessage());
                        Progressor.dismiss();
                        showToast("Error updating phone number!\nCheck your internet connection andr try again.", Toast.LENGTH_LONG);
                    }
                }) {

            @Override
            protected Map<String , String> getParams() throws AuthFailureError {

                // Posting params to the update url
                Map<String , String> params = new HashMap<String , String>();

                // Unlike the other requests, the user id is read from the activity when Volley
                // builds the body, not captured when the request is created.
                params.put("user_id", getUserId());
                params.put("phonenumber", phonenumber);
                params.put("update", "phone");

                return params;
            }
        };

        Progressor.show(getActivity(), "", "Please wait...");

        // Adding request to request queue
        req.setTag(tag_update_phone);
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2));
        requestQ.add(req);
    }

}
