// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// doesn't have. It answers the queries the app makes from a small in-memory table of contacts
// that the tests and the example fill: the contacts list and filter, a contact by id, and the
// phone numbers (all, or of one contact).
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each query builds rows from the in-memory list, narrows them by an optional selection, sorts
 * them and copies the projected columns into a MatrixCursor; phone ids restart in each query.
 */
public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, FILTER = 3, PHONES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }
    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
    private static final String[] PHONE_COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};

    /** Contacts as {id, name, numbers...}. */
    private final List<Object[]> contacts = new ArrayList<Object[]>();

    @Override
    public boolean onCreate() {
        add("Sunita Patel", "+91 98250 00002");
        add("Anil Mehta", "+91 99090 11111", "079 2630 0000");
        add("Priya Shah", "98765 43210");
        add("Voicemail", "121");
        return true;
    }

    /** Stores a contact with its phone numbers (none, one or more); answers its id. */
    public synchronized long add(String name, String... numbers) {
        long id = contacts.isEmpty() ? 1 : (Long) contacts.get(contacts.size() - 1)[0] + 1;
        contacts.add(new Object[] {id, name, numbers});
        return id;
    }

    /** Removes every contact. */
    public synchronized void clear() {
        contacts.clear();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        long phoneId = 0;
        for (Object[] c : contacts) {
            String name = (String) c[1];
            String[] numbers = (String[]) c[2];
            if (match == PHONES) {
                for (String number : numbers) {
                    rows.add(new Object[] {++phoneId, c[0], name, number});
                }
            } else if ((match != CONTACT || c[0].equals(ContentUris.parseId(uri)))
                    && (match != FILTER || matchesName(name, uri.getLastPathSegment()))) {
                rows.add(new Object[] {c[0], name, numbers.length > 0 ? 1 : 0});
            }
        }
        String[] columns = match == PHONES ? PHONE_COLUMNS : CONTACT_COLUMNS;
        rows = select(rows, columns, selection, selectionArgs);
        if (sortOrder != null) {
            // Only the first word of sortOrder names the column, compared as lowercased strings,
            // so DESC and further keys are ignored, unlike SQL ORDER BY in the real provider.
            final int key = Arrays.asList(columns).indexOf(sortOrder.split(" ")[0]);
            rows.sort(Comparator.comparing((Object[] r) -> String.valueOf(r[key]).toLowerCase(Locale.ROOT)));
        }
        String[] wanted = projection == null ? columns : projection;
        MatrixCursor cursor = new MatrixCursor(wanted);
        for (Object[] r : rows) {
            Object[] out = new Object[wanted.length];
            for (int i = 0; i < wanted.length; i++) {
                out[i] = r[Arrays.asList(columns).indexOf(wanted[i])];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    /** As the provider's filter: the name, or one of its words, starts with the query. */
    private static boolean matchesName(String name, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        for (String word : name.split(" ")) {
            if (word.toLowerCase(Locale.ROOT).startsWith(q)) {
                return true;
            }
        }
        return name.toLowerCase(Locale.ROOT).startsWith(q);
    }

    /** A selection of the form "column = ?" (all the app uses); none selects every row. */
    private static List<Object[]> select(List<Object[]> rows, String[] columns, String selection, String[] args) {
        if (selection == null) {
            return rows;
        }
        // Unlike the real provider, which takes SQL selections, this accepts a single "column = ?"
        // term and throws on anything else.
        Matcher m = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*").matcher(selection);
        int column = m.matches() ? Arrays.asList(columns).indexOf(m.group(1)) : -1;
        if (column < 0) {
            throw new IllegalArgumentException("Unsupported selection " + selection);
        }
        List<Object[]> selected = new ArrayList<Object[]>();
        for (Object[] r : rows) {
            if (String.valueOf(r[column]).equals(args[0])) {
                selected.add(r);
            }
        }
        return selected;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type here, where the real provider names one per URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
