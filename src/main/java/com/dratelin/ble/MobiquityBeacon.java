/*
 * Beacon subclass that also carries a battery level read from a 26-byte manufacturer payload.
 * fromScanEvent feeds the scan event's device and payload fields through Builder into the
 * constructor. update refreshes the parent's state and then the battery level from each later scan
 * event. createNewSnapshot copies the current state through the copy constructor. Both
 * constructors set type to Type.CUSTOM after the parent constructor has run.
 */
package com.dratelin.ble;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Enhanced version of plain vanilla beacons which differ in the fact that apart from UUID,
 * major, minor, etc. contain also the battery level measurement at the moment of sending
 * received ad.
 */
public class MobiquityBeacon extends Beacon {

    private static final long serialVersionUID = 6897930700836482717L;

    private int batteryLevel;

    public MobiquityBeacon(Builder builder) {
        super(builder);
        this.batteryLevel = builder.batteryLevel;
        this.type = Type.CUSTOM; // overriding the parent beacon property
    }

    protected MobiquityBeacon(MobiquityBeacon emb) {
        super(emb);
        batteryLevel = emb.batteryLevel;
        type = Type.CUSTOM;
    }

    /**
     * Only runs default deserialization, so batteryLevel is restored as an ordinary field and type
     * keeps its serialized value.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public Beacon createNewSnapshot() {
        return new MobiquityBeacon(this);
    }

    /**
     * Needs a scan event in the beacon layout with exactly 26 manufacturer-data bytes. getUuid
     * throws IllegalStateException first when the layout check fails, and getBatteryLevel throws
     * it when the length is not 26.
     */
    public static MobiquityBeacon fromScanEvent(ScanEvent scanEvent) {
        return new Builder()
                .mac(scanEvent.getDevice().getAddress())
                .name(scanEvent.getDevice().getName())
                .UUID(scanEvent.getUuid())
                .major(scanEvent.getMajor())
                .minor(scanEvent.getMinor())
                .txPower(scanEvent.getTxPower())
                .firstMeasure(scanEvent.getRssi())
                .batteryLevel(scanEvent.getBatteryLevel())
                .build();
    }

    @Override
    public synchronized void update(ScanEvent scanEvent) {
        // The parent update runs before the battery read, so a scan event without 26 payload bytes
        // throws only after the parent state has already changed.
        super.update(scanEvent);
        setBatteryLevel(scanEvent.getBatteryLevel());
    }

    /**
     * Overrides the parent setters so that chained calls keep returning this builder type.
     */
    public static class Builder extends Beacon.Builder {

        /**
         * Stays 0 when batteryLevel is never called on the builder.
         */
        private int batteryLevel;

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
        public Builder keepHistory() {
            super.keepHistory();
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
        public Builder txPower(int txPower) {
            super.txPower(txPower);
            return this;
        }

        @Override
        public Builder firstMeasure(int firstMeasure) {
            super.firstMeasure(firstMeasure);
            return this;
        }

        public Builder batteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        @Override
        public MobiquityBeacon build() {
            // Runs the inherited precondition check before the constructor copies this builder's
            // fields.
            checkBuildingPreconditions();
            return new MobiquityBeacon(this);
        }
    }
}
