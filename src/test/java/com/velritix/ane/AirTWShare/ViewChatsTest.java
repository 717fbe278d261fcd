/*
 * Runs the chat screens end to end under Robolectric with member "1" signed in. The test opens the
 * conversation list through the "vansh_ViewChats" host call and opens the only conversation. It
 * then checks that each message row shows just one of its sent or received groups, depending on
 * the sender. Last, it sends a message and checks both the server's stored JSON and the refreshed
 * list. Every step waits on an adapter count, because each list fills only after the server
 * answers.
 */
package com.velritix.ane.AirTWShare;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewChatsTest {

    /**
     * A new host is launched for each test and closed after it, so server data changed by one test
     * never reaches another.
     */
    AirHost host;

    @Before
    public void setUp() throws Exception {
        host = AirHost.launch();
        // The sent and received checks below depend on this id: a message whose sender is member 1
        // counts as sent, and any other counts as received.
        host.signIn("1");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void listsConversationShowsItsMessagesAndSends() throws Exception {
        host.call("vansh_ViewChats");
        ViewChatsActivity chats = host.next(host.activity);
        final ListView heads = (ListView) chats.findViewById(R.id.chats_list);
        // The heads list fills asynchronously, so the texts are read only once exactly one
        // conversation is listed.
        AirHost.idleUntil(() -> heads.getAdapter().getCount() == 1);
        assertTrue(AirHost.texts(chats).containsAll(Arrays.asList(
                "Sunita Patel", "Yes, with the whole family.", "01-12-2026 18:42")));

        // Clicking position 0 opens the details screen for that conversation, whose id is checked
        // next.
        heads.performItemClick(null, 0, 0);
        ViewChatDetailsActivity details = host.next(chats);
        assertEquals("1", details.getConversationId());
        ViewChatDetailsFragment fragment =
                (ViewChatDetailsFragment) details.getFragmentManager().findFragmentByTag("chat_details");
        final ListView msgs = fragment.getListView();
        // Both stored messages must be in the adapter before rows are built with getView, or the
        // indexes below would not exist.
        AirHost.idleUntil(() -> msgs.getAdapter().getCount() == 2);
        // member 2 wrote first (received), member 1 answered (sent)
        View received = msgs.getAdapter().getView(0, null, msgs);
        assertEquals(View.VISIBLE, received.findViewById(R.id.group_received).getVisibility());
        assertEquals(View.GONE, received.findViewById(R.id.group_sent).getVisibility());
        assertEquals("Namaste! Are you coming to the garba?",
                ((TextView) received.findViewById(R.id.text_message_received)).getText().toString());
        // Building each row with a null convertView checks the adapter's own choice of group and
        // leaves out any state from a reused view.
        View sent = msgs.getAdapter().getView(1, null, msgs);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.group_sent).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.group_received).getVisibility());
        assertEquals("Yes, with the whole family.",
                ((TextView) sent.findViewById(R.id.text_message_sent)).getText().toString());

        EditText edit = (EditText) details.findViewById(R.id.edit_new_msg);
        edit.setText("See you at eight.");
        details.findViewById(R.id.btn_sendmsg).performClick();
        AirHost.idleUntil(() -> msgs.getAdapter().getCount() == 3);
        // The server's data is read directly: the send must append a third entry to the first
        // conversation, with the signed-in member as sender.
        JSONArray stored = host.server.data.getJSONArray("conversations").getJSONObject(0).getJSONArray("messages");
        assertEquals(3, stored.length());
        assertEquals(1, stored.getJSONObject(2).getInt("sender_id"));
        assertEquals("See you at eight.", stored.getJSONObject(2).getString("message"));
        View added = msgs.getAdapter().getView(2, null, msgs);
        assertEquals(View.VISIBLE, added.findViewById(R.id.group_sent).getVisibility());
        assertEquals("See you at eight.",
                ((TextView) added.findViewById(R.id.text_message_sent)).getText().toString());
        // The input field is emptied after the send, so an empty field shows that the screen's own
        // send path ran.
        assertEquals("", edit.getText().toString());
        assertTrue(AirHost.texts(details).contains("See you at eight."));
    }
}
