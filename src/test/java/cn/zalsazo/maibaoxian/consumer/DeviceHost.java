package cn.zalsazo.maibaoxian.consumer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts and media store as the pickers and the camera leave them to the app: a
 * picked contact answers its name and id, its numbers come from the phone table; a file handed to
 * the camera is scanned into a content uri (the platform does this for file:// outputs) and a
 * content uri answers its file path in the _data column.
 */
public class DeviceHost extends ContentProvider {
    static final List<String[]> CONTACTS = new ArrayList<>();
    static final List<String> FILES = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(DeviceHost.class, "media");
        Robolectric.setupContentProvider(DeviceHost.class, "com.android.contacts");
    }

    /** A contact with a name and numbers; returns the uri the contact picker hands back. */
    static Uri contact(String name, String... numbers) {
        String[] c = new String[numbers.length + 1];
        c[0] = name;
        System.arraycopy(numbers, 0, c, 1, numbers.length);
        CONTACTS.add(c);
        return Uri.parse("content://com.android.contacts/contacts/" + (CONTACTS.size() - 1));
    }

    /** The content uri of a file in the media store (added when new). */
    public static Uri media(String path) {
        if (!FILES.contains(path)) {
            FILES.add(path);
        }
        return Uri.parse("content://media/external/images/media/" + FILES.indexOf(path));
    }

    /** The file behind a media uri. */
    public static String path(Uri uri) {
        return FILES.get(Integer.parseInt(uri.getLastPathSegment()));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, media(arg));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if ("media".equals(uri.getAuthority())) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path(uri)});
            return c;
        }
        if (uri.getPath().startsWith("/contacts/")) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
            String id = uri.getLastPathSegment();
            c.addRow(new Object[]{id, CONTACTS.get(Integer.parseInt(id))[0]});
            return c;
        }
        // phone rows of one contact: "contact_id = ?" with the id as argument, or "contact_id = <id>"
        String id = args != null ? args[0] : selection.replaceAll("\\D", "");
        MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1"});
        String[] contact = CONTACTS.get(Integer.parseInt(id));
        for (int i = 1; i < contact.length; i++) {
            c.addRow(new Object[]{id, contact[i]});
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
