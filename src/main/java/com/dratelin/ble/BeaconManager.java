/*
 * Keeps the set of beacons currently seen in scan events, sorts them into watched groups, and
 * posts state and group events as beacons appear and time out. A default subscriber reacts to a
 * general scan event by registering the ranging or the monitoring subscriber, chosen by the
 * proximity manager's state. Each of those subscribers unregisters itself on the stop event.
 * Ranging updates beacons on every packet and relies on a background thread to time idle ones out.
 * Monitoring collects one scan's beacons and reconciles them with the active list when the scan
 * stops. All membership changes go through the active list, whose add and remove overrides also
 * update the maps and the group memberships.
 */
package com.dratelin.ble;

import android.content.Context;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.dratelin.Component;
import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.Reflection.ReflectiveLoader;
import com.dratelin.ScanEventBus.ScanEventSubscriber;
import com.dratelin.services.ProximityService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager extends Component {

	private static final byte[] STRINGS = {122, -41, 64, -123, 17, 3, 12, 1, -60, 69, 2, 11, 7, 9, -62, 17, 3, 12, 1,
			-60, 69, -6, 15, 11, 9, -62, 18, 4, -57, 69, 8, -7, 13, 14, 10, -6, 17, 11, -69, 58, 25, 4, -63, 58, 9, 2,
			8, 18, 5, -9, 12, 23, -11, 15, 12, 5, 17, 3, 12, 1, -60, 45, 6, -6, 1, -16};
	private static int sMarker = 83;

	/**
	 * Beacons that have left the active list, keyed by the beacon resolver's id. The shown code
	 * never removes entries from this map.
	 */
	private Map<String, Beacon> mTimeoutBeaconsMap = Collections.synchronizedMap(new HashMap<String, Beacon>());
	/**
	 * Mirror of the active list, keyed by the beacon resolver's id and kept in step by the list's
	 * add and remove overrides. The ranging sink looks beacons up here for every packet.
	 */
	private Map<String, Beacon> mActiveBeaconsMap = Collections.synchronizedMap(new HashMap<String, Beacon>());
	/**
	 * The synchronized wrapper forwards add, remove and clear to the overrides below. Its iterator
	 * is the copy-on-write list's iterator, so loops elsewhere walk a snapshot and may remove
	 * entries mid-loop without a ConcurrentModificationException.
	 */
	private List<Beacon> mActiveBeaconsList = Collections
			.synchronizedList(new CopyOnWriteArrayList<Beacon>() {

				private static final byte[] STRINGS = {20, 45, -72, 0, 67, 9, -6, -5, -80, 62, -1, 14, -14, 10, -20,
						-72, 81, -8, -82, 81, -14, 1, -11, 7, 3, -4, -87, 87, -14, -4, -12, 81, -8, -82, 62, -1, 14,
						-14, 10, -20, -72, 87, -14, -4, -12, 32, -3, -2, -4, -71, 63, 0, -7, -1, 9, -4, -81, 31, 4,
						-16, 2, -10, -74, 63, 0, -7, -1, 9, -4, -81};
				private static int sMarker = 83;

				@Override
				public synchronized void clear() {
					// Entries are removed one at a time through remove, so each beacon leaves its
					// groups and the active map, lands in the timeout map and gets a TIMEOUT
					// event. The final super.clear then finds an empty list.
					while (size() > 0) {
						Beacon b = get(0);
						remove(b);
						setState(b, Beacon.State.TIMEOUT);
					}
					super.clear();
				};

				@Override
				public synchronized boolean remove(Object object) {
					Beacon beacon = (Beacon) object;
					ProximityLog.logInfo(decode(STRINGS[11] + 1, STRINGS[3], STRINGS[21]).intern()
							+ beacon.toString()
							+ decode(STRINGS[3], STRINGS[3] | 0x35, STRINGS[11] + 1).intern());
					// The result only says whether the beacon was in the list; the group, map and
					// timeout updates below run either way.
					boolean removed = super.remove(beacon);
					for (BeaconGroup group : mWatchedGroups) {
						// notify group if needed
						if (group.remove(beacon)) {
							// EXIT_GROUP fires when this removal empties the group, e.g. a group
							// holding only this beacon goes from 1 to 0.
							if (group.size() == 0) {
								post(new BeaconGroupEvent(
										group,
										BeaconGroupEvent.Type.EXIT_GROUP));
							}
						}
					}

					// move from the active map to the timeout map
					String id = idResolverForBeacon.extract(beacon);
					// These ids must equal the scan resolver's ids for the same beacon's packets,
					// or the ranging sink's lookup in the active map misses.
					mActiveBeaconsMap.remove(id);
					mTimeoutBeaconsMap.put(id, beacon);

					return removed;
				};

				@Override
				public synchronized boolean add(Beacon beacon) {
					// A copy-on-write list's add always appends, so adding a beacon twice lists it
					// twice; groups and the map are updated regardless.
					boolean result = super.add(beacon);
					ProximityLog.logInfo(decode(-STRINGS[22], -STRINGS[30], STRINGS[3]).intern()
							+ beacon.toString()
							+ decode(STRINGS[3], STRINGS[3] | 0x1a, STRINGS[60]).intern());
					for (BeaconGroup group : mWatchedGroups) {
						// notify group if needed
						if (group.add(beacon)) {
							// ENTER_GROUP fires only when this beacon is the group's first member,
							// i.e. its size goes from 0 to 1.
							if (group.size() == 1) {
								post(new BeaconGroupEvent(
										group,
										BeaconGroupEvent.Type.ENTER_GROUP));
							}
						}
					}

					// register in the active map
					String id = idResolverForBeacon.extract(beacon);
					mActiveBeaconsMap.put(id, beacon);
					return result;
				};

				// Decodes a log text from STRINGS
				private static String decode(int valueKey, int indexKey, int lengthKey) {
					// Builds a fixed-length text. The first byte comes from the value key, and
					// each next byte is the previous one plus the next table entry plus 3. new
					// String(bytes, 0) turns each byte into the char with high byte 0.
					int index = 57 - indexKey;
					int length = lengthKey + 13;
					int value = valueKey * 3 + 32;
					byte[] data = STRINGS;
					byte[] out = new byte[length];
					int last = length - 1;
					int pos;
					if (data == null) {
						index++;
						value = last + value + 3;
						pos = 0;
					} else {
						pos = 0;
					}
					while (true) {
						out[pos] = (byte) value;
						int next = pos + 1;
						if (pos == last) {
							return new String(out, 0);
						}
						byte delta = data[index];
						index++;
						value = delta + value + 3;
						pos = next;
					}
				}

			});
	/**
	 * The active list's overrides, declared above, read this field; that works because they only
	 * run after construction has assigned it.
	 */
	private List<BeaconGroup> mWatchedGroups = new ArrayList<BeaconGroup>();

	/**
	 * Set when ranging starts; interrupted and cleared by the ranging stop event and by cleanUp.
	 */
	private Thread rangingThread;

	// Resolves when a beacon timeout
	private BeaconClassifier mOutOfRangeDetectorStrategy = new CombinedBeaconClassifier();

	// temporary-ID solver for beacons
	private AddressExtractor.BeaconAddressExtractor idResolverForBeacon = new AddressExtractor.BeaconAddressExtractor();

	// temporary-ID solver for scan events, to resolve beacons on the fly from scans
	private AddressExtractor.ScanEventAddressExtractor idResolverForDataScan = new AddressExtractor.ScanEventAddressExtractor();

	/**
	 * Builds a new manager and registers its default sink to the scan events bus
	 */
	public BeaconManager() {
		// mDefaultSink is declared further down, but as an instance field initializer it is
		// assigned before this body runs.
		mDefaultSink.registerToScanEventsBus();
	}

	public BeaconManager(String tag) {
		mDefaultSink.register(tag);
	}

	/**
	 * Does nothing: listening starts in the constructor, and cleanUp undoes it.
	 */
	@Override
	public void setUp(Context context) {
	}

	/**
	 * Registers the component to the given bus
	 * 
	 * @param bus
	 *            to register to
	 */
	public void register(final EventBus bus) {
		bus.register(this);
	}

	@Override
	public void cleanUp(Context context) {
		// All three sinks are unregistered, whichever one the last scan registered.
		mDefaultSink.unregisterFromScanEventsBus();
		mRangingSink.unregisterFromScanEventsBus();
		mMonitoringSink.unregisterFromScanEventsBus();
		
		if (rangingThread != null) {
			// The follow-up loop checks isInterrupted on every pass, and an interrupt during its
			// sleep is raised again, so the thread ends.
			rangingThread.interrupt();
			rangingThread = null;
		}
	}

	/**
	 * Collects all active (in range) beacons.
	 * 
	 * @return a list of the beacons that are currently in range
	 */
	public List<Beacon> getActiveBeaconsList() {
		// Returns the live list, not a copy. Calling add, remove or clear on it triggers the
		// overrides' group events and map updates.
		return mActiveBeaconsList;
	}

	public boolean isActive(Beacon beacon) {
		return getActiveBeaconById(beacon.getId()) != null;
	}

	public Beacon getActiveBeaconById(String beaconId) {
		return mActiveBeaconsMap.get(beaconId);
	}

	public boolean hasTimeout(Beacon beacon) {
		// Stays true after the beacon becomes active again, since add leaves the timeout map
		// untouched.
		return mTimeoutBeaconsMap.get(beacon.getId()) != null;
	}

	public Beacon getTimeoutBeaconById(String beaconId) {
		return mTimeoutBeaconsMap.get(beaconId);
	}

	public Beacon getActiveOrTimeoutBeaconById(String beaconId) {
		// The active entry wins, so a beacon present in both maps resolves to its active object.
		Beacon b = getActiveBeaconById(beaconId);
		if (b == null) {
			b = getTimeoutBeaconById(beaconId);
		}

		return b;
	}

	public void getSnapshotBeaconsList(List<Beacon> outList) {
		for (Beacon beacon : getActiveBeaconsList()) {
			// Appends to outList without clearing it first.
			outList.add(beacon.createNewSnapshotFromCache());
		}
	}

	public BeaconGroup addRemoteMeaningUUIDGroup(String uuid) {
		// The title is a decoded prefix followed by the uuid. The group is watched at once, so the
		// next scans are matched against it.
		BeaconGroup group = new BeaconGroup.Builder().UUID(uuid)
				.title(decode(STRINGS[7] - 1, STRINGS[7] - 1, (STRINGS[7] - 1) | 0x14).intern() + uuid)
				.remoteMeaning().build();
		addGroup(group);
		return group;
	}

	public BeaconGroup addUUIDGroup(String uuid) {
		BeaconGroup group = new BeaconGroup.Builder().UUID(uuid)
				.title(decode(STRINGS[7] - 1, STRINGS[7] - 1, (STRINGS[7] - 1) | 0x14).intern() + uuid).build();
		addGroup(group);
		return group;
	}

	public BeaconGroup addMajorGroup(int major) {
		BeaconGroup group = new BeaconGroup.Builder().major(major)
				.title(decode(-STRINGS[1], STRINGS[7] - 1, (STRINGS[7] - 1) | 0x13).intern() + major).build();
		addGroup(group);
		return group;
	}

	public BeaconGroup addMinorGroup(int minor) {
		BeaconGroup group = new BeaconGroup.Builder().minor(minor)
				.title(decode(52, STRINGS[7] - 1, (STRINGS[7] - 1) | 0x13).intern() + minor).build();
		addGroup(group);
		return group;
	}

	public List<BeaconGroup> getGroups() {
		// Live list; editing it directly skips the beacon timeouts that removeGroup performs.
		return mWatchedGroups;
	}

	public void addGroup(BeaconGroup group) {
		// No duplicate check here; updateGroups is the path that skips groups already watched.
		mWatchedGroups.add(group);
	}

	public boolean removeGroup(BeaconGroup group) {
		// indexOf compares with equals, so an equal but distinct group instance also counts.
		int index = mWatchedGroups.indexOf(group);
		if (index == -1) {
			return false;
		}

		// first remove all beacons from the group
		for (Beacon beacon : new ArrayList<Beacon>(mWatchedGroups.get(index))) {
			mActiveBeaconsList.remove(beacon);
			setState(beacon, Beacon.State.TIMEOUT);
		}
		return mWatchedGroups.remove(group);
	}

	public void clearGroups() {
		removeGroups(getGroups());
	}

	public boolean removeGroups(Collection<BeaconGroup> groups) {

		boolean result = false;
		// Copies first because removeGroup edits mWatchedGroups, which clearGroups passes in as
		// groups. Only the last call's result is returned: removing a watched group and then an
		// unwatched one yields false, and an empty collection also gives false.
		Iterator<BeaconGroup> iter = new ArrayList<BeaconGroup>(groups)
				.iterator();
		while (iter.hasNext()) {
			result = removeGroup(iter.next());
		}
		return result;

	}

	public void updateGroups(Collection<BeaconGroup> groups) {
		// Iterates a copy because removeGroup edits the list. Removal runs before addition, so a
		// dropped group's beacons time out even when a newly added group would match them.
		for (BeaconGroup group : new ArrayList<BeaconGroup>(mWatchedGroups)) {
			if (!groups.contains(group)) {
				removeGroup(group);
			}
		}

		for (BeaconGroup group : groups) {
			if (!mWatchedGroups.contains(group)) {
				addGroup(group);
			}
		}
	}

	/**
	 * Established if the beacon matches any of the watching groups.
	 * 
	 * @param beacon
	 *            to test
	 * @return true if the beacon matches one or more of the currently monitored
	 *         filters
	 */
	private boolean matches(Beacon beacon) {
		// With no watched groups nothing matches, and every new beacon is ignored.
		for (BeaconGroup group : mWatchedGroups) {
			if (group.matches(beacon)) {
				return true;
			}
		}

		return false;
	}

	private synchronized void setState(Beacon beacon, Beacon.State newState) {
		// Synchronized on the manager so that state changes from the scan handlers and the ranging
		// thread do not interleave. The state is applied before the beacon builds the event.
		beacon.setState(newState);
		post(beacon.createStateEvent());
	}

	// Posts the event through a reflectively loaded bus; failures are rethrown unchecked
	private void post(Object event) {
		// Method.invoke wraps anything the target throws in an exception whose cause is the
		// original. The inner catch unwraps that cause, and the outer catch rethrows it unchecked.
		try {
			String busName = decode(30, STRINGS[7], STRINGS[7] - 1).intern();
			try {
				ReflectiveLoader.loadClass("com.dratelin.\u0279")
						.getMethod("\u02b6", String.class, Object.class)
						.invoke(null, busName, event);
			} catch (Throwable e) {
				throw e.getCause();
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Decodes a text from STRINGS
	private static String decode(int indexKey, int valueKey, int lengthKey) {
		// The output length is 31 minus the length key. The first byte is 103 minus four times the
		// value key, and each next byte adds the next table entry minus 6. A key that moves the
		// index past the table throws ArrayIndexOutOfBoundsException.
		int value = 103 - valueKey * 4;
		int length = 31 - lengthKey;
		int index = 56 - indexKey;
		byte[] data = STRINGS;
		byte[] out = new byte[length];
		int pos;
		if (data == null) {
			value = value + length - 6;
			index++;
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
			value = data[index] + value - 6;
			index++;
			pos = next;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred at the call site, and the cast is erased at run time, so any Throwable,
		// checked or not, leaves without a throws clause. The declared return type lets callers
		// write throw rethrow(e).
		throw (T) thrown;
	}

	private ScanEventSubscriber mDefaultSink = new ScanEventSubscriber() {

		private static final byte[] STRINGS = {80, 125, 61, 126, 14, -3, -3, 5, -4, -20, 8, -18, -6, -73, 72, -3, -6,
				-10, 6, -10, -2, -14, 0, -12, -76, 74, -18, 12, -19, 8, -1, -22, 8, -73, 14, -3, -3, 5, -4, -20, 8,
				-18, -6, -73, 77, -22, 8, -12, -3, 0, -12, -76, 74, -18, 12, -19, 8, -1, -22, 8, -73};
		private static int sMarker = 164;

		@Subscribe
		public synchronized void doRegisterSink(GeneralScanEvent event) {
			// Runs at every general scan event and registers one sink according to the manager's
			// state. That sink removes itself again on the stop event.
			if (ProximityManager.getState() == ProximityService.State.RANGING) {
				mRangingSink.registerToScanEventsBus();

				// A new thread is started on every ranging start, and the field then refers to the
				// newest one.
				rangingThread = new RangingFollowUpThread();
				rangingThread.start();
				
				ProximityLog.logInfo(decode(STRINGS[22], STRINGS[22], -STRINGS[30]).intern());
			} else if (ProximityManager.getState() == ProximityService.State.MONITORING) {
				mMonitoringSink.registerToScanEventsBus();
				ProximityLog.logInfo(decode(-STRINGS[30], STRINGS[22], STRINGS[22]).intern());
			} else if (ProximityManager.getState() == ProximityService.State.STOPPED) {
				// STOPPED also uses the ranging sink but starts no follow-up thread, so no beacon
				// is timed out for idleness in this case.
				mRangingSink.registerToScanEventsBus();
				ProximityLog.logInfo(decode(STRINGS[22], STRINGS[22], -STRINGS[30]).intern());
			}
		}

		// Decodes a log text from STRINGS
		private static String decode(int lengthKey, int valueKey, int indexKey) {
			byte[] data = STRINGS;
			// The length is three times the length key plus 28, and the start index is thirty
			// times the index key plus 4. Each next byte is the previous one plus the table entry
			// plus 5.
			int index = indexKey * 30 + 4;
			int length = lengthKey * 3 + 28;
			int value = 82 - valueKey * 2;
			byte[] out = new byte[length];
			int pos;
			if (data == null) {
				value = index + length + 5;
				index++;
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
				value = data[index] + value + 5;
				index++;
				pos = next;
			}
		}
	};

	/**
	 * The handler of scan events for the ranging stage. Beacons are created or
	 * updated on each scan packet and their state event is posted right away.
	 */
	private ScanEventSubscriber mRangingSink = new ScanEventSubscriber() {

		private static final byte[] STRINGS = {24, 112, 20, 5, 16, 14, -6, 3, 6, -6, -70, 80, -12, 18, -13, 14, 5,
				-16, 14, -81, 80, 0, -26, 34, -4, 2, -28, 17, -1, 14, -40, 50, -16, 10, 7};
		private static int sMarker = 7;

		@Subscribe
		public synchronized void onStopScanEvent(HexUtils stopEvent) {
			ProximityLog.logInfo(decode(STRINGS[21], STRINGS[28], STRINGS[21]).intern());

			// Stops ranging: the sink leaves the bus, and the follow-up thread is interrupted and
			// dropped.
			unregisterFromScanEventsBus();
			if (rangingThread != null) {
				rangingThread.interrupt();
				rangingThread = null;
			}
		}

		@Subscribe
		public synchronized void onDataScanEvent(ScanEvent scanEvent) {

			String id = idResolverForDataScan.extract(scanEvent);
			// The scan resolver's id is looked up in the active map, whose keys come from the
			// beacon resolver.
			Beacon beacon = getActiveBeaconById(id);

			if (beacon == null) {
				// the beacon is first found
				beacon = BeaconFactory.create(scanEvent);
				
				// Only first sightings are filtered. A beacon already active is updated even if no
				// group matches it any more.
				if (!matches(beacon)) {
					// ignore packet
					return;
				}
				// Adding through the list posts ENTER_GROUP where needed and registers the id, so
				// the next packet from this beacon takes the update branch.
				mActiveBeaconsList.add(beacon);
			} else {
				beacon.update(scanEvent);
			}

			// A state event is posted for every accepted packet, whether the beacon is new or
			// known.
			BeaconEvent bEvent = beacon.createStateEvent();
			post(bEvent);
		}

		// Decodes a log text from STRINGS
		private static String decode(int valueKey, int indexKey, int lengthKey) {
			int index = indexKey + 4;
			int value = valueKey * 3 + 82;
			// The length is 32 minus twice the length key. The index advances before each table
			// read, so the first entry used is the one after indexKey + 4.
			int length = 32 - lengthKey * 2;
			byte[] data = STRINGS;
			byte[] out = new byte[length];
			int pos;
			if (data == null) {
				value = length + index - 1;
				pos = 0;
			} else {
				pos = 0;
			}
			while (true) {
				int next = pos + 1;
				out[pos] = (byte) value;
				index++;
				if (next == length) {
					return new String(out, 0);
				}
				value = data[index] + value - 1;
				pos = next;
			}
		}
	};

	/**
	 * The handler of scan events for monitor-only stage. Found beacons are
	 * collected in an intermediate map.
	 * 
	 * At the end of scan, the active beacons that were not found time out and
	 * the ones that have been just found are discovered.
	 */
	private ScanEventSubscriber mMonitoringSink = new ScanEventSubscriber() {

		private static final byte[] STRINGS = {22, 61, 120, 47, -35, 0, 4, -12, 4, -4, 8, -6, 6, 70, -80, 12, -18,
				13, -14, -5, 16, -14, 81, -80, 0, 26, -34, 4, -2, 28, -17, 1, -14, 40, -50, 16, -10, -7, -20, -15, 13,
				-16, -1, 10, -6, 6, 70, -66, -3, -18, 10, -14, 16, 68, -67, -4, 3, -3, -13, 0, 77};
		private static int sMarker = 80;

		// Beacons seen during the current scan, keyed by the scan resolver's id; emptied at every
		// stop event.
		private Map<String, Beacon> mFoundBeaconsList = new HashMap<String, Beacon>();

		@Subscribe
		public synchronized void onStopScanEvent(HexUtils stopEvent) {
			ProximityLog.logInfo(decode(STRINGS[31], STRINGS[42], STRINGS[31]).intern());
			unregisterFromScanEventsBus();

			// update actives and timeouts
			for (Beacon oldBeacon : mActiveBeaconsList) {
				if (!mFoundBeaconsList.containsValue(oldBeacon)) {
					mActiveBeaconsList.remove(oldBeacon);
					setState(oldBeacon, Beacon.State.TIMEOUT);
				}
			}

			// Found beacons not yet active join the list, which posts group entries and registers
			// their ids, and then get DISCOVERED. Beacons that are already active keep their
			// earlier object.
			for (Beacon newBeacon : mFoundBeaconsList.values()) {
				if (!mActiveBeaconsList.contains(newBeacon)) {
					mActiveBeaconsList.add(newBeacon);
					setState(newBeacon, Beacon.State.DISCOVERED);
				}
			}

			// clear temporary map
			mFoundBeaconsList.clear();

			// Every beacon still active after the reconciliation is reset and logged.
			for (Beacon beacon : mActiveBeaconsList) {
				beacon.reset();
				ProximityLog.logInfo(decode(STRINGS[5], STRINGS[5] | 0x21, STRINGS[5]).intern()
						+ beacon.toString());
			}

		}

		@Subscribe
		public synchronized void onDataScanEvent(ScanEvent data) {
			String id = idResolverForDataScan.extract(data);
			Beacon current = mFoundBeaconsList.get(id);

			// The first packet builds the beacon, taking its first measure from that packet's
			// RSSI.
			if (current == null) {
				current = new Beacon.Builder().mac(data.getDevice().getAddress())
						.name(data.getDevice().getName())
						.UUID(data.getUuid())
						.major(data.getMajor())
						.minor(data.getMinor())
						.txPower(data.getTxPower())
						.firstMeasure(data.getRssi()).build();

				// Unmatched beacons are not stored, so each later packet from them repeats the
				// build and the check.
				if (!matches(current)) {
					return;
				}

				mFoundBeaconsList.put(id, current);
			}

			// Runs for every accepted packet, including the first one that already seeded
			// firstMeasure.
			current.updateMeasure(data.getRssi());
		}

		// Decodes a log text from STRINGS
		private static String decode(int lengthKey, int indexKey, int valueKey) {
			int value = 82 - valueKey * 5;
			byte[] data = STRINGS;
			int length = lengthKey * 11 + 24;
			int index = indexKey + 4;
			byte[] out = new byte[length];
			int last = length - 1;
			int pos;
			if (data == null) {
				value = -value + last - 1;
				pos = 0;
			} else {
				pos = 0;
			}
			while (true) {
				index++;
				out[pos] = (byte) value;
				int next = pos + 1;
				if (pos == last) {
					return new String(out, 0);
				}
				value = -data[index] + value - 1;
				pos = next;
			}
		}
	};

	private class RangingFollowUpThread extends Thread {

		/**
		 * Pause between passes over the active list.
		 */
		private static final int SLEEP_TIME_MS = 50;
		private static final byte[] STRINGS = {47, 66, -23, -83, -49, -4, 8, -7, 9, -22, 12, -2, 65, -36, -48, -3,
				-4, -9, 4, 8, -5, -11, 5, -12, -9, 81, -51, -24, -16, 6, -9, 8, 39, -8, 0, -1, -11, 34, -44, -6, 45,
				-38, 1, -5, -15, -2, -8, 33, -41, -2, 34, -26, 17, -18, -16, 4, -1, 14, -23, -13, 10, 1, -6, -49, -4,
				8, -7, 9, -22, 12, -2, 65, -68, -16, -3, -4, -9, 4, 8, -5, -11, 5, -12, -9, -2, 80, -79, -6, -7, -4,
				-2, 54, -51, 10, 1, -13, -1, -8, 4, 68, -85, 14, -16, 4, -5, -8, 4, 55, -74, 9, -13, 10, 1, -6, 65,
				-69, -26, 86, -85, 10, -17, 11, -18, 81, -86, -4, 16, -22, 12, -22, -17, 11, -18, -3, 12, -2, 65, -69,
				-6, 1, -5, -15, -2, 75, -72, -10, 8, -18, -6, 11, -2, 13, -24, -7, 5, 66, -33, 27, -80, -9};
		private static int sMarker = 26;

		public RangingFollowUpThread() {
			super(decode(-STRINGS[7], -STRINGS[7] << 2, STRINGS[99] - 1));
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					// Without settings the defaults are 25 and 5, giving a longTime of 30. With
					// settings, each getter is called twice per pass.
					int shortTime = (ProximityManager.getSettings() != null ? ProximityManager.getSettings().getShortTime() : 25);
					int mediumTime = (ProximityManager.getSettings() != null ? ProximityManager.getSettings().getMediumTime() : 5);
					int longTime = shortTime + mediumTime;
					
					for (Beacon beacon : mActiveBeaconsList) {

						// A RESET beacon within longTime is skipped, with no idle checks in this
						// pass.
						if (beacon.getState() == Beacon.State.RESET
								&& beacon.getElapsedTime() <= longTime) {
							ProximityLog.logInfo(decode(STRINGS[34], STRINGS[34] | 0x57, STRINGS[37]));
							// continue skips only this beacon. Later beacons in the list are still
							// checked in this pass.
							continue;
						}

						if (beacon.getState() == Beacon.State.RESET
								&& beacon.getElapsedTime() > longTime) {

							// Removal posts group exits and moves the beacon to the timeout map.
							// The break ends this pass, so the remaining beacons wait for the next
							// pass after the sleep.
							ProximityLog.logInfo(decode(STRINGS[6], STRINGS[6] | 0x74, 50) + longTime);
							mActiveBeaconsList.remove(beacon);
							setState(beacon, Beacon.State.TIMEOUT);
							break;
							
						} else if (mOutOfRangeDetectorStrategy
								.isShortIdle(beacon)) {
							setState(beacon, Beacon.State.DROPPING_PACKETS);
						} else if (mOutOfRangeDetectorStrategy
								.isMediumIdle(beacon)) {
							setState(beacon, Beacon.State.DROPPING_PACKETS2);
						} else if (mOutOfRangeDetectorStrategy
								.isLongIdle(beacon)) {

							ProximityLog.logInfo(decode(STRINGS[6], STRINGS[6] | 0x32, 37)
									+ beacon.estimateDropsFromLastUpdate());
							ProximityLog.logInfo(decode(STRINGS[6], STRINGS[35], STRINGS[35] & 0x25)
									+ beacon.estimateAnnouncementPeriod()
									+ decode(STRINGS[37] + 1, 153, STRINGS[34]));
							// Unlike the RESET case there is no break, so the loop goes on over
							// the snapshot.
							mActiveBeaconsList.remove(beacon);
							setState(beacon, Beacon.State.TIMEOUT);
						}
					}
					
					Thread.sleep(SLEEP_TIME_MS);
				} catch (InterruptedException e) {
					// Catching the exception clears the interrupt flag. Setting it again lets the
					// while condition see it and end the thread.
					interrupt();
				}
			}
		}

		// Decodes a text from STRINGS
		private static String decode(int lengthKey, int indexKey, int valueKey) {
			// The length is 38 minus the length key. Each next byte is the previous one minus the
			// next table entry minus 3, and the result is interned before it is returned.
			int length = 38 - lengthKey;
			byte[] data = STRINGS;
			int index = indexKey + 4;
			int value = valueKey + 32;
			byte[] out = new byte[length];
			int pos;
			if (data == null) {
				pos = 0;
				value = -length + index - 3;
			} else {
				pos = 0;
			}
			while (true) {
				out[pos] = (byte) value;
				if (++pos == length) {
					return new String(out, 0).intern();
				}
				index++;
				value = -data[index] + value - 3;
			}
		}
	}
}
