/*
 * Holds a set of beacons that pass a filter built from name, major, minor and UUID, where null or
 * -1 means any value. A group is itself a Beacon, so the filter fields come from Beacon.Builder
 * through this class's Builder. add() stores only beacons that matches() accepts, and the other
 * single-item Collection methods pass straight to the backing set. The bulk operations and the
 * typed toArray throw UnsupportedOperationException. toString and the exception messages take
 * their text from the local lookup table.
 */
package com.dratelin.ble;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A group of BLE devices that are known about.
 *
 */
public class BeaconGroup extends Beacon implements Serializable, Collection<Beacon> {
	static final long serialVersionUID = -4214855088887397703L;

	/**
	 * Accepts every beacon, so add() stores any beacon given to it.
	 */
	public static final BeaconGroup ALL = new BeaconGroup(new Builder()) {
		@Override
		public boolean matches(Beacon beacon) {
			return true;
		}
	};

	/**
	 * Rejects every beacon, so add() on this group always returns false and it stays empty.
	 */
	public static final BeaconGroup NONE = new BeaconGroup(new Builder()) {
		@Override
		public boolean matches(Beacon beacon) {
			return false;
		}
	};

	/**
	 * Transient, so it is not rebuilt on deserialization; the checkNotNull guards below then throw
	 * NullPointerException instead of using a null set.
	 */
	private transient Set<Beacon> beaconsInGroup = new HashSet<Beacon>();
	/**
	 * Starts true; only Builder.remoteMeaning() makes it false.
	 */
	private boolean hasLocalMeaning = true;
	private String title;

	public BeaconGroup(Builder b) {
		super(b);
		this.hasLocalMeaning = b.hasLocalMeaning;
		this.title = b.title;
	}

	public boolean hasLocalMeaning() {
		return hasLocalMeaning;
	}

	@Override
	public Iterator<Beacon> iterator() {
		Preconditions.checkNotNull(beaconsInGroup, decodeString(lookupSeed & 0x33, 37, lookupSeed & 0x33));
		return beaconsInGroup.iterator();
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int size() {
		Preconditions.checkNotNull(beaconsInGroup, decodeString(lookupSeed & 0x33, 37, lookupSeed & 0x33));
		return beaconsInGroup.size();
	}

	@Override
	public boolean isEmpty() {
		return this.size() == 0;
	}

	@Override
	public boolean add(Beacon e) {
		Preconditions.checkNotNull(beaconsInGroup, decodeString(lookupSeed & 0x33, 37, lookupSeed & 0x33));
		// A beacon that fails the filter is dropped without error, and the return is false, the
		// same as for a duplicate already in the set.
		if (matches(e))
			return beaconsInGroup.add(e);
		else
			return false;
	}

	@Override
	public boolean remove(Object o) {
		Preconditions.checkNotNull(beaconsInGroup, decodeString(lookupSeed & 0x33, 37, lookupSeed & 0x33));
		return beaconsInGroup.remove(o);
	}

	@Override
	public boolean contains(Object o) {
		Preconditions.checkNotNull(beaconsInGroup, decodeString(lookupSeed & 0x33, 37, lookupSeed & 0x33));
		return beaconsInGroup.contains(o);
	}

	@Override
	public void clear() {
		Preconditions.checkNotNull(beaconsInGroup, decodeString(lookupSeed & 0x33, 37, lookupSeed & 0x33));
		beaconsInGroup.clear();
	}

	/**
	 * Compares only the filter fields; title, hasLocalMeaning and the member beacons are not
	 * considered.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == null || !BeaconGroup.class.isInstance(o))
			return false;

		final BeaconGroup that = BeaconGroup.class.cast(o);
		// The first two tests require UUID and name to be null on both sides or non-null on both
		// before any value is compared.
		if (!((this.UUID == null && that.UUID != null) || (this.UUID != null && that.UUID == null)) &&
				!((this.name == null && that.name != null) || (this.name != null && that.name == null)) &&
				this.major == that.major &&
				this.minor == that.minor &&
				(this.UUID == null && that.UUID == null || this.UUID.equals(that.UUID)) &&
				(this.name == null && that.name == null || this.name.equals(that.name)))
			return true;
		else
			return false;
	}

	/**
	 * Each field that is null or -1 acts as a wildcard. For example, a group with major 5, minor
	 * -1 and a null UUID and name matches a beacon with major 5 and minor 9.
	 */
	public boolean matches(Beacon other) {
		return ((this.name == null || this.name.equals(other.name))
				&& (this.major == -1 || this.major == other.major)
				&& (this.minor == -1 || this.minor == other.minor)
				&& (this.UUID == null || this.UUID.equals(other.UUID)));
	}

	/**
	 * Uses major, minor and UUID, all of which equals() also compares, so equal groups get equal
	 * hashes.
	 */
	@Override
	public int hashCode() {
		int hc = 17;
		hc = hc * 37 + this.major;
		hc = hc * 37 + this.minor;
		
		if (this.UUID != null)
			hc = hc * 37 + this.UUID.hashCode();

		return hc;
	}

	@Override
	public String toString() {
		// Builds the title, or a fixed default, then name, UUID, major and minor, each behind a
		// fixed separator, with fixed text in place of a null or -1 value.
		StringBuffer b;
		
		if (title != null)
			b = new StringBuffer(title);
		else
			b = new StringBuffer(decodeString(lookupBytes[64], lookupBytes[64] | 0x39, lookupBytes[3]));
		
		b.append(decodeString(lookupBytes[3], lookupBytes[3] | 0x10, lookupBytes[45]));
		if (name != null)
			b.append(name);
		else
			b.append(decodeString(lookupBytes[3], lookupBytes[3], lookupBytes[45]));
		b.append(decodeString(lookupBytes[3], lookupBytes[16], lookupBytes[45]));
		if (UUID != null)
			b.append(UUID);
		else
			b.append(decodeString(lookupBytes[3], lookupBytes[3], lookupBytes[45]));
		b.append(decodeString(lookupBytes[3], lookupBytes[16], lookupBytes[45]));
		if (major == -1)
			b.append(decodeString(lookupBytes[3], lookupBytes[3], lookupBytes[45]));
		else
			b.append(String.valueOf(major));
		b.append(decodeString(lookupBytes[3], lookupBytes[16], lookupBytes[45]));
		if (minor == -1)
			b.append(decodeString(lookupBytes[3], lookupBytes[3], lookupBytes[45]));
		else
			b.append(String.valueOf(minor));
		return b.toString();
	}

	@Override
	public boolean addAll(Collection<? extends Beacon> c) {
		throw new UnsupportedOperationException(decodeString(-lookupBytes[27], -lookupBytes[63], lookupBytes[45]));
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException(decodeString(-lookupBytes[27], -lookupBytes[63], lookupBytes[45]));
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException(decodeString(-lookupBytes[27], -lookupBytes[63], lookupBytes[45]));
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException(decodeString(-lookupBytes[27], -lookupBytes[63], lookupBytes[45]));
	}

	/**
	 * Unlike the typed overload below, this one works and returns a copy of the current members.
	 */
	@Override
	public Object[] toArray() {
		return beaconsInGroup.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException(decodeString(-lookupBytes[27], -lookupBytes[63], lookupBytes[45]));
	}

	/**
	 * Its defaults are hasLocalMeaning true and no title.
	 */
	public static class Builder extends Beacon.Builder {
		private boolean hasLocalMeaning = true;
		private String title;

		/**
		 * Does the same as build().
		 */
		public BeaconGroup builder() {
			return new BeaconGroup(this);
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder remoteMeaning() {
			this.hasLocalMeaning = false;
			return this;
		}

		public Builder localMeaning() {
			this.hasLocalMeaning = true;
			return this;
		}

		/**
		 * Each setter override calls the parent setter and returns this, so a chain keeps the
		 * BeaconGroup.Builder type and can still reach title() and build().
		 */
		@Override
		public Builder name(String name) {
			super.name(name);
			return this;
		}

		@Override
		public Builder mac(String mac) {
			super.mac(mac);
			return this;
		}

		@Override
		public Builder UUID(String UUID) {
			super.UUID(UUID);
			return this;
		}

		@Override
		public Builder major(int major) {
			super.major(major);
			return this;
		}

		@Override
		public Builder minor(int minor) {
			super.minor(minor);
			return this;
		}

		@Override
		public BeaconGroup build() {
			return new BeaconGroup(this);
		}
	}

	// Decodes an obfuscated string from the lookup table.
	private static String decodeString(int lastIndex, int start, int offset) {
		// The result has lastIndex + 1 characters. The first is start + 42, and each later one is
		// the previous value minus the next table byte, read from index 73 - offset onward.
		int length = lastIndex + 1;
		int current = start + 42;
		byte[] source = lookupBytes;
		int first = 73 - offset;
		byte[] decoded = new byte[length];
		int last = length - 1;
		int position;
		int index;
		if (source == null) {
			position = 0;
			index = first;
			index++;
			current = first + -current;
		} else {
			position = 0;
			index = first;
		}

		while (true) {
			decoded[position] = (byte) current;
			if (position == last) {
				// Interned, so equal decoded texts share one String instance.
				return new String(decoded, 0).intern();
			}
			position++;
			byte delta = source[index];
			index++;
			current += -delta;
		}
	}

	private static final byte[] lookupBytes = { 20,45,-72,0,-24,-15,12,-7,11,68,-78,-1,-5,84,-83,-2,5,0,1,-3,-2,15,1,-33,11,-13,17,-19,11,-6,1,78,-78,-1,-5,84,-65,-21,21,-8,-3,11,-1,-10,7,69,-79,1,78,-65,65,-83,14,-13,9,8,-11,3,-17,21,1,68,-34,-35,4,-2,-12,1,39,-43,3,-6,5,-11,3,-6,5 };
	private static int lookupSeed = 254;

}
