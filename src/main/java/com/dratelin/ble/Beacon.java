/*
 * Tracks one BLE beacon seen by the scanner: its identity, its last RSSI and TX power, a packet
 * count for the current measuring period, and an optional RSSI history. A Builder, which requires
 * a mac, or fromScanEvent creates it. update, updateMeasure, reset and setState change it under
 * the beacon's own lock, and the snapshot copy takes that same lock so the copied fields agree
 * with each other. createStateEvent turns the current state into a BeaconEvent that carries a
 * snapshot, and the timing estimates are derived from firstSeen, lastUpdate and packets.
 */
package com.dratelin.ble;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A BLE beacon in range: its identity (mac, UUID, major, minor), its last measures and its state
 * as the beacon manager sees it. Beacons are equal when their mac is.
 */
public class Beacon implements Serializable {

    private static final long serialVersionUID = 2458390172262342712L;

    public enum Type {
        IBEACON, CUSTOM
    }

    /**
     * DISCOVERED when it comes in range, RANGED while its packets arrive, RESET at the end of a
     * monitoring scan, DROPPING_PACKETS(2) while it is briefly (or longer) silent, TIMEOUT once
     * it is out of range.
     */
    public enum State {
        DISCOVERED, RANGED, RESET, DROPPING_PACKETS, DROPPING_PACKETS2, TIMEOUT
    }

    protected String UUID;
    protected String name;
    /**
     * -1 marks a major or minor that was never given. The Builder uses the same default.
     */
    protected int major = -1;
    protected int minor = -1;
    protected Type type = Type.IBEACON;
    private String mac;
    private int txPower;
    private int rssi;
    private State state = State.DISCOVERED;
    private long firstSeen;
    private long lastUpdate;
    private int packets;
    /**
     * Null unless the builder asked for history. Each measure appends one value, and reset does
     * not clear the list.
     */
    private ArrayList<Integer> history;

    /**
     * firstSeen and lastUpdate both start at the same instant. A first measure then counts as
     * packet 1 at that instant, so the period estimate measures from the construction time. type
     * is not taken from the builder, so it stays IBEACON.
     */
    public Beacon(Builder builder) {
        UUID = builder.UUID;
        name = builder.name;
        major = builder.major;
        minor = builder.minor;
        mac = builder.mac;
        txPower = builder.txPower;
        firstSeen = lastUpdate = System.currentTimeMillis();
        if (builder.keepHistory) {
            history = new ArrayList<>();
        }
        if (builder.firstMeasure != null) {
            updateMeasure(builder.firstMeasure);
        }
    }

    protected Beacon(Beacon other) {
        // Copying under the source's lock keeps a concurrent update or reset from leaving the
        // snapshot half old and half new.
        synchronized (other) {
            UUID = other.UUID;
            name = other.name;
            major = other.major;
            minor = other.minor;
            type = other.type;
            mac = other.mac;
            txPower = other.txPower;
            rssi = other.rssi;
            state = other.state;
            firstSeen = other.firstSeen;
            lastUpdate = other.lastUpdate;
            packets = other.packets;
            // The snapshot gets its own history list, so later measures on the live beacon do not
            // show up in it.
            history = other.history == null ? null : new ArrayList<>(other.history);
        }
    }

    /**
     * The advertisement's RSSI becomes the first measure, so a beacon built here starts with
     * packets = 1.
     */
    public static Beacon fromScanEvent(ScanEvent scanEvent) {
        return new Builder()
                .mac(scanEvent.getDevice().getAddress())
                .name(scanEvent.getDevice().getName())
                .UUID(scanEvent.getUuid())
                .major(scanEvent.getMajor())
                .minor(scanEvent.getMinor())
                .txPower(scanEvent.getTxPower())
                .firstMeasure(scanEvent.getRssi())
                .build();
    }

    public Beacon createNewSnapshot() {
        return new Beacon(this);
    }

    public Beacon createNewSnapshotFromCache() {
        return createNewSnapshot();
    }

    /**
     * A new packet of this beacon: it is in range again.
     */
    public synchronized void update(ScanEvent scanEvent) {
        txPower = scanEvent.getTxPower();
        updateMeasure(scanEvent.getRssi());
        // The state is set after the measure, so any packet moves a DROPPING, RESET or TIMEOUT
        // beacon back to RANGED.
        state = State.RANGED;
    }

    public synchronized void updateMeasure(int rssi) {
        this.rssi = rssi;
        packets++;
        lastUpdate = System.currentTimeMillis();
        if (history != null) {
            history.add(rssi);
        }
    }

    /**
     * Starts a new measuring period.
     */
    public synchronized void reset() {
        state = State.RESET;
        // Restarting firstSeen and zeroing packets makes estimateAnnouncementPeriod return 0 until
        // two new packets arrive.
        firstSeen = lastUpdate = System.currentTimeMillis();
        packets = 0;
    }

    /**
     * RANGED and RESET both fall to the default branch and become BEACON_UPDATE. The event carries
     * a snapshot, so listeners see the values as they were at this moment.
     */
    public BeaconEvent createStateEvent() {
        BeaconEvent.Type eventType;
        switch (state) {
            case DISCOVERED:
                eventType = BeaconEvent.Type.BEACON_DISCOVERY;
                break;
            case TIMEOUT:
                eventType = BeaconEvent.Type.BEACON_TIMEOUT;
                break;
            case DROPPING_PACKETS:
            case DROPPING_PACKETS2:
                eventType = BeaconEvent.Type.BEACON_DROPPING;
                break;
            default:
                eventType = BeaconEvent.Type.BEACON_UPDATE;
        }
        return new BeaconEvent(eventType, createNewSnapshot());
    }

    /**
     * Seconds since the beacon was first measured or last reset.
     */
    public long getElapsedTime() {
        // Integer division drops the fraction, so 2999 ms gives 1 second.
        return (System.currentTimeMillis() - firstSeen) / 1000;
    }

    /**
     * Milliseconds since its last packet.
     */
    public long getIdleTime() {
        return System.currentTimeMillis() - lastUpdate;
    }

    /**
     * Milliseconds between two packets, averaged over this measuring period; 0 until two packets
     * came.
     */
    public long estimateAnnouncementPeriod() {
        // The first packet marks the start of the span, so n packets span n-1 gaps. For example,
        // firstSeen 0, lastUpdate 3000 and packets 4 give 3000 / 3 = 1000 ms.
        return packets > 1 ? (lastUpdate - firstSeen) / (packets - 1) : 0;
    }

    public long estimateDropsFromLastUpdate() {
        long period = estimateAnnouncementPeriod();
        // This gives the number of packets expected since the last one. With a 1000 ms period and
        // 3500 ms idle, the result is 3. It is 0 while there is no period.
        return period > 0 ? getIdleTime() / period : 0;
    }

    public String getId() {
        // The id is the mac, the same key that equals and hashCode use.
        return getMac();
    }

    public String getMac() {
        return mac;
    }

    public String getUUID() {
        return UUID;
    }

    public String getName() {
        return name;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public Type getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    public synchronized void setState(State state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        // Two beacons match only when both have the same non-null mac. Other fields, such as UUID
        // or state, do not count.
        return o instanceof Beacon && mac != null && mac.equals(((Beacon) o).mac);
    }

    @Override
    public int hashCode() {
        return mac == null ? 0 : mac.hashCode();
    }

    @Override
    public String toString() {
        return "Beacon[" + mac + " " + UUID + " " + major + "/" + minor + " rssi=" + rssi + " " + state + "]";
    }

    public static class Builder {
        private String name;
        private String mac;
        private String UUID;
        private int major = -1;
        private int minor = -1;
        private int txPower;
        /**
         * This is an Integer, so null can mean that no first measure was given. In that case the
         * beacon starts with 0 packets.
         */
        private Integer firstMeasure;
        private boolean keepHistory;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder mac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder keepHistory() {
            this.keepHistory = true;
            return this;
        }

        /**
         * Any spelling of the UUID (case, dashes, separators) is kept in one form,
         * lower-case 8-4-4-4-12, so that beacons and the groups of the regions match.
         */
        public Builder UUID(String UUID) {
            // Every character that is not a hex digit is dropped, and the rest is lower-cased with
            // Locale.US so the result does not depend on the device locale.
            String hex = UUID == null ? null : UUID.replaceAll("[^0-9A-Fa-f]", "").toLowerCase(Locale.US);
            // Only exactly 32 hex digits are re-dashed as 8-4-4-4-12. For example,
            // "0123456789ABCDEF0123456789ABCDEF" becomes "01234567-89ab-cdef-0123-456789abcdef".
            // Any other length stays as the bare hex.
            this.UUID = hex == null || hex.length() != 32 ? hex : hex.substring(0, 8) + "-" + hex.substring(8, 12)
                    + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
            return this;
        }

        public Builder major(int major) {
            this.major = major;
            return this;
        }

        public Builder minor(int minor) {
            this.minor = minor;
            return this;
        }

        public Builder txPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder firstMeasure(int firstMeasure) {
            this.firstMeasure = firstMeasure;
            return this;
        }

        protected void checkBuildingPreconditions() {
            // Throws IllegalStateException, because equality, hashing and the id all depend on the
            // mac.
            Preconditions.checkState(mac != null, "A beacon needs its mac");
        }

        public Beacon build() {
            checkBuildingPreconditions();
            return new Beacon(this);
        }
    }
}
