/*
 * Drives a SerialPortV3 through the Client lifecycle, using a file descriptor that FileOperate
 * opens for the stored path. init must run before open: it stores the path and baud rate, ignores
 * flags, and allocates the two 1024-byte buffers that receive and send reuse on every call. A null
 * descriptor makes open throw IOException.
 */
package com.talvolia.component.serialport;

import android.os.ParcelFileDescriptor;

import com.talvolia.component.client.Client;
import com.talvolia.component.jni.FileOperate;
import com.talvolia.component.jni.SerialPortV3;
import com.talvolia.scanner.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class SerialPortV3Client extends Client {
	private static final String TAG = "SerialPortV3Client";
	private String path;
	private int baudrate;
	private SerialPortV3 mSerialPort = null;
	private ByteBuffer mInputBuffer;
	private ByteBuffer mOutputBuffer;

	public final void init(String path, int baudrate, int flags) {
		this.path = path;
		this.baudrate = baudrate;
		mInputBuffer = ByteBuffer.allocate(1024);
		mOutputBuffer = ByteBuffer.allocate(1024);
	}

	@Override
	public final boolean isOpen() {
		return mSerialPort != null;
	}

	@Override
	protected final int open() throws Exception {
		ParcelFileDescriptor pfd = FileOperate.getInstance().open(path);
		LogUtil.i(TAG, "open --- " + path);
		// A SerialPortV3 is created only when pfd is not null; otherwise open() throws and
		// isOpen() stays false.
		if (pfd != null) {
			mSerialPort = new SerialPortV3(TAG);
			mSerialPort.open(pfd, baudrate);
		} else {
			mSerialPort = null;
			throw new IOException("open failed: " + path);
		}
		return 0;
	}

	@Override
	protected final int close() throws Exception {
		try {
			// The port reference is cleared in finally, so isOpen becomes false even if close
			// throws.
			if (mSerialPort != null) {
				mSerialPort.close();
			}
		} finally {
			mSerialPort = null;
		}
		return 0;
	}

	@Override
	protected final int receive() throws Exception {
		int size = 0;
		if (mSerialPort != null && mInputBuffer != null) {
			// clear() resets the position to 0 and the limit to 1024 before each read, so the
			// buffer is reused rather than reallocated.
			mInputBuffer.clear();
			size = mSerialPort.read(mInputBuffer);
			// Only a positive size is copied into a new exact-length array and passed to
			// onReceiveData. Zero or negative sizes are returned as they are.
			if (size > 0) {
				byte[] buffer = new byte[size];
				mInputBuffer.get(buffer, 0, size);
				onReceiveData(buffer);
			}
		}
		return size;
	}

	@Override
	protected final int send(byte[] data) throws Exception {
		int size = 0;
		if (mSerialPort != null && mOutputBuffer != null && data != null) {
			size = data.length;
			// put throws BufferOverflowException for data longer than 1024 bytes. It leaves the
			// position just after the data when write is called.
			mOutputBuffer.clear();
			mOutputBuffer.put(data);
			mSerialPort.write(mOutputBuffer, size);
		}
		return size;
	}
}
