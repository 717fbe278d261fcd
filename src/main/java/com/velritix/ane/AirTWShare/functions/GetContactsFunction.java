/*
 * Returns the device's phone contacts to ActionScript as an array of objects, each with
 * CONTACT_NAME and PHONE_NUMBER. readContacts queries the contacts provider into an ordered
 * name-to-number map. call copies each entry into a new FREObject and appends it to the array.
 */
package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.Extension;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetContactsFunction extends BaseFunction {


    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        FREArray contacts = null;


        int contactIndex = 0;
        try {
            // The array starts empty and grows by one slot per contact, so three map entries end
            // with length 3 at indices 0, 1 and 2.
            contacts = FREArray.newArray(contactIndex);
            for (Map.Entry<String, String> entry : readContacts(Extension.context.getActivity()).entrySet()) {
                FREObject contact = FREObject.newObject("Object", null);
                contact.setProperty("CONTACT_NAME", FREObject.newObject(entry.getKey()));
                contact.setProperty("PHONE_NUMBER", FREObject.newObject(entry.getValue()));
                // The length is set before storing, so the index being written always exists.
                contacts.setLength(contactIndex + 1);
                contacts.setObjectAt(contactIndex, contact);
                contactIndex += 1;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        } catch (FREASErrorException e) {
            e.printStackTrace();
        } catch (FRENoSuchNameException e) {
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        } catch (FREReadOnlyException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * The device's contacts in provider order, name to number, one entry per name. Numbers of four
     * characters or fewer are skipped, so "1234" is dropped and "12345" is kept.
     */
    static Map<String, String> readContacts(Activity activity) {
        // Passing no selection and no sort order means every phone row is returned in the
        // provider's own order.
        Cursor people = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                }, null, null, null);
        Map<String, String> contacts = new LinkedHashMap<String, String>();
        try {
            int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (people.moveToNext()) {
                String name = people.getString(indexName);
                String number = people.getString(indexNumber);
                // One contact can have several phone rows, and this check runs on each one.
                if (number == null || number.isEmpty() || number.length() <= 4) continue;
                // The first number seen for a name wins, and later rows for the same display name
                // are ignored. Two different people with the same display name therefore collapse
                // into one entry.
                if (!contacts.containsKey(name)) contacts.put(name, number);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            people.close();
        }
        return contacts;
    }
}
