package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Routing activity that opens either the dashboard or the login screen. CLEAR_TOP drops any
 * activities above an existing instance of the target.
 */
public class ActivityDummy extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if (ActivityLogin.document1!=null){ //if we have a document from a previous activity to re-use, go straight back to ActivityMain
			Intent j = new Intent(ActivityDummy.this, ActivityMain.class);//starts new activity for dashboard
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(j);
		}
		
		else{
			Intent j = new Intent(ActivityDummy.this, ActivityLogin.class);//starts new activity for login
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(j);			
		}
	}
}
