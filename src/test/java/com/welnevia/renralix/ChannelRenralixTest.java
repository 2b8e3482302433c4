/*
 * Checks the SDK's channel adapter on a Robolectric activity: setUp initializes it with a sink
 * that records each event, then the test checks toasts, event forwarding and the anti-addiction
 * dialogs, counting the exit callbacks that each dialog's confirm button runs.
 */
package com.welnevia.renralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.lorritix.moto.Singletons;
import com.selteto.common.helper.JSONHelper;
import com.welnevia.ChannelInterface;
import com.welnevia.R;
import com.welnevia.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelRenralixTest {
    /**
     * Each event the adapter sent to the init sink, as "tag data", in the order sent.
     */
    private final List<String> events = new ArrayList<>();
    private int exits;
    private ChannelInterface adapter;
    private Activity game;

    @Before
    public void setUp() {
        Singletons.reset();
        adapter = Sdk.getInstance().channelAdapter;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        game = controller.get();
        // Init runs after create and before start, as a call from onCreate would; an event with
        // tag bamboo_role_enter and data {"role_id":"r1"} is recorded as bamboo_role_enter
        // {"role_id":"r1"}.
        adapter.init(game, (tag, data) -> events.add(tag + " " + data));
        controller.start().resume().visible();
    }

    /** Confirms the dialog on screen, if one is showing. */
    private boolean confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog confirmed earlier is still the latest one but no longer showing, so a later
        // call returns false unless a new dialog has appeared.
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        dialog.findViewById(R.id.bamboo_core_sdk_anti_confirm).performClick();
        assertFalse(dialog.isShowing());
        return true;
    }

    @Test
    public void helpersShowTextSendEventsAndEndPlay() {
        // Empty text shows no toast.
        adapter.showToast(game, "");
        assertEquals(0, ShadowToast.shownToastCount());
        adapter.showToast(game, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        adapter.sendEvent("bamboo_role_enter", new JSONHelper().put("role_id", "r1"));
        assertEquals("[bamboo_role_enter {\"role_id\":\"r1\"}]", events.toString());

        adapter.showAntiAddictionDialog(game, () -> exits++);
        assertTrue(confirmDialog());
        assertEquals(1, exits);

        adapter.antiAddiction(30, () -> exits++);
        // Advances the main looper's clock by an hour, which runs the tasks the adapter posted
        // with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // With 30, no dialog appears within the hour, so exits stays 1.
        assertFalse(confirmDialog());
        adapter.antiAddiction(15, () -> exits++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(confirmDialog());
        assertEquals(2, exits);
    }
}
