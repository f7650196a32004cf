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
import android.media.PlaybackParams;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AudioMediaPlugin implements MethodCallHandler {

	public final Activity activity;

	public MethodResult pickResult;
	public MediaRecorder recorder;
	public File recordingFile;
	public long recordStartMillis;
	public MediaPlayer player;
	public MethodResult playbackResult;
	public boolean stopped;

	public AudioMediaPlugin(MainActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * stop can throw when the recording holds no data; it is ignored so that release and deletion
	 * still run.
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
	 * Deletes the shared folder tree, then the top-level cache files accepted by
	 * StaleCacheFileFilter.
	 */
	public void clearSharedCache() {
		final Activity activity;
		File root;
		File dir;
		File[] it;
		activity = this.activity;
		root = new File(activity.getCacheDir(), "shared");
		// Delete everything in the shared folder, then the matching cache files.
		FileTreeIterator files = new FileTreeIterator(new FileTreeWalker(root));
		boolean allOk = true;
		while (files.hasNext()) {
			File file = (File) files.next();
			boolean ok = file.delete() || !file.exists();
			if (!ok)
				allOk = false;
		}
		dir = activity.getCacheDir();
		it = dir.listFiles(new StaleCacheFileFilter(this));
		if (it == null)
			return;
		for (File file : it) {
			file.delete();
		}
	}

	/**
	 * Returns bytes, MIME type and display name, which stays null without a name column; larger
	 * files throw FileTooLargeException.
	 */
	public Pair readFileFromUri(Uri uriFile) throws IOException, FileTooLargeException {
		final Activity activity;
		String name;
		Cursor cursor;
		InputStream resolver;
		byte[] data;
		String mime;
		activity = this.activity;
		name = null;
		cursor = activity.getContentResolver().query(uriFile, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int idxName;
					idxName = cursor.getColumnIndex("_display_name");
					int idxSize = cursor.getColumnIndex("_size");
					String s = null;
					if (idxName >= 0)
						s = cursor.getString(idxName);
					name = s;
					// Checked before reading when the provider reports a size; the same limit is
					// enforced again after reading.
					if (idxSize >= 0 && !cursor.isNull(idxSize)) {
						long size = cursor.getLong(idxSize);
						// Largest accepted file size in bytes.
						if (size > 26214336L)
							throw new FileTooLargeException();
					}
				}
			} catch (Throwable e) {
				try {
					throw e;
				} finally {
					CameraUtils.closeWithError(cursor, e);
				}
			}
			cursor.close();
		}
		resolver = activity.getContentResolver().openInputStream(uriFile);
		if (resolver == null)
			throw new IllegalStateException();
		try {
			ByteArrayOutputStream buffer;
			// available is only an estimate; the buffer starts at no less than 8192 bytes.
			buffer = new ByteArrayOutputStream(Math.max(0x2000, resolver.available()));
			CameraUtils.copyStream(resolver, buffer);
			data = buffer.toByteArray();
		} catch (Throwable e) {
			try {
				throw e;
			} finally {
				CameraUtils.closeWithError(resolver, e);
			}
		}
		resolver.close();
		// Repeated because the size column can be missing or inaccurate.
		if (data.length > 26214336L)
			throw new FileTooLargeException();
		mime = activity.getContentResolver().getType(uriFile);
		String mimeType = mime;
		if (mime == null)
			mimeType = "application/octet-stream";
		return new Pair(MapUtils.of(new Pair("data", (Object) data), new Pair("mime", (Object) mimeType), new Pair("name", (Object) name)), null);
	}

	/**
	 * Re-encodes any decodable image as JPEG at quality 85; recycle frees the bitmap pixels right
	 * away.
	 */
	public Pair readImageAsJpeg(Uri uriFile) throws IOException {
		Bitmap bitmap;
		bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(activity.getContentResolver(), uriFile), new HeaderDecodedListener());
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		bitmap.compress(format, 85, output);
		bitmap.recycle();
		Pair[] pairs = new Pair[]{new Pair("data", (Object) output.toByteArray()), new Pair("mime", "image/jpeg"), new Pair("name", (Object) null)};
		return new Pair(MapUtils.of(pairs), null);
	}

	public void launchPicker(int code, MethodResult result) {
		Intent intent;
		// Code 42 picks images; any other code opens a document of any type.
		if (code == 42) {
			if (Build.VERSION.SDK_INT >= 33) {
				intent = new Intent("android.provider.action.PICK_IMAGES");
			} else {
				intent = new Intent("android.intent.action.GET_CONTENT").setType("image/*");
			}
		} else {
			intent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
		}
		// A still pending pick is answered with null, so no earlier caller is left waiting.
		MethodResult prior = pickResult;
		if (prior != null)
			prior.success(null);
		pickResult = result;
		activity.startActivityForResult(intent, code);
	}

	/** Handles a method call by its name. */
	@Override
	public void onMethodCall(MethodCall methodCall, MethodResult methodResult) throws IOException {
		MethodResult mres;
		MethodCall call;
		Activity activity0;
		mres = methodResult;
		call = methodCall;
		activity0 = activity;
		final String method = call.method;
		switch (method) {
		case "pickPhoto":
			launchPicker(42, mres);
			return;
		case "pickDocument":
			launchPicker(43, mres);
			return;
		case "openDocument": {
			// Removing older shared files first keeps only the latest opened document in the
			// cache.
			clearSharedCache();
			byte[] data = (byte[]) call.argument("data");
			if (data == null) {
				mres.error("args", null, null);
				return;
			}
			String mime;
			String it = (String) call.argument("mime");
			if (it == null)
				it = "application/octet-stream";
			mime = it;
			String name = (String) call.argument("name");
			if (name == null) {
				mres.error("args", null, null);
				return;
			}
			String baseName;
			// Replace characters that are not allowed in file names.
			Pattern pattern = Pattern.compile("[/\\\\:*?\"<>|]");
			Matcher m = pattern.matcher(name);
			baseName = m.replaceAll("_");
			int maxLength = 100;
			// maxLength becomes min(100, length), e.g. a 150-character name is cut to 100.
			if (!(maxLength <= baseName.length())) {
				maxLength = baseName.length();
			}
			baseName = baseName.substring(0, maxLength);
			try {
				// A random subfolder lets identical names coexist without overwriting each other.
				File shared = new File(activity0.getCacheDir(), "shared/" + UUID.randomUUID());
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
				// The authority must match the app's FileProvider declaration.
				Uri shareUri = FileProvider.getUriForFile(activity0, activity0.getPackageName() + ".files", file);
				// Flag 1 grants the viewer read access to the content URI.
				Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(shareUri, mime).addFlags(1);
				Intent chooser = Intent.createChooser(intent, null);
				activity0.startActivity(chooser);
				mres.success(true);
			} catch (Exception e) {
				clearSharedCache();
				mres.success(false);
			}
			return;
		}
		case "startRecording": {
			if (activity0.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				// The call is parked in pickResult instead of being answered here; the permission
				// request uses code 41.
				pickResult = mres;
				activity0.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 41);
				return;
			}
			resetRecorder();
			File destinationPath = new File(activity0.getCacheDir(), "audio-" + UUID.randomUUID() + ".m4a");
			MediaRecorder r = null;
			try {
				MediaRecorder recorder;
				if (Build.VERSION.SDK_INT >= 31) {
					recorder = RecorderCompat.create(activity0);
				} else {
					recorder = new MediaRecorder();
				}
				r = recorder;
				// MediaRecorder needs source, format and encoder in this order, and the output
				// file set before prepare and start.
				r.setAudioSource(MediaRecorder.AudioSource.MIC);
				r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				r.setAudioChannels(1);
				// AAC LC 16 kHz 32 kbps mono. (2 minutes = 480 kb)
				r.setAudioSamplingRate(16000);
				r.setAudioEncodingBitRate(32000);
				int maxDurationMs = 120_000;
				r.setMaxDuration(maxDurationMs);
				r.setOnInfoListener(new RecorderInfoListener(this));
				r.setOutputFile(destinationPath.getAbsolutePath());
				r.prepare();
				r.start();
				// Fields are set only after start succeeds, so a failed setup leaves no recorder
				// registered.
				this.recorder = r;
				recordingFile = destinationPath;
				// Cleared for the new session; stopRecording checks it when stop fails.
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
			File file = recordingFile;
			if (file == null) {
				mres.error("not_recording", null, null);
				return;
			}
			long duration = SystemClock.elapsedRealtime() - recordStartMillis;
			// Clamped to the 2-minute cap, e.g. 130500 ms elapsed reports 120000.
			duration = duration < 120_000 ? duration : 120_000;
			try {
				MediaRecorder r = recorder;
				if (r != null)
					r.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing usable was captured; if stopped is already set, the
				// recorder has ended on its own, so the file is still read.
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
			FileInputStream input = new FileInputStream(file);
			byte[] bytes;
			try {
				long length = file.length();
				// A file over Integer.MAX_VALUE bytes cannot fit in one array.
				if (length > 2147483647L) {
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
					// The stream ended early, so the array is trimmed to what was read.
					bytes = Arrays.copyOf(bytes, offset);
				} else {
					// The file grew while reading: collect the rest.
					int next = input.read();
					if (next != -1) {
						ExpandableByteBuffer tail = new ExpandableByteBuffer(8193);
						tail.write(next);
						CameraUtils.copyStream(input, tail);
						final int totalRead = tail.size() + size;
						// A negative sum means the int total overflowed.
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
			file.delete();
			mres.success(MapUtils.of(new Pair("data", (Object) bytes), new Pair("durationMs", (Object) (int) duration)));
			return;
		}
		case "play": {
			Map args = (Map) call.arguments;
			Object value = args.get("data");
			byte[] data = (byte[]) value;
			value = args.get("from");
			long from = ((Number) value).longValue();
			value = args.get("speed");
			float speed = ((Number) value).floatValue();
			MediaPlayer oldPlayer = player;
			if (oldPlayer != null)
				oldPlayer.release();
			player = null;
			MethodResult oldResult = playbackResult;
			if (oldResult != null)
				oldResult.success(false);
			playbackResult = null;
			MediaPlayer player0 = null;
			try {
				player0 = new MediaPlayer();
				player0.setDataSource(new ByteArrayMediaDataSource(data, 0));
				player0.setOnCompletionListener(new PlaybackCompletionListener(this));
				player0.prepare();
				// Mode 3 is MediaPlayer.SEEK_CLOSEST, which lands on the exact position rather
				// than on a sync frame.
				player0.seekTo(from, 3);
				PlaybackParams params = player0.getPlaybackParams().setSpeed(speed);
				player0.setPlaybackParams(params);
				// A nonzero speed passed to setPlaybackParams already starts playback, so start is
				// called only if it has not.
				if (!player0.isPlaying())
					player0.start();
				player = player0;
				// This call is not answered here; it is completed with false when a later play or
				// stopPlayback replaces it.
				playbackResult = mres;
				return;
			} catch (Exception e) {
				MediaPlayer p = player0;
				if (p != null)
					p.release();
				player = null;
				MethodResult pending = playbackResult;
				if (pending != null)
					pending.success(false);
				playbackResult = null;
				mres.error("player", null, null);
				return;
			}
		}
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
		case "seek": {
			MediaPlayer p0 = player;
			if (p0 != null)
				p0.seekTo(((Number) call.arguments).longValue(), 3);
			mres.success(null);
			return;
		}
		case "speed": {
			Number n;
			MediaPlayer snapshot;
			PlaybackParams params;
			snapshot = player;
			if (snapshot == null) {
				mres.success(null);
				return;
			}
			// Only a playing player takes a new speed.
			MediaPlayer p1 = snapshot;
			// Setting a nonzero speed on a paused player would start it.
			if (!snapshot.isPlaying())
				p1 = null;
			if (p1 != null) {
				PlaybackParams params0 = p1.getPlaybackParams();
				n = (Number) call.arguments;
				float speed = n.floatValue();
				params = params0.setSpeed(speed);
				p1.setPlaybackParams(params);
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
