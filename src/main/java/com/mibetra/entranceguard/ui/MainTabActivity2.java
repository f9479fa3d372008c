/*
 * The same tab screen as MainTabActivity, with a different first tab class.
 */
package com.mibetra.entranceguard.ui;

//旧版主界面（Android 4.3 以下）：第一个Tab为 ParkingActivity_noble，其余同 MainTabActivity

public class MainTabActivity2 extends MainTabActivity {

	{
		// Runs after the superclass constructor and replaces the inherited tab list.
		fragmentArray = new Class[] { ParkingActivity_noble.class,
				KeyFragment.class, FangkeFragment.class,
				HistoryFragment.class, SetFragment.class };
	}
}
