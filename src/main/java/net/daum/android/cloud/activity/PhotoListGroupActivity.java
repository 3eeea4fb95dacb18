/*
 * Hosts the photo list in a group activity and starts the total photo list as its first child when
 * the group is created.
 */
package net.daum.android.cloud.activity;

import android.content.Intent;
import android.os.Bundle;

import net.daum.android.cloud.activity.base.BaseGroupActivity;

public class PhotoListGroupActivity extends BaseGroupActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startChildActivity(PhotoTotalListActivity.class.getSimpleName(), new Intent(this, PhotoTotalListActivity.class));
	}
}
