/*
 * Builds a two-level facility menu from three string-array resources and, when an entry is tapped,
 * opens MTA_EZTravel_Activity with that entry's display name and link. loadData must run before
 * the adapter is created: it fills groups, child and child_link so that their indexes line up, and
 * the adapter shows groups and child while the click listeners read child_link at the same
 * positions. Every tap first checks for an active network and shows a dialog instead of navigating
 * when there is none. A separate button opens the about screen.
 */
package org.dorvafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MTA_EZTravel_Menu extends Activity {

	private Dialog dialog;
    private ExpandableListView elv;
    private ArrayList<String> groups;
    /**
     * Outer index is the group, middle index the sub entry, and each innermost list holds a single
     * text element.
     */
    private ArrayList<ArrayList<ArrayList<String>>> child;
    /**
     * Parallel to child: the link at [g][n] belongs to the sub entry at [g][n], because both are
     * numbered in the order their rows appear in the resources.
     */
    private ArrayList<ArrayList<ArrayList<String>>> child_link;

	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);        
	        setContentView(R.layout.main);
	        
	        dialog = new Dialog(this);
	        elv = (ExpandableListView)findViewById(R.id.ExpandableListView01);
	        Button btn_about = (Button)findViewById(R.id.about);
	        
	        // Set up our adapter
	        loadData();
	        // The adapter keeps references to the same lists that loadData filled, so the adapter
	        // and the listeners below read the same data.
	        final MTAExpandableAdapter adapter = new MTAExpandableAdapter(getApplicationContext() , groups, child); 
	        elv.setAdapter( adapter );
	        
	        // Groups without children open their own link directly
	        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					MTAExpandableAdapter ad = (MTAExpandableAdapter) parent.getExpandableListAdapter();
					int childCount = ad.getChildrenCount(groupPosition);
					
					// Groups that have sub entries only expand, and groups without any navigate
					// directly using their first link, so such a group needs at least one link row
					// with its id.
					if (childCount == 0)
					{
						if(isNetworkAvailable())
				        {
							Intent msg = new Intent(getApplicationContext(), MTA_EZTravel_Activity.class);
				            Bundle bun = new Bundle();
		
				            String link = child_link.get(groupPosition).get(0).get(0);
				            String facility = ad.getGroup(groupPosition);
				            
					        bun.putString("Facility", facility);
							bun.putString("Link", link);
					        msg.putExtras(bun);
							startActivity(msg);
				        }
				        else
				        {
				        	showDialog();
				        }
					}
					
					// Returning false lets the list do its default handling, so groups with sub
					// entries still expand and collapse on tap.
					return false;
				}
			});
	        
	        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					if(isNetworkAvailable())
			        {
						Intent msg = new Intent(getApplicationContext(), MTA_EZTravel_Activity.class);
			            Bundle bun = new Bundle();
	
			            String link = child_link.get(groupPosition).get(childPosition).get(0);
			            // The name passed on has two lines, for example "Subway" and "Station A"
			            // become "Subway\nStation A".
			            String facility = groups.get(groupPosition) + '\n' + child.get(groupPosition).get(childPosition).get(0);
			            
				        bun.putString("Facility", facility);
						bun.putString("Link", link);
				        msg.putExtras(bun);
						startActivity(msg);
			        }
			        else
			        {
			        	showDialog();
			        }

					return false;
				}
			});
	                
	        btn_about.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	    	        Intent int_about = new Intent(getApplication(), MTA_EZTravel_About.class);
	    	        startActivity(int_about);
	            }
	        });
	    }
	    
	    /**
	     * Reuses the single Dialog built in onCreate, resetting its layout and button listener on
	     * each call; the OK button only hides it, and onDestroy dismisses it.
	     */
	    protected void showDialog() {
	    	dialog.setContentView(R.layout.dialog); 
	    	dialog.setTitle("Network Connection");
	    	dialog.setCancelable(true);
	    	
	    	Button ok_button = (Button)dialog.findViewById(R.id.dialog_button);
	    	ok_button.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                		if(dialog.isShowing())
	                			dialog.hide();
	                   }            
	           });
				
	    	dialog.show();

	    } 
	    
	    @Override
	    protected void onDestroy() {
	    	if (dialog !=null)
	    		dialog.dismiss();
	    	
	    	if (elv !=null)
	    	{
	    		// Clearing the adapter drops the list view's references to the adapter, its data
	    		// lists and the application context when the activity is destroyed.
	    		elv.setAdapter((MTAExpandableAdapter)null);
	    		elv.setBackgroundDrawable(null);
	    	}
	    	
	    	super.onDestroy();
	    }
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    }
	     
	    /**
	     * Only tests whether an active NetworkInfo exists and does not ask whether it is actually
	     * connected.
	     */
	    public boolean isNetworkAvailable()
	    {
	    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
	    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
	        return activeNetworkInfo != null;
	    }
	    
	    // Entries are "<group id><delimiter><text>"; sub entries and links are matched to groups by id
	    private void loadData()
	    {
	    	groups = new ArrayList<String>();
	    	child = new ArrayList<ArrayList<ArrayList<String>>>();
	    	child_link = new ArrayList<ArrayList<ArrayList<String>>>();

	    	String facilities[] = getResources().getStringArray(R.array.facility);
	    	String facilities_sub[] = getResources().getStringArray(R.array.facility_sub);
	    	String facility_links[] = getResources().getStringArray(R.array.facility_link);
	    	String del = getResources().getString(R.string.delimiter);
	    	
	    	int i = 0, j = 0, k = 0;
	    	for(String facility: facilities)
	    	{	    		
	    		// Each resource string is used as a format pattern with the delimiter as its
	    		// argument, so a pattern such as "3%sSubway" with delimiter "#" becomes "3#Subway"
	    		// and splits into id "3" and text "Subway"; split treats the delimiter as a
	    		// regular expression.
	    		String str_f = String.format(facility, del);
	    		
	    		String str[] = str_f.split(del);
	    		groups.add( str[1]);
	    		
	    		child.add(new ArrayList<ArrayList<String>>());
	    		child_link.add(new ArrayList<ArrayList<String>>());
	    		
	    		// j and k index the inner lists of the current group i, so they restart at zero
	    		// for every group.
	    		j = 0; k = 0;
	    		// The full sub entry array is scanned once per group, so sub entries keep their
	    		// resource order within each group.
	    		for(String facility_sub: facilities_sub)
	    		{
	    			String str_f_s = String.format(facility_sub, del);
	    			String str_sub[] = str_f_s.split(del);
	    			
	    			// Ids are compared as integers, so "03" and "3" match, and an id that is not
	    			// numeric throws NumberFormatException.
	    			if(Integer.parseInt(str[0]) == Integer.parseInt(str_sub[0]))
	    			{
	    				child.get(i).add(new ArrayList<String>());
	    				child.get(i).get(j).add(str_sub[1]);
	    				j++;
	    			}
	    		}

	    		// Links are matched in the same way as sub entries, so the nth link row with this
	    		// id pairs with the nth sub entry row with this id.
	    		for(String facility_link: facility_links)
	    		{
	    			String str_f_l = String.format(facility_link, del);
	    			String str_link[] = str_f_l.split(del);
	    			
	    			if(Integer.parseInt(str[0]) == Integer.parseInt(str_link[0]))
	    			{
	    				child_link.get(i).add(new ArrayList<String>());
	    				child_link.get(i).get(k).add(str_link[1]);
	    				k++;
	    			}
	    		}
	    		
	    		// i stays equal to the index of the group just added, which the get(i) calls above
	    		// depend on.
	    		i++;
	    	}
	    }	    
	    
	    /**
	     * View holder stored in a row's tag so that recycled group rows skip the findViewById
	     * lookup.
	     */
	    class GroupHolder
	    {
	    	TextView title;
	    }
	    
	    class ChildHolder
	    {
	    	TextView title;
	    }
	    
	    /**
	     * Serves groups as row titles and children as the sub rows, reading the activity's lists
	     * without changing them.
	     */
	    public class MTAExpandableAdapter extends BaseExpandableListAdapter {

	    	private ArrayList<String> groups;
	        private ArrayList<ArrayList<ArrayList<String>>> children;
	        private Context context;
	        
	        public MTAExpandableAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<ArrayList<String>>> children) {
	             this.context = context;
	             this.groups = groups;
	             this.children = children;
	        }
	  
	        @Override
	        public boolean areAllItemsEnabled() {
	             return true;
	        }
	  
	        @Override
	        public ArrayList<String> getChild(int groupPosition, int childPosition) {
	        	// Returns the single-element list for that child, and getChildView displays its
	        	// element 0.
	        	return children.get(groupPosition).get(childPosition);
	        }
	  
	        @Override
	        public long getChildId(int groupPosition, int childPosition) {
	            // Positions serve as ids, which fits hasStableIds returning true because the lists
	            // are not changed after onCreate.
	            return childPosition;
	        }
	  
	        @Override
	        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	        	 	String child = getChild(groupPosition, childPosition).get(0);

	                View rowView = null;
	                ChildHolder ch = null;
	             
	                // A null convertView means no row is being recycled, so a new row is inflated
	                // and its holder is attached; otherwise the holder from the tag is reused.
	                if(convertView == null){
	                     LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                     rowView = inflater.inflate(R.layout.child_row, null);
	                     ch = new ChildHolder();            
	                     ch.title = (TextView) rowView.findViewById(R.id.child_title);
	                     rowView.setTag(ch);
	                }else{
	                     rowView = convertView;
	                     ch = (ChildHolder) rowView.getTag();
	                }

	                ch.title.setText(child);
	             
	             return rowView;
	        }
	  
	        @Override
	        public int getChildrenCount(int groupPosition) {
	             return children.get(groupPosition).size();
	        }
	  
	        @Override
	        public String getGroup(int groupPosition) {
	        	 return groups.get(groupPosition);
	        }
	  
	        @Override
	        public int getGroupCount() {
	             return groups.size();
	        }
	  
	        @Override
	        public long getGroupId(int groupPosition) {
	             return groupPosition;
	        }
	  
	        @Override
	        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	                       ViewGroup parent) {       	
	             
	        	 String group = getGroup(groupPosition);
		    	 
		    	 	View rowView = null;
		            GroupHolder gh = null;
		         
		            // Same recycling pattern as getChildView, using the group row layout and
		            // GroupHolder.
		            if(convertView == null){
		                 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                 rowView = inflater.inflate(R.layout.group_row, null);
		                 gh = new GroupHolder();            
		                 gh.title = (TextView) rowView.findViewById(R.id.group_title);
		                 rowView.setTag(gh);
		            }else{
		                 rowView = convertView;
		                 gh = (GroupHolder) rowView.getTag();
		            }

		        gh.title.setText(group);
	             
	             return rowView;
	        }
	  
	        @Override
	        public boolean hasStableIds() {
	            return true;
	        }  
	  
	        @Override
	        public boolean isChildSelectable(int groupPosition, int childPosition) {
	             return true;
	        }            
	    }
}
