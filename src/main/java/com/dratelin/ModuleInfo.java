/*
 * Describes a module by a name and a build Version, and Version turns its three numeric parts into
 * one string. format appends major, minor and patch with a separator that decodeString builds from
 * the encodedBytes table, interning each copy.
 */
package com.dratelin;

public interface ModuleInfo {
	
	class Version {

		private static final byte[] encodedBytes = {108, 38, 57, 73};
		private static int seed = 79;
		
		public Version(int major, int minor, int patch) {
			this.major = major;
			this.minor = minor;
			this.patch = patch;
		}
		/**
		 * The -1 defaults are always replaced, since the only constructor assigns all three
		 * fields; the fields stay public and mutable afterwards.
		 */
		public int major = -1, minor = -1, patch = -1;
		
		public String format() {
			StringBuilder sb = new StringBuilder();
			sb.append(major).append(decodeString(0, 0, 0).intern()).append(minor).append(decodeString(0, 0, 0).intern()).append(patch);
			return sb.toString();
		}

		// decodes an obfuscated string from encodedBytes
		private static String decodeString(int lengthSeed, int valueSeed, int offsetSeed) {
			int value = valueSeed * 2 + 46;
			int offset = 4 - offsetSeed * 3;
			int length = 1 - lengthSeed * 4;
			byte[] data = Version.encodedBytes;
			byte[] out = new byte[length];
			int pos;
			if (data == null) {
				value = offset + -length;
				offset++;
				pos = 0;
			} else {
				pos = 0;
			}
			while (true) {
				int next = pos + 1;
				out[pos] = (byte) value;
				if (next == length) {
					return new String(out, 0);
				}
				value += -data[offset];
				offset++;
				pos = next;
			}
		}
	}
	
	String getName();
	
	Version getBuild();
	
}
