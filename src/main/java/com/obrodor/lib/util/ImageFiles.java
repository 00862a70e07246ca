package com.obrodor.lib.util;

import com.obrodor.lib.AppContext;

import java.io.File;

public class ImageFiles {
	/**
	 * Image Location: 
	 * a file in the app's external "image" directory, named by the digest of the uri.
	 */
	public static File imageFile(String uri) {
		// The same uri always maps to the same file name.
		return new File(externalFilesDir("image"), Digest.hash(uri));
	}
	
	/** 
	 * @param type directory type passed to getExternalFilesDir
	 */
	public static File externalFilesDir(String type) {
		// Returns null when external storage is not available.
		return AppContext.get().getExternalFilesDir(type);		
	}
}
