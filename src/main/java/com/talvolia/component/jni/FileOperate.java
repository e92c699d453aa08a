/*
 * Loads the fileoperate native library when the class initializes and shares one lazily created
 * instance whose open() asks native code for a ParcelFileDescriptor by path.
 */
package com.talvolia.component.jni;

import android.os.ParcelFileDescriptor;

public class FileOperate {

	public static FileOperate getInstance() {
		if (sFileOperate == null) {
			sFileOperate = new FileOperate();
		}
		return sFileOperate;
	}

	public static FileOperate sFileOperate = null;
	static {
		System.loadLibrary("fileoperate");
	}

	public ParcelFileDescriptor open(String pathName) {
		return native_open(pathName);
	}

	private native ParcelFileDescriptor native_open(String pathName);
}
