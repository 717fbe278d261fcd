package com.velritix.ane.AirTWShare;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.velritix.ane.AirTWShare.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralsTest {

    AirHost host;

    @Before
    public void setUp() throws Exception {
        host = AirHost.launch();
        host.signIn("1");
        host.contacts.clear();
        host.contacts.add("Sunita Patel", "+91 98250 00002");
        host.contacts.add("Anil Mehta", "+91 99090 11111");
        host.contacts.add("Priya Shah", "98765 43210");
        host.contacts.add("Voicemail", "121"); // not sent
        host.contacts.add("Mehul Joshi", "98980 12345");
    }

    @After
    public void tearDown() {
        host.close();
    }

    void upload(final String expected) throws Exception {
        host.events.clear();
        host.call("uploadContacts");
        AirHost.idleUntil(() -> !host.events.isEmpty());
        assertEquals(expected, host.events.get(0));
    }

    @Test
    public void referralsAreDoneOnceFiveAreUploaded() throws Exception {
        upload("CONTACTS_UPLOADED 4");
        assertFalse(host.call("vansh_getReferralStatus").getAsBool());
        // the referral-mode list can't be left yet
        host.call("vansh_SuggestMembers");
        ContactsListActivity picker = host.next(host.activity);
        assertFalse(picker.isSelectSingleContact());
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        assertEquals("Please refer at least 5 contacts to proceed!", ShadowToast.getTextOfLatestToast());

        host.contacts.add("Kiran Patel", "9825000003");
        upload("CONTACTS_UPLOADED 5");
        assertTrue(host.call("vansh_getReferralStatus").getAsBool());
        JSONObject sent = host.server.data.getJSONObject("referrals").getJSONArray("1").getJSONObject(0);
        assertEquals("Sunita Patel +91 98250 00002", sent.getString("name") + " " + sent.getString("phonenumber"));
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void uploadErrorIsReported() throws Exception {
        System.setProperty("http.proxyPort", "1"); // server unreachable
        host.call("uploadContacts");
        AirHost.idleUntil(() -> !host.events.isEmpty());
        assertTrue(host.events.get(0).startsWith("CONTACTS_UPLOAD_ERROR"));
        assertFalse(Utils.getReferralsDone(host.activity));
    }

    @Test
    public void referralsFailingAfterTheScreenIsLeftAreDropped() throws Exception {
        host.server.data.remove("referrals"); // the server fails
        host.call("vansh_ViewReferrals");
        Intent open = shadowOf(host.activity).getNextStartedActivity();
        synchronized (host.server) { // it answers only once the screen is left
            Robolectric.buildActivity(ViewReferralsActivity.class, open).setup().pause().stop().destroy();
        }
        for (int i = 0; i < 50; i++) { // the error's time to arrive
            AirHost.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void viewReferralsShowsJoinedAndRemindsTheOthers() throws Exception {
        host.server.data.getJSONObject("referrals").put("1", new JSONArray()
                .put(new JSONObject().put("name", "Sunita Patel").put("phonenumber", "+91 98250 00002"))
                .put(new JSONObject().put("name", "Anil Mehta").put("phonenumber", "+91 99090 11111")));
        host.call("vansh_ViewReferrals");
        ViewReferralsActivity referrals = host.next(host.activity);
        final ListView list = ((ViewReferralsFragment) referrals.getSupportFragmentManager()
                .findFragmentById(R.id.referrals_list)).getListView();
        AirHost.idleUntil(() -> list.getAdapter().getCount() == 2);
        View joined = list.getAdapter().getView(0, null, list);
        View notYet = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, joined.findViewById(R.id.text_status).getVisibility());
        assertEquals(View.GONE, joined.findViewById(R.id.btn_remind).getVisibility());
        assertEquals(View.GONE, notYet.findViewById(R.id.text_status).getVisibility());

        // no WhatsApp: a chooser; with WhatsApp: straight to it
        notYet.findViewById(R.id.btn_remind).performClick();
        Intent chooser = shadowOf(referrals).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Anil Mehta, this is to remind you that I have added you to Patel community"));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(referrals.getPackageManager()).installPackage(whatsapp);
        notYet.findViewById(R.id.btn_remind).performClick();
        assertEquals("com.whatsapp", shadowOf(referrals).getNextStartedActivity().getPackage());

        // "Refer now" opens the contacts list in referral mode
        referrals.findViewById(R.id.btn_refernow).performClick();
        ContactsListActivity picker = host.next(host.activity);
        assertFalse(picker.isSelectSingleContact());
    }
}
