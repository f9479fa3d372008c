/*
 * Exercises the content provider for each of the three URIField tables. A row is inserted with
 * type "0", updated to "1", and a delete is tried on it, which must remove nothing. A query then
 * shows the updated value, and the resolver's latest change notification must be for that table's
 * URI.
 */
package com.mibetra.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mibetra.entranceguard.db.URIField;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Job 16: the manifest's RcsBaseLineProvider through URIField's URIs. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	@Test
	public void insertQueryUpdateEachTable() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri[] uris = { URIField.OPENDOOR_URI, URIField.PUSHMSG_URI, URIField.ORDER_URI };
		for (Uri uri : uris) {
			ContentValues v = new ContentValues();
			v.put("type", "0");
			Uri row = cr.insert(uri, v);
			assertNotNull(uri.toString(), row);
			// The id of the new row is the last path segment of the URI returned by insert.
			String id = row.getLastPathSegment();
			v.put("type", "1");
			assertEquals(1, cr.update(uri, v, "_id=?", new String[] { id }));
			// 记录不能经 provider 删除
			assertEquals(0, cr.delete(uri, "_id=?", new String[] { id }));
			Cursor c = cr.query(uri, null, "_id=?", new String[] { id }, null);
			assertTrue(c.moveToFirst());
			// Reading "1" shows the update took effect and that the refused delete left the row in
			// place.
			assertEquals("1", c.getString(c.getColumnIndex("type")));
			c.close();
			List<ShadowContentResolver.NotifiedUri> notified = shadowOf(cr).getNotifiedUris();
			// Only the most recent notification is checked, since the list also holds those from
			// earlier tables in this loop.
			assertEquals(uri, notified.get(notified.size() - 1).uri);
		}
	}
}
