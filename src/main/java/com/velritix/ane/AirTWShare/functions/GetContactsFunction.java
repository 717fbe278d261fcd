package com.velritix.ane.AirTWShare.functions;

import android.database.Cursor;
import android.net.Uri;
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

import java.util.HashMap;
import java.util.Map;

public class GetContactsFunction extends BaseFunction {


    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,

        };
        Cursor people = Extension.context.getActivity().getContentResolver().query(uri, projection, null, null, null);
        int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        FREArray contacts = null;


        int contactIndex = 0;
        // Used only as a set of names already added. The values are never read.
        Map<String,String> data = new HashMap<String,String>();
        try {
            // Starts at length 0 and grows by one for each contact accepted.
            contacts = FREArray.newArray(contactIndex);
            if (people.moveToFirst()) {
                do {
                    String name = people.getString(indexName);
                    String number = people.getString(indexNumber);
                    // Skips numbers of four characters or fewer, so "1234" is dropped and "12345"
                    // is kept.
                    if (number==null || number.isEmpty() || number.length()<=4) continue;
                    // one entry per contact name
                    if (data.containsKey(name)) continue;
                    data.put(name,"");
                    FREObject contact = FREObject.newObject("Object", null);
                    contact.setProperty("CONTACT_NAME", FREObject.newObject(name));
                    contact.setProperty("PHONE_NUMBER", FREObject.newObject(number));
                    // The array has to be lengthened before setObjectAt, because the index must
                    // lie within the current length.
                    contacts.setLength(contactIndex + 1);
                    contacts.setObjectAt(contactIndex, contact);
                    contactIndex += 1;
                } while (people.moveToNext());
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
        } finally {
            people.close();
        }
        return contacts;
    }
}
