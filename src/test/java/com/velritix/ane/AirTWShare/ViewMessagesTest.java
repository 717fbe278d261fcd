/*
 * Checks the organisation messages list as member "1". Only the member's organisation's messages
 * are listed, each with its type and date, and a row without an image keeps no room for one. A
 * second test checks that a recycled row which held an image shows none for a message without one.
 * Each test launches its own host, because the second one edits the server data before the screen
 * is opened.
 */
package com.velritix.ane.AirTWShare;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.AirHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewMessagesTest {

	AirHost host;

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void messagesOfTheMembersOrganisationAreListed() throws Exception {
		host = AirHost.launch();
		host.signIn("1");

		// The host call starts MainActivity, which starts the messages screen; each is fetched in
		// turn with host.next.
		host.call("vansh_ViewMessages");
		MainActivity main = host.next(host.activity);
		ViewMessagesActivity messages = host.next(main);
		// Organisation 1 has two messages; the list fills after the server answers.
		AirHost.idleUntil(() -> messages.getListView().getAdapter().getCount() == 2);

		String shown = AirHost.texts(messages).toString();
		assertTrue(shown, shown.contains("Navratri garba at the community hall on Saturday.")
				&& shown.contains("Event") && shown.contains("01-12-2026"));
		assertTrue(shown, shown.contains("Scholarship forms are open for students.") && shown.contains("Notice"));
		// organisation 2's message is not among them
		assertFalse(shown, shown.contains("Blood donation"));
		// a message without an image leaves no room for one
		for (int i = 0; i < 2; i++) {
			// Checking only the first two children matches the two expected rows, and a height of
			// at most 1 pixel counts as no space for the image.
			assertTrue(messages.getListView().getChildAt(i).findViewById(R.id.imageview1).getHeight() <= 1);
		}
	}

	@Test
	public void aRowReusedForAMessageWithoutImageShowsNone() throws Exception {
		host = AirHost.launch();
		host.signIn("1");
		// The server data is edited before the screen starts, so the first message has an image
		// and the second has none.
		host.server.data.getJSONArray("individuals").getJSONObject(0).put("photo", // a 1x1 PNG
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		host.server.data.getJSONArray("organisations").getJSONObject(0).getJSONArray("messages").getJSONObject(0)
				.put("imagepath", "http://api.example/heads/photos/1.jpg");

		host.call("vansh_ViewMessages");
		// The inner next returns MainActivity, and the outer one returns the messages screen that
		// main started.
		ViewMessagesActivity messages = host.next(host.next(host.activity));
		ListView list = messages.getListView();
		// Waiting for two child views, and not just the adapter count, makes sure row 0 has been
		// laid out and its image view exists.
		AirHost.idleUntil(() -> list.getChildCount() == 2);
		AirHost.idleUntil(() -> { // the image loader hands an image over 100 ms after it came
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return ((ImageView) list.getChildAt(0).findViewById(R.id.imageview1)).getDrawable() != null;
		});
		// Passing row 0's view as convertView makes the adapter reuse the view that holds an image
		// for message 1, which has none. The cast requires a BitmapDrawable whose bitmap is null.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageview1)).getDrawable()).getBitmap());
	}
}
