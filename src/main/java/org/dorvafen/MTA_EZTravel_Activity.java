/*
 * Detail screen started by the menu: it reads the "Facility" and "Link" string extras from its
 * intent, shows the first as a title and loads the second in a web view.
 */
package org.dorvafen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class MTA_EZTravel_Activity extends Activity {

	    /** Shows the facility that the menu passes in and loads its link. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.facility);

	        // Both extras must be present, since the values are used without checks.
	        Bundle bun = getIntent().getExtras();
	        TextView title = (TextView)findViewById(R.id.facility_title);
	        WebView web = (WebView)findViewById(R.id.facility_web);

	        title.setText(bun.getString("Facility"));
	        web.loadUrl(bun.getString("Link"));
	    }
}
