package com.velritix.ane.AirTWShare;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AirHost;

import static org.junit.Assert.assertFalse;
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

		host.call("vansh_ViewMessages");
		MainActivity main = host.next(host.activity);
		ViewMessagesActivity messages = host.next(main);
		AirHost.idleUntil(() -> messages.getListView().getAdapter().getCount() == 2);

		String shown = AirHost.texts(messages).toString();
		assertTrue(shown, shown.contains("Navratri garba at the community hall on Saturday.")
				&& shown.contains("Event") && shown.contains("01-12-2026"));
		assertTrue(shown, shown.contains("Scholarship forms are open for students.") && shown.contains("Notice"));
		// organisation 2's message is not among them
		assertFalse(shown, shown.contains("Blood donation"));
		// a message without an image leaves no room for one
		for (int i = 0; i < 2; i++) {
			assertTrue(messages.getListView().getChildAt(i).findViewById(R.id.imageview1).getHeight() <= 1);
		}
	}
}
