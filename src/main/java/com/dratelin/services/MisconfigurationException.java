/*
 * Unchecked exception for configuration problems. The no-argument and cause-taking constructors
 * both use one message, rebuilt by decode with identical arguments. Only the String constructor
 * takes a caller's message.
 */
package com.dratelin.services;

public class MisconfigurationException extends RuntimeException {
	/**
	 * An explicit serialVersionUID stops a computed one from changing between builds and making
	 * deserialization fail with InvalidClassException.
	 */
	static final long serialVersionUID=-5057795523926068748L;
	private static final String message="assets/mobiquity.properties or AndroidManifest.xml misconfiguration, check it out.";
	private static final byte[] encoded={(byte)1, (byte)76, (byte)82, (byte)47, (byte)20, (byte)2, (byte)244, (byte)17, (byte)1, (byte)190, (byte)64, (byte)4, (byte)245, (byte)9, (byte)10, (byte)6, (byte)246, (byte)13, (byte)7, (byte)183, (byte)68, (byte)4, (byte)255, (byte)3, (byte)247, (byte)15, (byte)4, (byte)247, (byte)254, (byte)16, (byte)175, (byte)81, (byte)5, (byte)176, (byte)35, (byte)47, (byte)248, (byte)16, (byte)255, (byte)252, (byte)253, (byte)235, (byte)22, (byte)15, (byte)253, (byte)255, (byte)1, (byte)16, (byte)3, (byte)188, (byte)76, (byte)247, (byte)1, (byte)182, (byte)79, (byte)254, (byte)12, (byte)242, (byte)14, (byte)1, (byte)250, (byte)5, (byte)0, (byte)16, (byte)255, (byte)241, (byte)21, (byte)247, (byte)8, (byte)1, (byte)192, (byte)246, (byte)69, (byte)7, (byte)255, (byte)0, (byte)10, (byte)183, (byte)75, (byte)13, (byte)174, (byte)81, (byte)8, (byte)1, (byte)188};
	private static int seed=57;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		// The output length grows with size by a factor of 3 and the first byte with seed by a
		// factor of 2; each later byte adds the next table entry minus 2.
		int from=4+iteration*3, value=97+seed*2, cLen=82+size*3; byte[] data=encoded, out=new byte[cLen]; int index=0;
		if ( data == null ) {value=from+value-2; from+=1;}
		while (true) {int temp=index++; out[temp]=(byte)value; if (temp == cLen-1) break; value+=data[from++]-2;}
		return new String(out, 0);
	}
	public MisconfigurationException() {
		super(decode(encoded[62], encoded[62], encoded[62]).intern());
	}
	/**
	 * The caller's message is passed to RuntimeException as given, null included.
	 */
	public MisconfigurationException(String message)                      { super(message);                                      }
	/**
	 * getCause() returns the given Throwable, while getMessage() returns the decoded text rather
	 * than the cause's own description.
	 */
	public MisconfigurationException(Throwable cause)                     { super(decode(encoded[62], encoded[62], encoded[62]).intern(), cause);                             }
}
