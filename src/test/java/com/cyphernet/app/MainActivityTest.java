/*
 * Drives MainActivity under Robolectric, encoding each request as a [method, arguments] list on
 * the media channel and collecting every decoded reply in arrival order. Tests answer pickers
 * through the shadow activity and grant or deny the recording permission. They swap MediaRecorder
 * and MediaPlayer for shadows to force failures or to read back playback settings. Replies share
 * one shape: a success is a one-element list, and an error is a list whose first element is a code
 * string such as "args" or "permission".
 */
package com.cyphernet.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import unnamed.DefaultCodec;

/** Runs the app's start and sends the media channel its messages as the Dart side would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final DefaultCodec codec = new DefaultCodec();
    /**
     * The reply callback fills this in arrival order; tests read it whole or through lastReply.
     */
    private final List<Object> replies = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity's lifecycle up to resumed, so the plugin and messenger exist
        // before any send.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends [method, arguments]; each reply is kept decoded, null for an empty one. */
    private void send(String method, Object arguments) {
        // A pending call, such as one waiting on a picker or a permission, adds nothing here until
        // it is answered.
        activity.messenger.send("cyphernet/media", codec.encode(Arrays.asList(method, arguments)), reply -> replies.add(codec.decode(reply)));
    }

    private Object lastReply() {
        // Throws if no reply has arrived, so a missing reply fails the test.
        return replies.get(replies.size() - 1);
    }

    /** Answers the picker that the last call started with uri, or cancels it when uri is null. */
    private Intent answerPicker(Uri uri) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the oldest for-result launch off the shadow's queue, so each call answers a
        // different launch.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // On cancel, the data is null because uri is null, and the result code is RESULT_CANCELED.
        shadow.receiveResult(picker, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(uri));
        return picker;
    }

    @Test
    public void pickPhotoAnswersJpeg() throws IOException {
        // A real 4x4 PNG in the cache, so the reply can show the image was converted rather than
        // passed through.
        File png = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send("pickPhoto", null);
        // The action is checked on the intent that was answered, which is the one the call
        // launched.
        assertEquals("android.provider.action.PICK_IMAGES", answerPicker(Uri.fromFile(png)).getAction());
        Map<?, ?> photo = (Map<?, ?>) ((List<?>) lastReply()).get(0);
        byte[] data = (byte[]) photo.get("data");
        // Together with the mime, the first two bytes show the PNG input was re-encoded and not
        // copied.
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
        assertEquals("image/jpeg", photo.get("mime"));
        // Photos carry no name in the reply, unlike documents.
        assertNull(photo.get("name"));
    }

    @Test
    public void pickPhotoCancelledOrRepeatedAnswersNull() {
        send("pickPhoto", null);
        // Two requests in a row produce exactly one immediate [null] reply while a picker stays
        // open.
        send("pickPhoto", null);
        assertEquals(Arrays.asList(Arrays.asList((Object) null)), replies);
        // One started picker is dropped from the shadow's queue, so answerPicker cancels the other
        // one.
        shadowOf(activity).getNextStartedActivityForResult();
        answerPicker(null);
        // The cancel adds one more [null] reply, making two in all.
        assertEquals(2, replies.size());
        assertEquals(Arrays.asList((Object) null), lastReply());
    }

    /** Serves one document's name and size as a picker's provider would. */
    public static class DocumentProvider extends ContentProvider {
        /**
         * Static so each test can set the reported size before the query; every query reads it.
         */
        static long size;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are OpenableColumns' display name and size, which supply the reply's
            // name and the size check.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
            cursor.addRow(new Object[] {"notes.txt", size});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No type is reported, so the reply falls back to application/octet-stream.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write operations are stubs; the test only queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickDocumentAnswersFileOrTooLarge() {
        // The same uri serves both the provider's row and the registered 3-byte stream.
        Uri uri = Uri.parse("content://docs/1");
        Robolectric.setupContentProvider(DocumentProvider.class, "docs");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // A reported size of 3 matches the stream and is accepted.
        DocumentProvider.size = 3;
        send("pickDocument", null);
        Intent picker = answerPicker(uri);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Map<?, ?> document = (Map<?, ?>) ((List<?>) lastReply()).get(0);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) document.get("data"));
        assertEquals("application/octet-stream", document.get("mime"));
        assertEquals("notes.txt", document.get("name"));

        // Only the reported size changes, so the refusal comes from the _size column and not from
        // reading the stream.
        DocumentProvider.size = 26214337;
        send("pickDocument", null);
        answerPicker(uri);
        // too_large is the error code, carried as the first element of the reply.
        assertEquals("too_large", ((List<?>) lastReply()).get(0));
    }

    @Test
    public void openDocumentWritesSharedFileAndStartsViewer() throws IOException {
        File cache = activity.getCacheDir();
        // Seeds the cache with an older shared file, a stale recording and the plugin's current
        // recording, to check which of them openDocument clears.
        File oldShared = new File(cache, "shared/old/a.txt");
        oldShared.getParentFile().mkdirs();
        oldShared.createNewFile();
        File staleRecording = new File(cache, "audio-old.m4a");
        staleRecording.createNewFile();
        File currentRecording = new File(cache, "audio-now.m4a");
        currentRecording.createNewFile();
        activity.plugin.recordingFile = currentRecording;

        // A 155-character name containing / and :, to check both the sanitising and the
        // 100-character cut.
        String name = "a/b:c" + "x".repeat(150);
        send("openDocument", Map.of("data", new byte[] {7}, "name", name));

        assertEquals(Arrays.asList(true), lastReply());
        // The old shared tree and the stale recording are removed; the current recording survives,
        // as StaleCacheFileFilter excludes it.
        assertFalse(oldShared.exists());
        assertFalse(staleRecording.exists());
        assertTrue(currentRecording.exists());
        // The viewer is wrapped in a chooser, so the VIEW intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri shared = view.getData();
        assertEquals(activity.getPackageName() + ".files", shared.getAuthority());
        String cleaned = shared.getLastPathSegment();
        // The 155-character name comes back as exactly 100 characters, with / and : each replaced
        // by _.
        assertEquals(100, cleaned.length());
        assertTrue(cleaned.startsWith("a_b_cx"));
        assertEquals("application/octet-stream", view.getType());
        // The uri path resolves under the cache dir, and that file holds the single byte that was
        // sent.
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(new File(cache, shared.getPath()).toPath()));

        // Missing data or a missing name each give the args error.
        send("openDocument", Map.of("name", "a.txt"));
        assertEquals("args", ((List<?>) lastReply()).get(0));
        send("openDocument", Map.of("data", new byte[] {7}));
        assertEquals("args", ((List<?>) lastReply()).get(0));
    }

    @Test
    public void recordingWaitsForPermissionThenStopsWithData() throws IOException {
        // Without permission the call stays pending: there is no reply yet, and a request with
        // code 41 is made.
        send("startRecording", null);
        assertTrue(replies.isEmpty());
        assertEquals(41, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant is set in the shadow as well as reported in the callback, so both sources
        // agree.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(41, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Only after the grant does startRecording reply [true].
        assertEquals(Arrays.asList(true), lastReply());

        MediaRecorder recorder = activity.plugin.recorder;
        // Fires the info listener the plugin installed, as the recorder would at its duration
        // limit.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(activity.plugin.stopped);

        File file = activity.plugin.recordingFile;
        // The shadow recorder writes nothing, so the test fills the file with the bytes it expects
        // back.
        Files.write(file.toPath(), new byte[] {4, 5, 6});
        send("stopRecording", null);
        Map<?, ?> recording = (Map<?, ?>) ((List<?>) lastReply()).get(0);
        assertArrayEquals(new byte[] {4, 5, 6}, (byte[]) recording.get("data"));
        // durationMs must decode as an Integer.
        assertTrue(recording.get("durationMs") instanceof Integer);
        // Stopping deletes the recording file once its bytes have been read.
        assertFalse(file.exists());

        send("stopRecording", null);
        // A second stop finds no recording and answers not_recording.
        assertEquals("not_recording", ((List<?>) lastReply()).get(0));
    }

    @Test
    public void recordingDeniedOrCancelled() throws IOException {
        send("startRecording", null);
        // Denial answers the pending start with the permission error.
        activity.onRequestPermissionsResult(41, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("permission", ((List<?>) lastReply()).get(0));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Permission is already granted here, so no callback is needed before the start goes
        // ahead.
        send("startRecording", null);
        File file = activity.plugin.recordingFile;
        // The file is created by hand because the shadow recorder never creates it.
        file.createNewFile();
        send("cancelRecording", null);
        // Cancel replies [null], deletes the file and clears recordingFile.
        assertEquals(Arrays.asList((Object) null), lastReply());
        assertFalse(file.exists());
        assertNull(activity.plugin.recordingFile);
    }

    /** A microphone that is busy: prepare fails, and the recorder is kept to check its release. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can reach the shadow of the recorder that failed; it is set before
         * the throw.
         */
        static ShadowBusyMediaRecorder last;

        @Implementation
        @Override
        protected void prepare() {
            last = this;
            // Fails prepare so the plugin's setup-error path runs.
            throw new IllegalStateException("busy");
        }
    }

    @Test
    @Config(shadows = ShadowBusyMediaRecorder.class)
    public void failedRecorderSetupIsReleased() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        send("startRecording", null);
        assertEquals("recorder", ((List<?>) lastReply()).get(0));
        // The recorder must be released even though prepare threw.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowBusyMediaRecorder.last.getState());
    }

    /** The device's playback parameters, which Robolectric's player leaves native (null). */
    @Implements(MediaPlayer.class)
    public static class ShadowParamsMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts with default params, so getPlaybackParams returns a value instead of null.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Test
    @Config(shadows = ShadowParamsMediaPlayer.class)
    public void playAnswersWhenCompletedOrReplaced() {
        // Every source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Map<String, Object> args = Map.of("data", new byte[] {1, 2}, "from", 0, "speed", 1.0);
        send("play", args);
        send("stopPlayback", null);
        // A play stopped before completion answers [false], and stopPlayback answers [null].
        assertEquals(Arrays.asList(Arrays.asList(false), Arrays.asList((Object) null)), replies);

        send("play", args);
        MediaPlayer player = activity.plugin.player;
        send("seek", 500);
        send("speed", 1.5);
        // Idling the main looper lets the queued seek and speed change take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, player.getCurrentPosition());
        assertEquals(1.5f, player.getPlaybackParams().getSpeed(), 0f);
        // Two more seconds is past the end of 1000 ms media played from 500 ms, so playback
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Completion answers [true], and the plugin drops its player.
        assertEquals(Arrays.asList(true), lastReply());
        assertNull(activity.plugin.player);
    }

    @Test
    public void failedPlayerSetupIsReleased() {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // The create listener collects each player's shadow so its final state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        // No media info is given for any source, so player setup fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        send("play", Map.of("data", new byte[] {1, 2}, "from", 0, "speed", 1.0));
        assertEquals("player", ((List<?>) lastReply()).get(0));
        // The END state shows the failed player was released.
        assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
    }

    @Test
    public void unknownMethodGetsEmptyReply() {
        send("rewind", null);
        // An unknown method gets an empty reply, which decodes as null.
        assertEquals(Arrays.asList((Object) null), replies);
    }
}
