package com.gracenote.mmid.MobileSDK;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Gracenote MusicID operations (com.gracenote.mmid.MobileSDK.GNOperations).
 * fingerprintMIDStreamFromMic records about 2 s from the microphone with AudioRecord (8 kHz, mono,
 * PCM 16-bit) on a thread and hands the result to the callback on the main thread: the
 * fingerprint "zc:f1,f2,..." (per 250 ms window that is not silent, the zero crossings / 2 divided
 * by the window length, rounded to whole Hz), no match when every window is silent, failure when
 * the microphone cannot be opened or read. cancel stops the recording; a cancelled recording
 * reports nothing.
 */
public class GNOperations {
	private static final String TAG = "GNOperations";
	private static final int SAMPLE_RATE = 8000;
	private static final int SAMPLES = SAMPLE_RATE * 2;
	private static final int WINDOW = SAMPLE_RATE / 4;
	private static final double WINDOW_SECONDS = 0.25;
	/** A window whose RMS amplitude is below this counts as silence. */
	private static final double SILENCE_RMS = 100;

	private static final Map<GNFingerprintResultReady, Recording> running = new HashMap<GNFingerprintResultReady, Recording>();

	public static void fingerprintMIDStreamFromMic(GNFingerprintResultReady callback, GNConfig config) {
		if (callback == null) {
			return;
		}
		cancel(callback);
		Recording recording = new Recording(callback, config);
		synchronized (running) {
			running.put(callback, recording);
		}
		recording.start();
	}

	public static void cancel(GNFingerprintResultReady callback) {
		Recording recording;
		synchronized (running) {
			recording = running.remove(callback);
		}
		if (recording != null) {
			recording.cancelled = true;
		}
	}

	static String fingerprint(short[] samples, int count, boolean debug) {
		StringBuilder sb = new StringBuilder();
		for (int start = 0; start + WINDOW <= count; start += WINDOW) {
			double sumSquares = 0;
			int crossings = 0;
			for (int i = start; i < start + WINDOW; i++) {
				sumSquares += (double) samples[i] * samples[i];
				if (i > start && (samples[i - 1] < 0) != (samples[i] < 0)) {
					crossings++;
				}
			}
			double rms = Math.sqrt(sumSquares / WINDOW);
			if (debug) {
				Log.d(TAG, "window " + start / WINDOW + ": rms " + rms + ", crossings " + crossings);
			}
			if (rms < SILENCE_RMS) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Math.round(crossings / 2.0 / WINDOW_SECONDS));
		}
		return sb.length() == 0 ? null : "zc:" + sb;
	}

	private static class Recording extends Thread {
		private final GNFingerprintResultReady callback;
		private final GNConfig config;
		volatile boolean cancelled = false;

		Recording(GNFingerprintResultReady callback, GNConfig config) {
			this.callback = callback;
			this.config = config;
		}

		@Override
		public void run() {
			short[] samples = new short[SAMPLES];
			int count = 0;
			boolean failed = false;
			AudioRecord record = null;
			try {
				int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(minBuffer, WINDOW * 2));
				if (record.getState() != AudioRecord.STATE_INITIALIZED) {
					failed = true;
				} else {
					record.startRecording();
					while (count < SAMPLES && !cancelled) {
						int n = record.read(samples, count, Math.min(WINDOW, SAMPLES - count));
						if (n < 0) {
							failed = true;
							break;
						}
						if (n == 0) {
							Thread.sleep(10);
						}
						count += n;
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "recording failed: " + e);
				failed = true;
			} finally {
				if (record != null) {
					try {
						if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							record.stop();
						}
					} catch (IllegalStateException e) {
						Log.w(TAG, "stop failed: " + e);
					}
					record.release();
				}
			}
			if (cancelled) {
				return;
			}
			boolean debug = config != null && "1".equals(config.getProperty("debugenabled"));
			String data = failed ? null : fingerprint(samples, count, debug);
			final GNFingerprintResult result = new GNFingerprintResult(failed
					? GNFingerprintResult.FAILURE : data == null
							? GNFingerprintResult.NO_MATCH : GNFingerprintResult.OK, data);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					synchronized (running) {
						if (cancelled || running.get(callback) != Recording.this) {
							return;
						}
						running.remove(callback);
					}
					callback.GNResultReady(result);
				}
			});
		}
	}
}
