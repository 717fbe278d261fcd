package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    AirHost host;

    @Before
    public void setUp() throws Exception {
        host = AirHost.launch();
        host.contacts.clear();
        host.contacts.add("Sunita Patel", "+91 98250 00002", "079 2630 0000");
        host.contacts.add("Anil Mehta", "99090 11111");
    }

    @After
    public void tearDown() {
        host.close();
    }

    static ListView list(ContactsListActivity a) throws Exception {
        final ListView list = ((ContactsListFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.contact_list)).getListView();
        AirHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void picksConfirmsOrCancelsAContact() throws Exception {
        host.call("selectSingleContact");
        ContactsListActivity picker = host.next(host.activity);
        ListView list = list(picker);
        assertEquals(Arrays.asList("Anil Mehta", "Sunita Patel"), AirHost.texts(picker).subList(0, 2));

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AirHost.texts(picker).contains("Sunita Patel\n+91 98250 00002")); // first number only
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AirHost.idle();
        assertEquals(Arrays.asList("CONTACT_SELECTED Sunita Patel-$-+91 98250 00002"), host.events);
        assertTrue(picker.isFinishing());

        host.call("selectSingleContact");
        picker = host.next(host.activity);
        picker.onBackPressed();
        assertEquals("CONTACT_CANCELLED CANCELLED", host.events.get(1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void searchListsMatchingContactsOnly() throws Exception {
        // The system's search reaches the list: a searchable configuration, and a new results screen.
        ActivityInfo info = host.activity.getPackageManager().getActivityInfo(
                new ComponentName(host.activity, ContactsListActivity.class), PackageManager.GET_META_DATA);
        assertEquals(R.xml.searchable_contacts, info.metaData.getInt("android.app.searchable"));
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, info.launchMode);
        Intent search = new Intent(host.activity, ContactsListActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pat")
                .putExtra("select_single_contact", true);
        ContactsListActivity picker = Robolectric.buildActivity(ContactsListActivity.class, search).setup().get();
        ListView list = list(picker);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Contacts matching \"pat\"", picker.getTitle().toString());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AirHost.idle();
        assertEquals(Arrays.asList("CONTACT_SELECTED Sunita Patel-$-+91 98250 00002"), host.events);
    }

    @Test
    public void getContactsAnswersNamesAndNumbers() throws Exception {
        host.contacts.add("Voicemail", "121");   // too short
        host.contacts.add("Anil Mehta", "079 2630 1111"); // same name again
        host.contacts.add("Priya Shah");          // no number
        FREArray contacts = (FREArray) host.call("getContacts");
        assertEquals(2, contacts.getLength());
        List<String> got = Arrays.asList(entry(contacts.getObjectAt(0)), entry(contacts.getObjectAt(1)));
        assertEquals(Arrays.asList("Sunita Patel +91 98250 00002", "Anil Mehta 99090 11111"), got);
    }

    static String entry(FREObject o) throws Exception {
        return o.getProperty("CONTACT_NAME").getAsString() + " " + o.getProperty("PHONE_NUMBER").getAsString();
    }
}
