/*
 * Adapts a SerialPortV1 device to the Client lifecycle. init must run before open, because open
 * builds the port from the stored path, baud rate and flags and then takes its two streams.
 * receive reads one chunk of up to 1024 bytes and passes a trimmed copy to onReceiveData. send
 * writes and flushes one whole array.
 */
package com.talvolia.component.serialport;

import com.talvolia.component.client.Client;
import com.talvolia.component.jni.SerialPortV1;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class SerialPortV1Client extends Client {
	private String path;
	private int baudrate;
	private int flags;
	private SerialPortV1 mSerialPort = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;

	public final void init(String path, int baudrate, int flags) {
		this.path = path;
		this.baudrate = baudrate;
		this.flags = flags;
	}

	@Override
	public final boolean isOpen() {
		return mSerialPort != null;
	}

	@Override
	protected final int open() throws Exception {
		mSerialPort = new SerialPortV1(new File(path), baudrate, flags);
		mInputStream = mSerialPort.getInputStream();// 得到数据输入
		mOutputStream = mSerialPort.getOutputStream();// 得到数据输出
		return 0;
	}

	@Override
	protected final int close() throws Exception {
		// The streams close before the port. The finally block clears all three fields even when a
		// close throws, so isOpen then reports false.
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mOutputStream != null) {
				mOutputStream.close();
			}
			if (mSerialPort != null) {
				mSerialPort.close();
			}
		} finally {
			mSerialPort = null;
			mInputStream = null;
			mOutputStream = null;
		}
		return 0;
	}

	@Override
	protected final int receive() throws Exception {
		int size = 0;
		if (mSerialPort != null && mInputStream != null) {
			byte[] buffer = new byte[1024];
			// At end of stream this is -1, which is returned unchanged and never reaches
			// onReceiveData.
			size = mInputStream.read(buffer);
			if (size > 0) {
				onReceiveData(Arrays.copyOf(buffer, size));
			}
		}
		return size;
	}

	@Override
	protected final int send(byte[] data) throws Exception {
		int size = 0;
		// Returns data.length after a flushed write, or 0 when the port is closed or data is null.
		if (mSerialPort != null && mOutputStream != null && data != null) {
			size = data.length;
			mOutputStream.write(data);
			mOutputStream.flush();
		}
		return size;
	}
}
