/*
 * Two back ends sit behind one set of methods. Compressed mode hands everything to a
 * MediaRecorder. WAV mode opens an AudioRecord and writes a placeholder header in prepare. A
 * background thread then appends little-endian samples and tracks the peak, and stop patches the
 * two RIFF sizes once that thread has ended. The fields of the mode that is not in use stay null.
 */
package com.galbenix.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records from the microphone either uncompressed, as a 16-bit mono 8 kHz WAV file (what the
 * voice recognition server takes), or compressed, as AMR through MediaRecorder. Call
 * setOutputFile, prepare, start, then stop and release.
 */
public class ExtAudioRecorder {

	private static final String TAG = "ExtAudioRecorder";
	private static final int SAMPLE_RATE = 8000;
	private static final short CHANNELS = 1;
	private static final short BITS_PER_SAMPLE = 16;

	private final boolean compressed;
	private String outputFile;

	private MediaRecorder mediaRecorder;

	private AudioRecord audioRecord;
	private RandomAccessFile wavFile;
	private Thread readThread;
	/**
	 * Volatile because the read thread polls it while stop, or a write error on that thread,
	 * clears it.
	 */
	private volatile boolean recording;
	private volatile int maxAmplitude;
	/**
	 * Bytes of sample data written after the 44-byte header; only the read thread updates it, and
	 * stop reads it after join.
	 */
	private int payloadSize;

	/**
	 * @param recordingCompressed true for AMR through MediaRecorder, false for WAV
	 */
	public static ExtAudioRecorder getInstanse(boolean recordingCompressed) {
		return new ExtAudioRecorder(recordingCompressed);
	}

	private ExtAudioRecorder(boolean compressed) {
		this.compressed = compressed;
	}

	public void setOutputFile(String path) {
		this.outputFile = path;
	}

	public void prepare() throws IOException {
		if (compressed) {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(outputFile);
			mediaRecorder.prepare();
			return;
		}
		// Uses at least 0.2 s of audio, 8000 / 5 = 1600 samples × 2 bytes = 3200 bytes, or the
		// device minimum if that is larger.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// An AudioRecord that could not be set up is left uninitialized rather than throwing, so
		// this check turns that case into an IOException before the file is opened.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			throw new IOException("Microphone not available");
		}
		wavFile = new RandomAccessFile(outputFile, "rw");
		// Truncation drops any earlier recording in the same file, so that the patched sizes match
		// what is actually there.
		wavFile.setLength(0);
		payloadSize = 0;
		writeWavHeader();
	}

	public void start() {
		if (compressed) {
			mediaRecorder.start();
			return;
		}
		recording = true;
		audioRecord.startRecording();
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads in 0.1 s chunks: 800 samples, or 1600 bytes.
				short[] samples = new short[SAMPLE_RATE / 10];
				byte[] bytes = new byte[samples.length * 2];
				while (recording) {
					int count = audioRecord.read(samples, 0, samples.length);
					// A zero or negative count (an error code) skips the chunk, and the loop still
					// ends once recording is cleared.
					if (count <= 0) {
						continue;
					}
					int max = 0;
					for (int i = 0; i < count; i++) {
						max = Math.max(max, Math.abs((int) samples[i]));
						// Each sample is stored low byte first, because WAV is little-endian; for
						// example, 0x1234 becomes 0x34, 0x12.
						bytes[i * 2] = (byte) (samples[i] & 0xff);
						bytes[i * 2 + 1] = (byte) ((samples[i] >> 8) & 0xff);
					}
					synchronized (ExtAudioRecorder.this) {
						maxAmplitude = Math.max(maxAmplitude, max);
					}
					try {
						wavFile.write(bytes, 0, count * 2);
						payloadSize += count * 2;
					} catch (IOException e) {
						Log.e(TAG, "Cannot write " + outputFile, e);
						// A write error ends the loop, so stop's join still returns.
						recording = false;
					}
				}
			}
		}, TAG);
		readThread.start();
	}

	/**
	 * The highest amplitude (0 to 32767) since the last call.
	 */
	public int getMaxAmplitude() {
		// MediaRecorder keeps its own peak since the last call; the result is 0 before prepare.
		if (compressed) {
			return mediaRecorder == null ? 0 : mediaRecorder.getMaxAmplitude();
		}
		synchronized (this) {
			int result = maxAmplitude;
			// The read and the reset happen under the same lock as the thread's update, so a peak
			// arriving between them is not lost.
			maxAmplitude = 0;
			return result;
		}
	}

	public void stop() {
		if (compressed) {
			if (mediaRecorder != null) {
				mediaRecorder.stop();
			}
			return;
		}
		if (audioRecord == null) {
			return;
		}
		recording = false;
		try {
			if (readThread != null) {
				// Joining first guarantees the last chunk is written and payloadSize is final
				// before the header is patched and the file is closed.
				readThread.join();
			}
			audioRecord.stop();
			wavFile.seek(4);
			// RandomAccessFile writes big-endian, so reverseBytes gives the little-endian form.
			// The RIFF size is the 36 remaining header bytes plus the data: for example, 3200 data
			// bytes give 3236.
			wavFile.writeInt(Integer.reverseBytes(36 + payloadSize));
			wavFile.seek(40);
			// Offset 40 holds the data chunk size.
			wavFile.writeInt(Integer.reverseBytes(payloadSize));
			wavFile.close();
		} catch (Exception e) {
			Log.e(TAG, "Cannot finish " + outputFile, e);
		} finally {
			try {
				if (wavFile != null)
					wavFile.close();
			} catch (IOException e) {
				Log.e(TAG, "Cannot close " + outputFile, e);
			}
		}
	}

	/**
	 * Frees the native recorder of either mode and drops the reference, so calling it again does
	 * nothing.
	 */
	public void release() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * The 44-byte RIFF header; both sizes are filled in by stop.
	 */
	private void writeWavHeader() throws IOException {
		wavFile.writeBytes("RIFF");
		// Placeholder for the RIFF size at offset 4, patched by stop.
		wavFile.writeInt(0);
		wavFile.writeBytes("WAVE");
		wavFile.writeBytes("fmt ");
		// The fmt chunk is 16 bytes long, and format 1 means PCM.
		wavFile.writeInt(Integer.reverseBytes(16));
		wavFile.writeShort(Short.reverseBytes((short) 1));
		wavFile.writeShort(Short.reverseBytes(CHANNELS));
		wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		// Byte rate is 8000 × 1 × 16 / 8 = 16000, and block align is 2 bytes per sample frame.
		wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8));
		wavFile.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
		wavFile.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
		wavFile.writeBytes("data");
		// Placeholder for the data size at offset 40, the last of the 44 header bytes.
		wavFile.writeInt(0);
	}
}
