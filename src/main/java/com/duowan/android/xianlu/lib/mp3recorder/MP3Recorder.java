/*
 * Captures microphone PCM and streams it through an MP3 encoder into a file on a worker thread.
 * start() opens and starts the AudioRecord on the caller's thread, then hands it to that thread.
 * From then on the thread owns the encoder, the file stream and the AudioRecord, and releases all
 * of them when its loop ends. The volatile recording flag is the only signal between the two
 * sides: stop() clears it and joins the thread, so the file is closed by the time stop() returns.
 */
package com.duowan.android.xianlu.lib.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.duowan.android.xianlu.biz.way.processer.MP3RecVolumeListener;
import com.duowan.android.xianlu.util.log.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone (16-bit mono PCM from AudioRecord) into an MP3 file, encoded with
 * jump3r's LameEncoder. start() returns at once and the recording runs on its own thread; stop()
 * waits until the file is complete. The volume of each read block (RMS of the samples) goes to
 * the MP3RecVolumeListener.
 */
public class MP3Recorder {
	private static final String TAG = MP3Recorder.class.getSimpleName();
	private static final int SAMPLE_RATE = 16000;
	// kbit/s
	private static final int BIT_RATE = 32;

	private final File file;
	private MP3RecVolumeListener volumeListener;
	/**
	 * Volatile so the worker's loop sees stop() clearing it without taking the lock; start() also
	 * reads it to ignore a second start.
	 */
	private volatile boolean recording;
	private Thread thread;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void setMP3RecVolumeListener(MP3RecVolumeListener volumeListener) {
		this.volumeListener = volumeListener;
	}

	public synchronized void start() {
		if (recording) {
			return;
		}
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is at least SAMPLE_RATE bytes: 16000 bytes of 16-bit mono is 8000 samples,
		// which is half a second of audio.
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE));
		// On failure the AudioRecord is released and recording stays false, so start() can be
		// called again.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			throw new IllegalStateException("AudioRecord not initialized");
		}
		audioRecord.startRecording();
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(audioRecord);
			}
		}, TAG);
		thread.start();
	}

	private void record(AudioRecord audioRecord) {
		// The encoder's input format must match what AudioRecord delivers: 16000 Hz, 16 bits, one
		// channel, signed, little-endian.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		// a tenth of a second per read, so the volume updates 10 times a second
		byte[] pcm = new byte[SAMPLE_RATE / 10 * 2];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			while (recording) {
				int n = audioRecord.read(pcm, 0, pcm.length);
				if (n < 0) {
					Log.e(TAG, "AudioRecord.read error " + n);
					break;
				}
				if (n > 0) {
					if (volumeListener != null) {
						volumeListener.volumeUpdate(volume(pcm, n));
					}
					// encodeBuffer returns how many MP3 bytes it put into mp3, which can be 0
					// while the encoder gathers samples for a frame.
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
				}
			}
			// Flushes the encoder's remaining data once the loop ends, whether through stop() or a
			// read error.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// Runs even after an IOException, so the microphone is stopped and released on every
			// path.
			encoder.close();
			audioRecord.stop();
			audioRecord.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * RMS of the little-endian 16-bit samples in the first n bytes.
	 */
	private static int volume(byte[] pcm, int n) {
		double sum = 0;
		int count = n / 2;
		for (int i = 0; i < count; i++) {
			// The low byte is masked to stop sign extension; the high byte keeps its sign, so the
			// bytes 0x00, 0x80 give -32768.
			short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			sum += s * s;
		}
		// count is 0 when n is 1, which would otherwise divide by zero.
		return count == 0 ? 0 : (int) Math.sqrt(sum / count);
	}

	public void stop() {
		Thread t;
		// The lock makes clearing the flag and taking the thread atomic with start(); the join
		// happens outside it, so start() callers are not held while the file is finished.
		synchronized (this) {
			recording = false;
			t = thread;
			thread = null;
		}
		if (t != null) {
			try {
				// Waits for the worker to flush and close the file.
				t.join();
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
}
