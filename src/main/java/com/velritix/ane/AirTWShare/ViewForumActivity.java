/*
 * Only sets the forum layout; any loading and listing is done by what that layout holds.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.os.Bundle;

// The forum's questions, shown by ViewForumFragment.
public class ViewForumActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_view_forum );
	}
}
