/*
 * Tests the member search. MainActivity chains a location screen and a community screen before
 * showing the matching members. From that list the test messages one member, checks the input
 * rules of both filter screens, and covers two screens left while the server is still answering.
 * The pick, click and fetchCommunities helpers pair each UI action with idling, so selection
 * listeners, toasts and requests settle before the next assertion. The synchronized blocks on
 * host.server hold back the server's answer until the screen has been paused or destroyed.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewMembersTest {

	AirHost host;

	@Before
	public void setUp() throws Exception {
		host = AirHost.launch();
		host.signIn("1");
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Selects an item by its text and lays the screen out, so the spinner reports the selection. */
	static void pick(Activity a, Spinner s, String item) {
		// getPosition gives -1 for text not in the adapter, so callers must pass an exact entry of
		// the spinner's list.
		s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(item));
		AirHost.texts(a);
		// Idling runs the posted selection handling, so a spinner that depends on this one, such
		// as the city list after a state, is refilled before the next pick.
		AirHost.idle();
	}

	/**
	 * The click is followed by idling, so the toasts, requests or finishing that the handler posts
	 * are in place before the caller asserts.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AirHost.idle();
	}

	/** Religion and language picked, communities fetched from the server. */
	static void fetchCommunities(SelectCasteActivity caste, String religion, String language) throws Exception {
		pick(caste, caste.spinnerReligion, religion);
		pick(caste, caste.spinnerLanguage, language);
		// fetchCasteData is called directly, not through a button. The wait ends when spinnerCast
		// gets an adapter, which stays null until a community list has been set.
		caste.fetchCasteData();
		AirHost.idleUntil(() -> caste.spinnerCast.getAdapter() != null);
	}

	@Test
	public void membersOfChosenFiltersAreListedAndOneIsMessaged() throws Exception {
		host.call("vansh_ViewMembers");
		// The host call starts MainActivity, and main then starts the location screen, the
		// community screen and the members list in turn, each fetched with host.next(main).
		MainActivity main = host.next(host.activity);

		SelectLocationActivity loc = host.next(main);
		pick(loc, loc.spinnerState, "Gujarat");
		pick(loc, loc.spinnerCity, "All");
		click(loc, R.id.btn_submit);
		// deliverResult hands loc's result back to main before the next screen is looked up. The
		// community screen is handled the same way below.
		host.deliverResult(loc);

		SelectCasteActivity caste = host.next(main);
		fetchCommunities(caste, "Hindu", "Gujarati");
		pick(caste, caste.spinnerCast, "Patel");
		click(caste, R.id.btn_submit);
		host.deliverResult(caste);

		ViewMembersActivity members = host.next(main);
		ListView list = members.getListView();
		// Two members match the chosen state, all cities and the chosen community.
		AirHost.idleUntil(() -> list.getAdapter().getCount() == 2);
		String shown = AirHost.texts(members).toString();
		assertTrue(shown, shown.contains("Sunita Patel") && shown.contains("Kiran Patel"));
		// Lohana, Pune and the member himself are left out
		assertFalse(shown, shown.contains("Hetal") || shown.contains("Sachin") || shown.contains("Ramesh"));
		// The headers join location parts as city,state,country and community parts as
		// religion,language,caste, so the example here reads All,Gujarat,India.
		assertTrue(shown, shown.contains("Location\nAll,Gujarat,India") && shown.contains("Community:\nHindu,Gujarati,Patel"));

		// The row is found by scanning the visible children, because the order of the two members
		// is not asserted. If no name matches, row stays null and the next assertion fails.
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text_name);
			if (name.getText().toString().startsWith("Sunita"))
				row = list.getChildAt(i);
		}
		assertNotNull(row);
		row.findViewById(R.id.btn_send_msg).performClick();

		SendMsgActivity send = host.next(members);
		((EditText) send.findViewById(R.id.edit_msg)).setText("See you at the garba");
		click(send, R.id.btn_submit);
		// The send screen finishes only after the server accepts the message, so its result is
		// delivered only once isFinishing turns true.
		AirHost.idleUntil(send::isFinishing);
		host.deliverResult(send);

		// Ramesh (1) and Sunita (2) already talk in conversation 1: the message is its last one
		JSONArray msgs = host.server.data.getJSONArray("conversations").getJSONObject(0).getJSONArray("messages");
		JSONObject last = msgs.getJSONObject(msgs.length() - 1);
		assertEquals("See you at the garba", last.getString("message"));
		assertEquals(1, last.getInt("sender_id"));
		// There is still one conversation: the message was added to the existing one and no second
		// conversation was created.
		assertEquals(1, host.server.data.getJSONArray("conversations").length());
	}

	@Test
	public void membersLoadingWhileTheScreenIsLeftAreShownOnReturn() throws Exception {
		// The intent carries the same filters that the first test picks on screen, so the same two
		// members are expected.
		Intent search = new Intent(host.activity, ViewMembersActivity.class)
				.putExtra("key_search_country", "India").putExtra("key_search_state", "Gujarat")
				.putExtra("key_search_city", "All").putExtra("key_sarch_caste_id", "1")
				.putExtra("key_search_religion_name", "Hindu").putExtra("key_search_language_name", "Gujarati")
				.putExtra("key_search_caste_name", "Patel");
		ActivityController<ViewMembersActivity> c = Robolectric.buildActivity(ViewMembersActivity.class, search);
		synchronized (host.server) { // home pressed before the members came
			// setup() creates, starts and resumes the screen and sends the request, and pause and
			// stop follow while the server cannot answer.
			c.setup().pause().stop();
		}
		// The screen comes back after the answer. It must still show both members, and its loading
		// dialog must be dismissed.
		ViewMembersActivity members = c.restart().start().resume().get();
		AirHost.idleUntil(() -> members.getListView().getAdapter().getCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void filterScreensCheckTheSelection() throws Exception {
		// Location: only India has states and cities; "All" states offer only "All" cities
		SelectLocationActivity loc = host.next(startFrom(SelectLocationActivity.class));
		assertEquals("India", loc.spinnerCountry.getSelectedItem());
		assertEquals("All", loc.spinnerCity.getSelectedItem());
		// With all states chosen, the city spinner offers a single entry.
		assertEquals(1, loc.spinnerCity.getAdapter().getCount());
		pick(loc, loc.spinnerCountry, "United Kingdom");
		// Picking a country other than India disables both the state and the city spinners.
		assertFalse(loc.spinnerState.isEnabled() || loc.spinnerCity.isEnabled());

		// Caste: religion, then (for Hindus) the mother tongue, then a community are required
		SelectCasteActivity caste = host.next(startFrom(SelectCasteActivity.class));
		click(caste, R.id.btn_submit);
		assertEquals("Please select a Religion!", ShadowToast.getTextOfLatestToast());
		pick(caste, caste.spinnerReligion, "Hindu");
		click(caste, R.id.btn_submit);
		assertEquals("Please select Mother Tongue!", ShadowToast.getTextOfLatestToast());
		// Fetching checks the input on its own, with a message worded differently from the one
		// shown on submit.
		caste.fetchCasteData();
		assertEquals("Please select Language/Mother Tongue", ShadowToast.getTextOfLatestToast());
		pick(caste, caste.spinnerLanguage, "Gujarati");
		click(caste, R.id.btn_submit);
		assertEquals("Please select a Community/Caste/Division", ShadowToast.getTextOfLatestToast());
		// Each failed submit shows a toast and keeps the screen open.
		assertFalse(caste.isFinishing());

		// Another religion needs no language: its communities come whatever the language
		fetchCommunities(caste, "Jain", "-- Select Language --");
		// With the Jain religion the fetch succeeds even with the language placeholder, and it
		// gives two entries, with Oswal at position 1.
		assertEquals(2, caste.spinnerCast.getAdapter().getCount());
		assertEquals("Oswal", caste.spinnerCast.getAdapter().getItem(1));
		// a Jain community is no choice once another religion is picked
		pick(caste, caste.spinnerCast, "Oswal");
		// Changing the religion after picking a community must make the submit fail again, as the
		// earlier community is no longer a valid choice.
		pick(caste, caste.spinnerReligion, "Sikh");
		click(caste, R.id.btn_submit);
		assertEquals("Please select a Community/Caste/Division", ShadowToast.getTextOfLatestToast());
		assertFalse(caste.isFinishing());
	}

	@Test
	public void casteScreenLeftWhileCommunitiesLoadTakesNoLateList() throws Exception {
		// setup() takes the screen through create, start and resume, so its spinners are ready to
		// pick from.
		ActivityController<SelectCasteActivity> screen = Robolectric.buildActivity(SelectCasteActivity.class).setup();
		SelectCasteActivity caste = screen.get();
		pick(caste, caste.spinnerReligion, "Jain");
		synchronized (host.server) { // the server answers only once the screen is gone
			caste.fetchCasteData();
			screen.pause().stop().destroy();
		}
		// The sleep gives the server time to answer once the lock is freed, and idling then runs
		// any callback it posted. The destroyed screen must still have no community adapter.
		Thread.sleep(500);
		AirHost.idle();
		assertNull(caste.spinnerCast.getAdapter());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** An activity that starts the given screen, as MainActivity does. */
	Activity startFrom(Class<? extends Activity> screen) {
		host.activity.startActivity(new android.content.Intent(host.activity, screen));
		return host.activity;
	}
}
