/*
 * Robolectric tests that drive the launcher menu as a user would. Each test starts the activity
 * the manifest names, taps rows of its expandable list by packed position, and checks what the
 * menu shows, which screen it starts, with which extras, and whether a no-network dialog appears.
 * The helpers share the controller, activity and list fields set by launch(), so launch() must run
 * first in every test. Started intents are then replayed into real activities to confirm that the
 * facility and about screens render what they receive.
 */
package org.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MTA_EZTravel_MenuTest {

	/**
	 * Kept so a test can drive later lifecycle steps, such as destroy, on the same menu instance.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity menu;
	private ExpandableListView elv;

	/** Starts the launcher activity that the manifest names, as the device would. */
	private void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.dorvafen");
		// The class comes from the manifest rather than being named here, so the start test also
		// proves which activity is the launcher.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so the views exist for the lookup below.
		controller = Robolectric.buildActivity(cls, intent).setup();
		menu = controller.get();
		elv = (ExpandableListView)menu.findViewById(R.id.ExpandableListView01);
	}

	/** Taps the row at a flat list position, as a user would, and returns the text it shows. */
	private String tap(long packedPosition) {
		// Converts a packed group/child position into an index among visible rows, which depends
		// on which groups are expanded; for example, child (2,1) is flat 4 once group 2 is
		// expanded after collapsed groups 0 and 1.
		int flat = elv.getFlatListPosition(packedPosition);
		// The text is read before the click because a click can expand a group and shift the rows.
		String text = shownRow(flat);
		elv.performItemClick(elv.getChildAt(flat), flat, elv.getItemIdAtPosition(flat));
		// Runs queued main-thread work so that any expansion, started activity or dialog has
		// happened before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	private String shownRow(int flat) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt indexes laid-out children, so it matches the flat position only while every
		// row fits on screen without scrolling.
		return ((TextView)elv.getChildAt(flat)).getText().toString();
	}

	private Activity open(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The menu started the facility screen with these extras, and that screen shows the text and loads the link. */
	private void assertOpensFacility(String facility, String link) {
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MTA_EZTravel_Activity.class.getName(), started.getComponent().getClassName());
		assertEquals(facility, started.getStringExtra("Facility"));
		assertEquals(link, started.getStringExtra("Link"));

		// Replays the exact intent the menu sent, so the screen is checked with what the menu
		// actually passed.
		Activity screen = open(MTA_EZTravel_Activity.class, started);
		assertEquals(facility, ((TextView)screen.findViewById(R.id.facility_title)).getText().toString());
		assertEquals(link, shadowOf((WebView)screen.findViewById(R.id.facility_web)).getLastLoadedUrl());
	}

	@Test
	public void start() throws Exception {
		launch();
		assertEquals(MTA_EZTravel_Menu.class, menu.getClass());
		assertTrue(menu.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("About", ((Button)menu.findViewById(R.id.about)).getText().toString());
		String[] expected = { "Subway", "Fares", "Bus", "Rail" };
		assertEquals(expected.length, elv.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], shownRow(i));
	}

	@Test
	public void tappingAGroupWithSubEntriesExpandsItAfterAnEmptyGroup() throws Exception {
		launch();
		// Group 2 follows the childless Fares group, so its children take flat rows 3 and 4 and
		// Rail moves from row 3 to row 5.
		assertEquals("Bus", tap(ExpandableListView.getPackedPositionForGroup(2)));
		assertTrue(elv.isGroupExpanded(2));
		// Expanding a group must not start any screen.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("Bus Schedules", shownRow(3));
		assertEquals("Bus Maps", shownRow(4));
		assertEquals("Rail", shownRow(5));
	}

	@Test
	public void tappingASubEntryOpensItsFacilityAndLink() throws Exception {
		launch();
		tap(ExpandableListView.getPackedPositionForGroup(2));
		assertEquals("Bus Maps", tap(ExpandableListView.getPackedPositionForChild(2, 1)));
		// The title joins the group and child names with a newline.
		assertOpensFacility("Bus\nBus Maps", "https://www.mta.info/maps/bus");
	}

	@Test
	public void tappingAGroupWithNoSubEntriesOpensItsFirstLink() throws Exception {
		launch();
		assertEquals("Fares", tap(ExpandableListView.getPackedPositionForGroup(1)));
		assertOpensFacility("Fares", "https://www.mta.info/fares");
	}

	@Test
	public void withNoNetworkEitherTapShowsTheDialogInstead() throws Exception {
		launch();
		ConnectivityManager cm = (ConnectivityManager)menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the device report no connection for the rest of this
		// test.
		shadowOf(cm).setActiveNetworkInfo(null);

		tap(ExpandableListView.getPackedPositionForGroup(0));
		// Group 0 has sub-entries, so its tap only expands it, and this child tap is the one that
		// would open a screen.
		tap(ExpandableListView.getPackedPositionForChild(0, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Network Connection", shadowOf(dialog).getTitle().toString());

		((Button)dialog.findViewById(R.id.dialog_button)).performClick();
		assertFalse(dialog.isShowing());

		// The same dialog object shows again for a group with no sub-entries, so the menu reuses
		// one dialog rather than creating another.
		tap(ExpandableListView.getPackedPositionForGroup(1));
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Destroying the menu must also dismiss the dialog it owns.
		controller.destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutButtonOpensTheAboutScreen() throws Exception {
		launch();
		((Button)menu.findViewById(R.id.about)).performClick();

		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MTA_EZTravel_About.class.getName(), started.getComponent().getClassName());
		Activity about = open(MTA_EZTravel_About.class, started);
		// The about layout's root is the first child of the content frame and is expected to be a
		// TextView.
		TextView text = (TextView)((ViewGroup)about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("MTA EZTravel"));
	}
}
