/*
 * Tests how Helper turns a login answer into a UserInfo, how it writes md5 hex, and how it saves a
 * photo, with Robolectric running the Android classes on the JVM. The parse tests pass JSON
 * strings straight to parserUserinfo. The photo test sends the media store's output stream into a
 * byte buffer through the shadow content resolver.
 */
package com.renralix.gamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.selteto.common.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;

/**
 * How a server answer becomes the user the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void parsesTheUserAndFillsAMissingName() {
        // A full answer: each field under data is copied onto the user, and realauth 1 reads as
        // true.
        UserInfo user = Helper.parserUserinfo("{\"code\":0,\"data\":{\"open_id\":\"o1\",\"age\":20,"
                + "\"token\":\"t1\",\"user_id\":\"42\",\"username\":\"rider\",\"realauth\":1,\"mobile\":\"\"}}");
        assertEquals("o1", user.getOpenId());
        assertEquals(20, user.getAge());
        assertEquals("t1", user.getToken());
        assertEquals("42", user.getUserID());
        assertEquals("rider", user.getUserName());
        assertTrue(user.getRealAuth());

        // Without a username the user_id is used as the name, and realauth 0 reads as false.
        UserInfo guest = Helper.parserUserinfo("{\"data\":{\"user_id\":\"43\",\"isVistor\":true,\"realauth\":0}}");
        assertEquals("43", guest.getUserName());
        assertFalse(guest.getRealAuth());

        // Without a username but with a mobile, the name is the masked number: the first three and
        // last five digits are kept, so 13812345678 gives 138*45678. The mobile also counts as one
        // bound account.
        UserInfo phone = Helper.parserUserinfo("{\"data\":{\"user_id\":\"44\",\"mobile\":\"13812345678\"}}");
        assertEquals("138*45678", phone.getUserName());
        assertEquals(1, phone.getBindAccount().length);
    }

    @Test
    public void anAnswerWithoutDataGivesAnEmptyUser() {
        // With no data object the user keeps its defaults: an empty token, age -1 and no real-name
        // auth.
        UserInfo user = Helper.parserUserinfo("{\"code\":1004,\"msg\":\"expired\"}");
        assertEquals("", user.getToken());
        assertEquals(-1, user.getAge());
        assertFalse(user.getRealAuth());
    }

    @Test
    public void md5KeepsALeadingZero() {
        // The digest of "a" begins with the byte 0c, so this checks that every byte is written as
        // two hex digits and no leading zero is lost.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Helper.md5("a"));
    }

    @Test
    public void savedPhotoStreamIsClosed() {
        // The shadow resolver is taken from the same context that Helper holds, so the stream
        // registered below is the one the save opens.
        Helper.mAppContext = RuntimeEnvironment.getApplication();
        ShadowContentResolver resolver = shadowOf(Helper.mAppContext.getContentResolver());
        boolean[] closed = {false};
        // close is overridden only to record that it was called; the buffer keeps its bytes, so
        // the size can still be checked afterwards.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // The media store's first row.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), out);

        Helper.saveBitmapPhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Bytes were written to the stream, and the stream was closed after the write.
        assertTrue(out.size() > 0);
        assertTrue(closed[0]);
    }
}
