package com.ixnedor.ui.tools.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies the whole stream; an IOException ends the copy early and is rethrown unchecked.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		byte[] buffer = new byte[1024];
		try {
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
