package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.velritix.ane.AirTWShare.util.CSearchFilter;
import com.velritix.ane.AirTWShare.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    AirHost host;

    @Before
    public void setUp() throws Exception {
        host = AirHost.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void registersThroughFormAndOtp() throws Exception {
        host.call("vansh_AddIndividual");
        MainExActivity main = host.next(host.activity);
        AddIndividualActivity add = host.next(main);
        assertFalse(add.getIntent().getBooleanExtra("otp_only", true));

        fillForm(add);
        Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(add.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        add.findViewById(R.id.btn_addphonto).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        add.findViewById(R.id.btn_submit).performClick();
        AirHost.idleUntil(() -> add.findViewById(R.id.edit_otp) != null);
        assertEquals("6", Utils.getMemberId(add));
        assertEquals("1", Utils.getGlobalId(add));
        JSONObject stored = host.server.data.getJSONArray("individuals").getJSONObject(5);
        assertEquals("आशा Shah", stored.getString("firstname") + " " + stored.getString("surname"));
        assertEquals("Shah/Mahesh/F/91-9825012345/1/Gujarat/Ahmedabad/Satellite", stored.getString("father_surname")
                + "/" + stored.getString("fathername") + "/" + stored.getString("gender") + "/"
                + stored.getString("phonenumber") + "/" + stored.getInt("community_id") + "/"
                + stored.getString("state") + "/" + stored.getString("city") + "/" + stored.getString("locality"));
        assertEquals("1990-03-15", stored.getString("dob"));
        assertTrue(stored.getString("photo").length() > 0);

        ((EditText) add.findViewById(R.id.edit_otp)).setText(host.server.otp("6"));
        add.findViewById(R.id.btn_submit).performClick();
        AirHost.idleUntil(add::isFinishing);
        host.deliverResult(add);
        assertEquals("[USER_REGISTERED SUCCESS]", host.events.toString());
        assertTrue(main.isFinishing());
        assertTrue(host.call("vansh_getSignupStatus").getAsBool());
    }

    @Test
    public void formRefusesMissingOrBadFieldsAndBackCancels() throws Exception {
        host.call("vansh_AddIndividual");
        MainExActivity main = host.next(host.activity);
        AddIndividualActivity add = host.next(main);

        submitExpecting(add, "Please select a Religion!");
        fillForm(add);
        ((EditText) add.findViewById(R.id.edit_fathername)).setText(" ");
        submitExpecting(add, "Please enter Father's First Name");
        ((EditText) add.findViewById(R.id.edit_fathername)).setText("Mahesh");
        ((EditText) add.findViewById(R.id.edit_phoneno)).setText("98250");
        submitExpecting(add, "Invalid phone number!\nPlease enter correct phone number.");
        select(add, R.id.spinner_city, "-- Select City --");
        submitExpecting(add, "Please select a city!");
        // the community fetched for Hindus is no choice for a Jain
        select(add, R.id.spinner_religion, "Jain");
        submitExpecting(add, "Please select a Community/Caste/Division");

        // an upload the server refuses (its community is gone) is reported, and leaves the search filters as they were
        fillForm(add);
        host.server.data.getJSONArray("communities").remove(0);
        add.findViewById(R.id.btn_submit).performClick();
        AirHost.idleUntil(() -> "Error submitting data!\nCheck your internet connection and try again.".equals(
                ShadowToast.getTextOfLatestToast()));
        CSearchFilter sf = new CSearchFilter(add);
        sf.loadFilters();
        assertFalse(sf.isCasteFiltersExist());
        assertEquals(5, host.server.data.getJSONArray("individuals").length());
        assertEquals("", Utils.getMemberId(add));

        add.onBackPressed();
        host.deliverResult(add);
        assertEquals("[USER_REGISTERED CANCELED]", host.events.toString());
        assertFalse(host.call("vansh_getSignupStatus").getAsBool());
    }

    @Test
    public void otpScreenVerifiesOnlyTheRightCode() throws Exception {
        // registered (member 5, organisation 2) but not verified: MainExActivity asks for the OTP only
        Utils.setMemberId(host.activity, "5");
        Utils.setGlobalId(host.activity, "2");
        host.call("vansh_AddIndividual");
        AddIndividualActivity add = host.next(host.next(host.activity));
        assertTrue(add.getIntent().getBooleanExtra("otp_only", false));
        assertEquals("2", add.getIntent().getStringExtra("global_id"));
        assertEquals("5", add.getPersonId());

        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter the OTP that you have received by SMS.", ShadowToast.getTextOfLatestToast());
        String old = host.server.otp("5");
        ((EditText) add.findViewById(R.id.edit_otp)).setText(old.equals("0000") ? "1111" : "0000");
        add.findViewById(R.id.btn_submit).performClick();
        AirHost.idleUntil(() -> "OTP does not match!\nPlease enter correct OTP.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertFalse(Utils.getOTPVerified(add));

        add.findViewById(R.id.btn_resend).performClick();
        AirHost.idleUntil(() -> "A new OTP has been sent to your phone number.".equals(ShadowToast.getTextOfLatestToast()));

        add.findViewById(R.id.btn_change_number).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_newnumber).getVisibility());
        select(add, R.id.spinner_country, "United Kingdom");
        ((EditText) add.findViewById(R.id.edit_new_phonenumber)).setText("7700900123");
        add.findViewById(R.id.btn_change_number).performClick();
        AirHost.idleUntil(() -> "Phone number updated. A new OTP has been sent to it.".equals(
                ShadowToast.getTextOfLatestToast()));
        assertEquals("44-7700900123", host.server.data.getJSONArray("individuals").getJSONObject(4).getString("phonenumber"));
        assertFalse(Utils.getOTPVerified(add));
    }

    /** Fills every field of the form with valid values; the community comes from the server. */
    private void fillForm(AddIndividualActivity add) throws Exception {
        select(add, R.id.spinner_religion, "Hindu");
        select(add, R.id.spinner_language, "Gujarati");
        Spinner cast = (Spinner) add.findViewById(R.id.spinner_cast);
        long now = SystemClock.uptimeMillis();
        cast.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AirHost.idleUntil(() -> cast.getAdapter() != null && cast.getCount() == 3);
        assertEquals("Lohana", cast.getItemAtPosition(2));
        select(add, R.id.spinner_cast, "Patel");
        select(add, R.id.spinner_state, "Gujarat");
        select(add, R.id.spinner_city, "Ahmedabad");
        select(add, R.id.spinner_locality, "Satellite");
        ((EditText) add.findViewById(R.id.edit_fathersurname)).setText("Shah");
        ((EditText) add.findViewById(R.id.edit_fathername)).setText("Mahesh");
        ((EditText) add.findViewById(R.id.edit_surname)).setText("Shah");
        ((EditText) add.findViewById(R.id.edit_name)).setText("आशा");
        add.findViewById(R.id.rbtn_female).performClick();
        ((DatePicker) add.findViewById(R.id.datePicker1)).updateDate(1990, 2, 15);
        ((EditText) add.findViewById(R.id.edit_phoneno)).setText("9825012345");
    }

    private static void select(Activity a, int spinnerId, String item) {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                AirHost.texts(a); // a layout pass: the spinner tells its listener
                AirHost.idle();
                return;
            }
        }
        fail("no " + item + " in the spinner");
    }

    private void submitExpecting(AddIndividualActivity add, String toast) {
        add.findViewById(R.id.btn_submit).performClick();
        AirHost.idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(add.findViewById(R.id.edit_otp) == null);
    }
}
