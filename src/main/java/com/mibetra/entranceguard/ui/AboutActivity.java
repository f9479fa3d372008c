/*
 * About screen: sets the title bar text, shows a version label followed by the veb string
 * resource, and closes when the back button is tapped.
 */
package com.mibetra.entranceguard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibetra.entranceguard.R;

//关于

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.title)).setText("关于");
		((TextView) findViewById(R.id.version)).setText("版本号："
				+ getResources().getString(R.string.veb));
		Button bt_back = (Button) findViewById(R.id.btn_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the screen that started this one; no result is set.
				finish();
			}
		});
	}
}
