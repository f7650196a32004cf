/*
 * Connects named method calls to Android media features. It picks photos or documents through
 * system activities, reads picked content into maps of data, mime and name, and opens byte data in
 * another app through a FileProvider URI. It also records microphone audio into a temporary m4a
 * file and plays audio from a byte array. Pending results are kept in pickResult and
 * playbackResult so that they can be answered later; a new request first answers the one it
 * replaces. Recording state lives in recorder, recordingFile, recordStartMillis and stopped, and
 * resetRecorder tears all of it down.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.cyphernet.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class AudioMediaPlugin implements MethodCallHandler {

	public final Activity activity;

	/**
	 * Result waiting on a picker or on the microphone permission request; launchPicker answers an
	 * older one with null before replacing it.
	 */
	public MethodResult pickResult;
	public MediaRecorder recorder;
	public File recordingFile;
	/**
	 * Taken from elapsedRealtime, so the reported duration does not shift if the wall clock
	 * changes during a recording.
	 */
	public long recordStartMillis;
	public MediaPlayer player;
	public MethodResult playbackResult;
	/**
	 * Cleared on each start; stopRecording reports too_short for a failed stop() only while this
	 * is false.
	 */
	public boolean stopped;

	public AudioMediaPlugin(MainActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * MediaRecorder.stop() throws if nothing valid was recorded, so that failure is swallowed and
	 * release still runs. Every field is null-checked, so calling this with no active recording
	 * does nothing.
	 */
	public void resetRecorder() {
		File file;
		MediaRecorder r = recorder;
		try {
			if (r != null)
				r.stop();
		} catch (RuntimeException e) {
			// ignore
		}
		if (r != null)
			r.release();
		recorder = null;
		file = recordingFile;
		if (file != null)
			file.delete();
		recordingFile = null;
	}

	/**
	 * Entries under cache/shared are deleted as the walker yields them, then cache files accepted
	 * by StaleCacheFileFilter. listFiles returns null when the cache directory can't be listed,
	 * and then the second pass is skipped.
	 */
	public void clearSharedCache() {
		File root = new File(activity.getCacheDir(), "shared");
		// Delete everything in the shared folder, then the matching cache files.
		FileTreeIterator files = new FileTreeIterator(new FileTreeWalker(root));
		while (files.hasNext()) {
			File file = files.next();
			file.delete();
		}
		File[] staleFiles = activity.getCacheDir().listFiles(new StaleCacheFileFilter(this));
		if (staleFiles == null)
			return;
		for (File file : staleFiles) {
			file.delete();
		}
	}

	/**
	 * The provider's reported size rejects an oversized file before any bytes are read. A provider
	 * may omit the size column or leave it null, so the length is checked again after the full
	 * read. The name stays null when the display-name column is absent.
	 */
	public Pair readFileFromUri(Uri uriFile) throws IOException, FileTooLargeException {
		String name;
		Cursor cursor;
		name = null;
		cursor = activity.getContentResolver().query(uriFile, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int idxName;
					idxName = cursor.getColumnIndex("_display_name");
					int idxSize = cursor.getColumnIndex("_size");
					if (idxName >= 0)
						name = cursor.getString(idxName);
					if (idxSize >= 0 && !cursor.isNull(idxSize)) {
						long size = cursor.getLong(idxSize);
						// Largest accepted file size in bytes.
						if (size > 26214336L)
							throw new FileTooLargeException();
					}
				}
			} catch (Throwable e) {
				// Rethrowing inside try/finally closes the cursor with the failure before it
				// propagates; on success the cursor is closed at the next close call.
				try {
					throw e;
				} finally {
					CameraUtils.closeWithError(cursor, e);
				}
			}
			cursor.close();
		}
		InputStream input = activity.getContentResolver().openInputStream(uriFile);
		if (input == null)
			throw new IllegalStateException();
		byte[] data;
		try {
			// The buffer starts at 8192 bytes, or at available() if that is larger.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(0x2000, input.available()));
			CameraUtils.copyStream(input, buffer);
			data = buffer.toByteArray();
		} catch (Throwable e) {
			try {
				throw e;
			} finally {
				CameraUtils.closeWithError(input, e);
			}
		}
		input.close();
		if (data.length > 26214336L)
			throw new FileTooLargeException();
		String mimeType = activity.getContentResolver().getType(uriFile);
		if (mimeType == null)
			mimeType = "application/octet-stream";
		return new Pair(MapUtils.of(new Pair("data", data), new Pair("mime", mimeType), new Pair("name", name)), null);
	}

	/**
	 * Decodes through ImageDecoder and re-encodes as JPEG at quality 85. The bitmap is recycled
	 * only after compression has copied its pixels out. No display name is returned.
	 */
	public Pair readImageAsJpeg(Uri uriFile) throws IOException {
		Bitmap bitmap;
		bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(activity.getContentResolver(), uriFile), new HeaderDecodedListener());
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		bitmap.compress(format, 85, output);
		bitmap.recycle();
		return new Pair(MapUtils.of(new Pair("data", output.toByteArray()), new Pair("mime", "image/jpeg"), new Pair("name", null)), null);
	}

	public void launchPicker(int code, MethodResult result) {
		Intent intent;
		if (code == 42) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				intent = new Intent("android.provider.action.PICK_IMAGES");
			} else {
				intent = new Intent("android.intent.action.GET_CONTENT").setType("image/*");
			}
		} else {
			intent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
		}
		MethodResult prior = pickResult;
		if (prior != null)
			prior.success(null);
		pickResult = result;
		activity.startActivityForResult(intent, code);
	}

	/** Handles a method call by its name. */
	@Override
	public void onMethodCall(MethodCall call, MethodResult mres) throws IOException {
		switch (call.method) {
		case "pickPhoto":
			launchPicker(42, mres);
			return;
		case "pickDocument":
			launchPicker(43, mres);
			return;
		case "openDocument": {
			// Files from earlier opens are removed first. Each open gets its own UUID directory,
			// so two documents with the same name don't overwrite each other.
			clearSharedCache();
			byte[] data = (byte[]) call.argument("data");
			if (data == null) {
				mres.error("args", null, null);
				return;
			}
			String mime = (String) call.argument("mime");
			if (mime == null)
				mime = "application/octet-stream";
			// The name is required. After sanitizing, "a/b:c.pdf" becomes "a_b_c.pdf".
			String name = (String) call.argument("name");
			if (name == null) {
				mres.error("args", null, null);
				return;
			}
			// Replace characters that are not allowed in file names.
			String baseName = Pattern.compile("[/\\\\:*?\"<>|]").matcher(name).replaceAll("_");
			// A longer name is cut to 100 characters, e.g. a 150-character name loses its last 50.
			baseName = baseName.substring(0, Math.min(100, baseName.length()));
			try {
				File shared = new File(activity.getCacheDir(), "shared/" + UUID.randomUUID());
				shared.mkdirs();
				File file = new File(shared, baseName);
				FileOutputStream stream = new FileOutputStream(file);
				try {
					stream.write(data);
				} catch (Throwable e) {
					CameraUtils.closeWithError(stream, e);
					throw e;
				}
				stream.close();
				// The authority must match a provider declared as the package name plus ".files".
				// getUriForFile throws for a file outside its configured paths; that lands in the
				// catch, which clears the cache and answers false.
				Uri shareUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
				Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(shareUri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Intent chooser = Intent.createChooser(intent, null);
				activity.startActivity(chooser);
				// True means only that the chooser was started, not that any app opened the file.
				mres.success(true);
			} catch (Exception e) {
				clearSharedCache();
				mres.success(false);
			}
			return;
		}
		case "startRecording": {
			// Without the permission, mres is stored and a request with code 41 is made. This
			// method then returns without answering mres.
			if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				pickResult = mres;
				activity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 41);
				return;
			}
			// Discards any earlier recorder and its file before a new one starts.
			resetRecorder();
			File destinationPath = new File(activity.getCacheDir(), "audio-" + UUID.randomUUID() + ".m4a");
			MediaRecorder r = null;
			try {
				// On API 31 and up the no-argument MediaRecorder constructor is deprecated, so
				// RecorderCompat.create builds the recorder from the activity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					r = RecorderCompat.create(activity);
				} else {
					r = new MediaRecorder();
				}
				// MediaRecorder requires this order: source before output format, format before
				// encoder, then output file, prepare and start.
				r.setAudioSource(MediaRecorder.AudioSource.MIC);
				r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				r.setAudioChannels(1);
				// AAC LC 16 kHz 32 kbps mono. (2 minutes = 480 kb)
				r.setAudioSamplingRate(16000);
				r.setAudioEncodingBitRate(32000);
				// Recording stops itself after two minutes; RecorderInfoListener receives that
				// event.
				int maxDurationMs = 120_000;
				r.setMaxDuration(maxDurationMs);
				r.setOnInfoListener(new RecorderInfoListener(this));
				r.setOutputFile(destinationPath.getAbsolutePath());
				r.prepare();
				r.start();
				// Fields are set only after start() succeeds, so a failure leaves no half-built
				// recorder in them.
				this.recorder = r;
				recordingFile = destinationPath;
				stopped = false;
				recordStartMillis = SystemClock.elapsedRealtime();
				mres.success(true);
				return;
			} catch (Exception e) {
				// The failed recorder is not in the field yet, so it is released here.
				if (r != null)
					r.release();
				resetRecorder();
				mres.error("recorder", null, null);
				return;
			}
		}
		case "cancelRecording":
			resetRecorder();
			mres.success(null);
			return;
		case "stopRecording": {
			// A null file means no recording is active.
			File file = recordingFile;
			if (file == null) {
				mres.error("not_recording", null, null);
				return;
			}
			// Capped at the recorder's maximum: a stop 130000 ms after start reports 120000,
			// because recording had already ended at the limit.
			long duration = SystemClock.elapsedRealtime() - recordStartMillis;
			duration = duration < 120_000 ? duration : 120_000;
			// stop() throws when too little was recorded. While stopped is false, the recording is
			// discarded as too short; otherwise the failure is ignored and the file is still read.
			try {
				MediaRecorder r = recorder;
				if (r != null)
					r.stop();
			} catch (RuntimeException e) {
				if (!stopped) {
					resetRecorder();
					mres.error("too_short", null, null);
					return;
				}
			}
			MediaRecorder r2 = recorder;
			if (r2 != null)
				r2.release();
			recorder = null;
			recordingFile = null;
			// Allocates the file's length and reads until that many bytes arrive or EOF. For
			// example, a 5000-byte file that hits EOF after 4000 bytes is trimmed to 4000. A full
			// read probes one more byte to catch growth.
			FileInputStream input = new FileInputStream(file);
			byte[] bytes;
			try {
				long length = file.length();
				if (length > Integer.MAX_VALUE) {
					String error = "File " + file + " is too big (" + length + " bytes) to fit in memory.";
					throw new OutOfMemoryError(error);
				}
				int size = (int) length;
				bytes = new byte[size];
				int remaining = size;
				int offset = 0;
				while (remaining > 0) {
					int read = input.read(bytes, offset, remaining);
					if (read < 0)
						break;
					remaining -= read;
					offset += read;
				}
				if (remaining > 0) {
					bytes = Arrays.copyOf(bytes, offset);
				} else {
					// The file grew while reading: collect the rest.
					int next = input.read();
					if (next != -1) {
						ExpandableByteBuffer tail = new ExpandableByteBuffer(8193);
						tail.write(next);
						CameraUtils.copyStream(input, tail);
						// A negative sum means the int total overflowed.
						final int totalRead = tail.size() + size;
						if (totalRead < 0) {
							String error = "File " + file + " is too big to fit in memory.";
							throw new OutOfMemoryError(error);
						}
						byte[] tailBytes = tail.getBuffer();
						bytes = Arrays.copyOf(bytes, totalRead);
						System.arraycopy(tailBytes, 0, bytes, size, tail.size());
					}
				}
			} catch (Throwable e) {
				try {
					throw e;
				} finally {
					CameraUtils.closeWithError(input, e);
				}
			}
			input.close();
			// The temporary file is deleted once its bytes are in memory. The int cast is within
			// range because duration is at most 120000.
			file.delete();
			mres.success(MapUtils.of(new Pair("data", bytes), new Pair("durationMs", (int) duration)));
			return;
		}
		// Expects data bytes, a start position in milliseconds and a speed. The old player is
		// released, and its waiting result is answered false so that the earlier caller is not
		// left pending.
		case "play": {
			Map args = (Map) call.arguments;
			byte[] data = (byte[]) args.get("data");
			long from = ((Number) args.get("from")).longValue();
			float speed = ((Number) args.get("speed")).floatValue();
			MediaPlayer oldPlayer = player;
			if (oldPlayer != null)
				oldPlayer.release();
			player = null;
			MethodResult oldResult = playbackResult;
			if (oldResult != null)
				oldResult.success(false);
			playbackResult = null;
			MediaPlayer newPlayer = null;
			try {
				newPlayer = new MediaPlayer();
				newPlayer.setDataSource(new ByteArrayMediaDataSource(data, 0));
				newPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
				newPlayer.prepare();
				// SEEK_CLOSEST lands on the exact position rather
				// than on a sync frame.
				newPlayer.seekTo(from, MediaPlayer.SEEK_CLOSEST);
				// setPlaybackParams with a nonzero speed can already start playback, so start() is
				// called only if the player isn't playing yet.
				newPlayer.setPlaybackParams(newPlayer.getPlaybackParams().setSpeed(speed));
				if (!newPlayer.isPlaying())
					newPlayer.start();
				player = newPlayer;
				// mres is kept, not answered here, while playback runs.
				playbackResult = mres;
				return;
			} catch (Exception e) {
				// A half-built player is released so that it doesn't hold decoder resources.
				if (newPlayer != null)
					newPlayer.release();
				player = null;
				MethodResult pending = playbackResult;
				if (pending != null)
					pending.success(false);
				playbackResult = null;
				mres.error("player", null, null);
				return;
			}
		}
		// Answers a waiting play call with false, which tells it that playback ended without
		// completing.
		case "stopPlayback": {
			MediaPlayer p = player;
			if (p != null)
				p.release();
			player = null;
			MethodResult pending = playbackResult;
			if (pending != null)
				pending.success(false);
			playbackResult = null;
			mres.success(null);
			return;
		}
		// The argument is a bare position in milliseconds. With no player the call still succeeds
		// and does nothing.
		case "seek": {
			MediaPlayer p0 = player;
			if (p0 != null)
				p0.seekTo(((Number) call.arguments).longValue(), MediaPlayer.SEEK_CLOSEST);
			mres.success(null);
			return;
		}
		case "speed": {
			MediaPlayer p = player;
			if (p == null) {
				mres.success(null);
				return;
			}
			// Only a playing player takes a new speed.
			// Setting a nonzero speed on a paused player would start it.
			if (p.isPlaying()) {
				float speed = ((Number) call.arguments).floatValue();
				p.setPlaybackParams(p.getPlaybackParams().setSpeed(speed));
			}
			mres.success(null);
			return;
		}
		default:
			mres.notImplemented();
			return;
		}
	}
}
