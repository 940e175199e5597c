/*
 * Activity that only inflates the about layout when created, holding no state and reading no
 * extras.
 */
package org.dorvafen;

import android.app.Activity;
import android.os.Bundle;

public class MTA_EZTravel_About extends Activity {

	    /** Shows the about text. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.about);
	    }
}
