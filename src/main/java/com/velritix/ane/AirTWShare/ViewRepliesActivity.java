package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.os.Bundle;

// The responses to one question (extra "question_id"), shown by ViewRepliesFragment.
public class ViewRepliesActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_view_replies );
	}

	public String getQuestionId()
	{
		return getIntent().getStringExtra( "question_id" );
	}
}
