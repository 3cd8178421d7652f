package com.a8.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts provider (the host's, not QT's): phone rows with name, number, photo id,
 * contact id and data version, sorted by a pinyin sort key as a Chinese phone sorts them, and the
 * contacts' photos.
 */
public class PhoneContacts extends ContentProvider {

	private static Object installedFor;
	private static final List<Object[]> rows = new ArrayList<Object[]>();
	private static final List<byte[]> photos = new ArrayList<byte[]>();
	private static long nextId;

	static void install() {
		if (installedFor != RuntimeEnvironment.getApplication()) {
			rows.clear();
			photos.clear();
			nextId = 1;
			Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
			installedFor = RuntimeEnvironment.getApplication();
		}
	}

	/** Adds a contact; photo may be null. Returns its contact id. */
	static synchronized long add(String name, byte[] photo, String... numbers) {
		long id = nextId++;
		photos.add(photo);
		for (String n : numbers) {
			rows.add(new Object[] { name, n, photo == null ? 0L : id, id, 1L });
		}
		return id;
	}

	/** Changes the number of a contact, as the user would edit it; its data version goes up. */
	static synchronized void changeNumber(String oldNum, String newNum) {
		for (Object[] r : rows) {
			if (oldNum.equals(r[1])) {
				r[1] = newNum;
				r[4] = (Long) r[4] + 1;
			}
		}
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(
				ContactsContract.Contacts.CONTENT_URI, null);
	}

	static String sortKey(String name) {
		StringBuilder b = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			b.append(py != null && py.length > 0 ? py[0] : String.valueOf(c)).append(' ');
		}
		return b.toString().toLowerCase();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		List<String> seg = uri.getPathSegments();
		if (seg.size() == 3 && "photo".equals(seg.get(2))) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.Photo.PHOTO });
			int i = (int) Long.parseLong(seg.get(1)) - 1;
			if (i >= 0 && i < photos.size() && photos.get(i) != null) {
				c.addRow(new Object[] { photos.get(i) });
			}
			return c;
		}
		String[] cols = projection != null ? projection : new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		List<Object[]> sorted = new ArrayList<Object[]>(rows);
		Collections.sort(sorted, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return sortKey((String) a[0]).compareTo(sortKey((String) b[0]));
			}
		});
		MatrixCursor c = new MatrixCursor(cols);
		for (Object[] r : sorted) {
			Object[] out = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				out[i] = column(r, cols[i]);
			}
			c.addRow(out);
		}
		return c;
	}

	private static Object column(Object[] r, String col) {
		if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(col)) {
			return r[0];
		} else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(col)) {
			return r[1];
		} else if (ContactsContract.CommonDataKinds.Phone.PHOTO_ID.equals(col)) {
			return r[2];
		} else if (ContactsContract.CommonDataKinds.Phone.CONTACT_ID.equals(col)
				|| "_id".equals(col)) {
			return r[3];
		} else if ("data_version".equals(col)) {
			return r[4];
		} else if ("sort_key_alt".equals(col) || "sort_key".equals(col)) {
			return sortKey((String) r[0]);
		}
		return null;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
