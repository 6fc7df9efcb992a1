/*
 * Buffers bytes in memory and writes them to a RandomAccessFile opened read-write, telling an
 * optional WriteListener about each block that reaches the file. Small writes collect in the
 * buffer. A write at least as large as the buffer, or a flush, seek, skip or close, first empties
 * the buffer to the file. writeInt and writeLong encode big-endian through a shared scratch array.
 * After close the buffer is null, so write and flush throw IOException.
 */
package com.brivanix.library.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedFileWriter {

	private RandomAccessFile file = null;
	protected byte[] buffer;
	protected int count;
	private WriteListener listener;
	private byte[] scratch = new byte[8];

	public BufferedFileWriter(File path, int bufSize, WriteListener listener,
			Object obj) throws FileNotFoundException {
		super();
		this.file = new RandomAccessFile(path, "rw");
		// A zero or negative size falls back to 8192 bytes.
		if (bufSize <= 0) {
			bufSize = 8192;
		}
		this.buffer = new byte[bufSize];
		this.listener = listener;
	}

	public synchronized void write(byte[] buffer, int offset, int len)
			throws IOException {
		checkOpen();
		if (buffer == null) {
			throw new NullPointerException("buffer == null");
		}
		// Large writes bypass the buffer, but pending bytes are flushed first so the file order
		// matches the call order.
		if (len >= this.buffer.length) {
			flushBuffer();
			file.write(buffer, offset, len);
			if (listener != null) {
				listener.onWrite(buffer, offset, len);
			}
			return;
		}
		if (offset < 0 || offset > buffer.length - len) {
			throw new ArrayIndexOutOfBoundsException("Offset out of bounds: "
					+ offset);
		}

		if (len < 0) {
			throw new ArrayIndexOutOfBoundsException("Length out of bounds: "
					+ len);
		}
		// Uses >=, so an exact fit also flushes: with 8192 bytes, count 8000 and len 192, the
		// buffer is written out and the copy lands at index 0.
		if (len >= this.buffer.length - count) {
			flushBuffer();
		}
		System.arraycopy(buffer, offset, this.buffer, count, len);
		count += len;
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			file.write(buffer, 0, count);
			// The listener is handed the internal buffer, which later writes overwrite once count
			// is reset to 0.
			if (listener != null) {
				listener.onWrite(buffer, 0, count);
			}
			count = 0;
		}
	}

	public synchronized void flush() throws IOException {
		checkOpen();
		flushBuffer();
	}

	private void checkOpen() throws IOException {
		if (buffer == null) {
			throw new IOException("RandomAccessFile is closed");
		}
	}

	public synchronized void seek(long pos) throws IOException {
		flushBuffer();
		file.seek(pos);
	}

	public synchronized int skip(int off) throws IOException {
		flushBuffer();
		return file.skipBytes(off);
	}

	public synchronized void close() throws IOException {
		try {
			flushBuffer();
		} finally {
			buffer = null;
			count = 0;
			file.close();
		}
	}

	public synchronized long position() throws IOException {
		// Logical end of the written data: a file pointer of 100 with 20 buffered bytes gives 120.
		return file.getFilePointer() + count;
	}

	public void writeLong(long v) throws IOException {
		int temp = (int) (v >>> 56);
		scratch[0] = (byte) temp;
		temp = (int) (v >>> 48);
		scratch[1] = (byte) temp;
		temp = (int) (v >>> 40);
		scratch[2] = (byte) temp;
		temp = (int) (v >>> 32);
		scratch[3] = (byte) temp;
		temp = (int) (v >>> 24);
		scratch[4] = (byte) temp;
		temp = (int) (v >>> 16);
		scratch[5] = (byte) temp;
		temp = (int) (v >>> 8);
		scratch[6] = (byte) temp;
		temp = (int) (v >>> 0);
		scratch[7] = (byte) temp;
		write(scratch, 0, 8);
	}

	public void writeInt(int v) throws IOException {
		scratch[0] = (byte) (v >>> 24);
		scratch[1] = (byte) (v >>> 16);
		scratch[2] = (byte) (v >>> 8);
		scratch[3] = (byte) (v >>> 0);
		write(scratch, 0, 4);
	}
	public void writeString(String str) throws IOException {
        byte [] bytes = str.getBytes();
        write(bytes, 0, bytes.length);
	}

	/**
	 * Listener which will be notified whenever data was written.
	 */
	public interface WriteListener {
		void onWrite(byte[] buf, int offset, int count);
	}
}
