package com.talvolia.component.jni;

import com.talvolia.scanner.util.LogUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A serial port on a device file (e.g. /dev/ttyMT2): the native "serial_port" library opens the
 * file and sets the line speed, and the port is read and written through streams on its
 * descriptor. Where the library is absent the device file is opened as it is (read and write,
 * with the line settings it already has).
 */
public class SerialPortV1 {
	private static final String TAG = "SerialPortV1";
	private static boolean libraryLoaded = false;

	private FileDescriptor mFd;
	private RandomAccessFile mFile;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPortV1(File device, int baudrate, int flags) throws SecurityException, IOException {
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("no read/write access to " + device.getAbsolutePath());
		}
		if (libraryLoaded) {
			mFd = open(device.getAbsolutePath(), baudrate, flags);
		} else {
			mFile = new RandomAccessFile(device, "rw");
			mFd = mFile.getFD();
		}
		if (mFd == null) {
			LogUtil.e(TAG, "native serial port open returns null");
			throw new IOException();
		}
		mFileInputStream = new FileInputStream(mFd);
		mFileOutputStream = new FileOutputStream(mFd);
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	private static native FileDescriptor open(String path, int baudrate, int flags);

	public void close() {
		if (mFile == null) {
			closePort();
			return;
		}
		try {
			mFile.close();
		} catch (IOException e) {
			LogUtil.e(TAG, "close " + e);
		}
	}

	private native void closePort();

	static {
		try {
			System.loadLibrary("serial_port");
			libraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			LogUtil.e(TAG, "serial_port library not available");
		}
	}
}
