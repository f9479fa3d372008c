/*
 * Builds content URIs under the provider's authority: a root URI and, for each of the three
 * tables, a bare table URI plus a companion ending in a literal "/#" segment. Path segments reuse
 * the table names that the provider's matcher registers.
 */
package com.mibetra.entranceguard.db;

import android.net.Uri;

public class URIField {

	public static final String AUTHORITY = "com.mibetra.entranceguard.database";
	
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	public static final Uri OPENDOOR_URI = Uri.parse("content://"+ AUTHORITY + "/" + "OpenDoor");
	public static final Uri OPENDOOR_ID_URI = Uri.parse("content://"+ AUTHORITY + "/" + "OpenDoor" + "/#");

	public static final Uri PUSHMSG_URI = Uri.parse("content://"+ AUTHORITY + "/" + "FangKe");
	public static final Uri PUSHMSG_ID_URI = Uri.parse("content://"+ AUTHORITY + "/" + "FangKe" + "/#");

	public static final Uri ORDER_URI = Uri.parse("content://"+ AUTHORITY + "/" + "YuYue");
	public static final Uri ORDER_ID_URI = Uri.parse("content://"+ AUTHORITY + "/" + "YuYue" + "/#");


}
