/*
 * Checks the forum under Robolectric as member "1". The question list shows only this
 * organisation's questions, and a report icon appears on a member's question but not on the
 * admin's. Clicking a question opens its replies. Reporting a question, once confirmed, marks it
 * on the server and drops it from the list. The list and the replies fill asynchronously, so each
 * check waits on an adapter count first.
 */
package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewForumTest {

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

    @Test
    public void listsQuestionsOpensResponsesAndReports() throws Exception {
        // The host call starts the forum screen from the host activity, and host.next returns it.
        host.call("vansh_ViewForum");
        ViewForumActivity forum = host.next(host.activity);
        final ListView questions =
                ((ViewForumFragment) forum.getFragmentManager().findFragmentById(R.id.questions_list)).getListView();
        // Only the two questions of the member's organisation are expected; a third question in
        // the server data belongs to another organisation.
        AirHost.idleUntil(() -> questions.getAdapter().getCount() == 2);
        List<String> texts = AirHost.texts(forum);
        assertTrue(texts.contains("Which hall is the garba in this year?"));
        assertTrue(texts.contains("Welcome to the forum. Please keep questions respectful."));
        assertFalse(texts.contains("Who organises the blood donation camp?")); // another organisation's
        // a member's question can be reported, the admin's can't
        View userRow = questions.getAdapter().getView(0, null, questions);
        View adminRow = questions.getAdapter().getView(1, null, questions);
        assertEquals(View.VISIBLE, userRow.findViewById(R.id.imageview_report).getVisibility());
        assertEquals(View.GONE, adminRow.findViewById(R.id.imageview_report).getVisibility());

        // Position 0 is the member's question, so the replies screen opens for question id "1".
        questions.performItemClick(null, 0, 0);
        ViewRepliesActivity replies = host.next(forum);
        assertEquals("1", replies.getQuestionId());
        final ListView responses =
                ((ViewRepliesFragment) replies.getFragmentManager().findFragmentById(R.id.replies_list)).getListView();
        // The replies screen fills on its own, so the test waits for both replies before reading
        // its texts.
        AirHost.idleUntil(() -> responses.getAdapter().getCount() == 2);
        texts = AirHost.texts(replies);
        assertTrue(texts.contains("The Maninagar community hall."));
        assertTrue(texts.contains("Starts at 8 pm."));

        // userRow was built before the replies screen opened, and its report icon still starts the
        // report for the first question.
        userRow.findViewById(R.id.imageview_report).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The report goes ahead only after the dialog's positive button is pressed, so the server
        // is not touched until this click.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A reported question is hidden, so the count falls from 2 to 1 while the admin's notice
        // stays listed.
        AirHost.idleUntil(() -> questions.getAdapter().getCount() == 1);
        assertTrue(host.server.data.getJSONArray("questions").getJSONObject(0).getBoolean("reported"));
        texts = AirHost.texts(forum);
        assertFalse(texts.contains("Which hall is the garba in this year?"));
        assertTrue(texts.contains("Welcome to the forum. Please keep questions respectful."));
    }
}
