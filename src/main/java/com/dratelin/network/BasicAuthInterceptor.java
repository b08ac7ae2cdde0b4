/*
 * Attaches Basic authentication to an outgoing request when the context's auth state has no scheme
 * yet. process reads the auth state, a credentials provider and the target host from context
 * attributes, and decodeString rebuilds each attribute name at runtime from the shared byte table.
 * It then asks the provider for credentials scoped to the host's name and port. The only fields
 * are static, so no state is carried from one request to the next.
 */
package com.dratelin.network;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

/**
 * A Basic auth interceptor
 */
public class BasicAuthInterceptor implements HttpRequestInterceptor {

	  /**
	   * Delta table read by decodeString; process also passes some entries as decodeString
	   * arguments, so changing any entry can change both which bytes are read and the names built.
	   */
	  private static final byte[] encodedStrings = {81, -51, 110, 21, 12, 0, -4, -66, 51, 20, -1, -12, -58, 53, 15, -13, -1, 1, 9, 6,
	          -11, -8, 11, 7, -70, 67, 2, -3, 7, -13, -5, 1, 13, 12, 0, -4, -66, 51, 20, -1, -12, -58, 70, -19, 17, -11,
	          -2, 15, -71, 70, -16, 12, 1, -11, 12, 0, -4, -66, 70, -19, 17, -11, -2, 15, -21, 9, 7, 4, 1};
	  private static int seed = 18;
	
	public void process(final HttpRequest request, final HttpContext context) 
	    throws HttpException, IOException {
		byte base = encodedStrings[5];
		byte length = encodedStrings[67];
		AuthState authState = (AuthState) context.getAttribute(
            decodeString(base, length, length | 0x18).intern());
		// A scheme already present is left untouched; only a still-empty auth state gets Basic
		// credentials. All three attributes are assumed present, and a missing one ends in a
		// NullPointerException.
		if (authState.getAuthScheme() == null) {
			byte providerIndex = encodedStrings[5];
			CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(
                decodeString(providerIndex, providerIndex, encodedStrings[10]).intern());
			HttpHost targetHost = (HttpHost) context.getAttribute(
                decodeString(encodedStrings[5], encodedStrings[23], 49).intern());
			Credentials creds = credsProvider.getCredentials(
				new AuthScope(targetHost.getHostName(), targetHost.getPort()));
			// When the provider has nothing for this host and port, the auth state stays empty and
			// the request goes out unchanged.
			if (creds != null) {
				authState.setAuthScheme(new BasicScheme());
				authState.setCredentials(creds);
			}
		}
	}

	// Decodes an obfuscated string from the encoded table
	private static String decodeString(int key, int offset, int len) {
		byte[] enc = encodedStrings;
		int startPos = len + 4;
		// Output length is 30 - 2*offset, so offset 3 gives 24 bytes; offset 15 gives an empty
		// array and fails on the first write, and a larger offset gives a negative size.
		int length = 30 - offset * 2;
		int b = key * 3 + 104;
		byte[] dec = new byte[length];
		int last = length - 1;
		
		int a;
		if (enc == null) {
			a = -1;
			b += last;
		} else {
			a = -1;
		}
		while(true) {
			a++;
			// startPos is advanced before each read, so the first delta is enc[len + 5] and the
			// highest index read is len + 4 + last; each byte is the previous one plus that delta,
			// truncated on the cast.
			startPos++;
			dec[a] = (byte) b;
			if(a == last) {
				// The hibyte constructor maps each byte to a char with a zero high byte, with no
				// charset involved, so a negative byte becomes a char from 128 to 255.
				return new String(dec, 0);
			}
			b = b + enc[startPos];
		}
	}
	
}
