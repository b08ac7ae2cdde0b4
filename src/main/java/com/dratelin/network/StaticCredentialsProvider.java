/*
 * Gives HttpClient one fixed username and password whatever scope is asked for, and refuses any
 * change. The credentials object is built once in the constructor, and getCredentials returns that
 * same object for every AuthScope, including null. clear and setCredentials always throw
 * UnsupportedOperationException with a message that decodeString rebuilds from the byte table.
 */
package com.dratelin.network;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;

public class StaticCredentialsProvider implements CredentialsProvider {

    private static final byte[] encodedStrings = {63, -22, 15, -50, 30, 13, 0, 1, 5, -84, 67, 9, -7, -4, 17, -82, 67, 15, -13, -1,
            1, 9, 6, -11, -8, 11, 7, -83, 79, -1, -78, 84, -12, 1, 10, -83, 80, 2, -3, 7, -13, -5, 1, 13, -68, 30, 13,
            0, 1, 5, -84, 83, -14, 15, -84, 67, 15, -13, -1, 1, 9, 6, -11, -8, 11, 7, -83, 79, -1, -78, 84, -12, 1, 10,
            -83, 80, 2, -3, 7, -13, -5, 1, 13, -68};
	  private static int seed = 229;
	  
	private Credentials credentials;

	public StaticCredentialsProvider(String username, String password) {
		this.credentials = new UsernamePasswordCredentials(username, password);
	}

	public void clear() {
		byte index = encodedStrings[7];
		throw new UnsupportedOperationException(decodeString(encodedStrings[6], index, index).intern());
	}

	@Override
	public Credentials getCredentials(AuthScope authscope) {
		return credentials;
	}

	@Override
	public void setCredentials(AuthScope authscope, Credentials credentials) {
		byte index = encodedStrings[6];
		throw new UnsupportedOperationException(decodeString(index, index, index).intern());
	}

	// Decodes an obfuscated string from the encoded table
	private static String decodeString(int key, int offset, int len) {
		// The first byte is 67 - 2*key, and the output length is 40 + 2*offset, so offset 2 gives
		// 44 bytes.
		int a = 67 - key * 2;
		byte[] enc = StaticCredentialsProvider.encodedStrings;
		int k = offset * 2 + 40;
		// startPos is advanced before each read, so the first delta comes from index 45 - 41*len:
		// len 1 starts at 4, len 0 at 45, and len 2 or more gives a negative index and an
		// ArrayIndexOutOfBoundsException.
		int startPos = 44 - len * 41;
		byte[] dec = new byte[k];
		
		int b;
		if (enc == null) {
			b = 0;
			a = k + a;
		} else {
			b = 0;
		}
		while(true) {
			startPos++;
			dec[b] = (byte) a;
			if (++b == k) {
				return new String(dec, 0);
			}
			// Each later byte is the previous one plus the next table entry, truncated to a byte.
			a = a + enc[startPos];
		}
	}
}
