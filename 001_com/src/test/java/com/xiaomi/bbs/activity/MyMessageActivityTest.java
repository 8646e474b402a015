/*
 * Checks the messages screen against the server's message data, signed in as user 10001. page
 * pulls a fragment by class from the screen's fragment manager. The test reads the dialogue list,
 * opens the first dialogue in a chat screen built from the recorded intent, sends a reply, and
 * then switches to the system tab. Message 301 is taken from the server's JSON first, so that its
 * replies array can be checked after the send.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.ChatListFragment;
import com.xiaomi.bbs.fragment.SystemMessageFragment;
import com.xiaomi.bbs.model.SystemMsgInfo;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My messages list the dialogues; one opens, and a message sent there is kept on the server; the system messages show. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    /**
     * Returns the first attached fragment that is an instance of type, or null. Callers
     * dereference the result at once, so a missing fragment fails with a NullPointerException.
     */
    static <T> T page(MyMessageActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void dialoguesOpenAndKeepASentMessageAndSystemMessagesShow() throws Exception {
        JsonObject welcome = null;
        // welcome stays null if no message has id 301, and reading its replies later then throws.
        for (JsonElement e : ForumServer.start().data.getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("id").getAsString().equals("301")) welcome = e.getAsJsonObject();
        }
        signInOnOwnThread("10001");

        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView dialogues = page(screen, ChatListFragment.class).getView().findViewById(android.R.id.list);
        // The list fills after a load, so the test waits for a row before reading the first row's
        // name and text.
        waitFor(() -> dialogues.getChildCount() > 0);
        assertEquals("Moderator", ((TextView) dialogues.getChildAt(0).findViewById(R.id.simple_msg_item_name)).getText().toString());
        assertEquals("Welcome aboard!", ((TextView) dialogues.getChildAt(0).findViewById(R.id.simple_msg_item_msg)).getText().toString());

        // the dialogue opens with its message; a reply is sent and kept
        tap(dialogues.getChildAt(0));
        // The tap only records an intent, and the chat screen is built from that intent.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // The one item is the dialogue's existing message, and the send below must raise the count
        // to 2.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        assertEquals(1, messages.getAdapter().getItemCount());
        ((EditText) chat.findViewById(R.id.chat_detail_reply_content)).setText("Thanks!");
        tap(chat.findViewById(R.id.chat_detail_reply_btn));
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        // Only the first stored reply is read, so this passes only if the sent text is the first
        // reply the server keeps for message 301. "to" names the dialogue's other party.
        JsonObject reply = welcome.getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("Thanks!", reply.get("text").getAsString());
        assertEquals("10002", reply.get("to").getAsString());
        assertEquals(2, messages.getAdapter().getItemCount());

        // the system messages
        tap(screen.findViewById(R.id.message_tab_system));
        // The lookup comes after the tab tap, because that tap is what adds the system fragment.
        SystemMessageFragment system = page(screen, SystemMessageFragment.class);
        waitFor(() -> system.getListAdapter() != null && system.getListAdapter().getCount() > 0);
        SystemMsgInfo.SystemMessage first = (SystemMsgInfo.SystemMessage) system.getListAdapter().getItem(0);
        // The message itself is the assertion message, so a failure shows the text that was
        // received.
        assertTrue(first.message, first.message.contains("Your account was created"));
    }
}
