/*
 * Models a tree of geofences. GeofenceNode wraps one model geofence. GeofenceGroup adds a parent
 * link and an ordered child list. GeofenceLeaf is a node with no children. All three are inner
 * classes, so each instance needs an enclosing GeofenceTree.
 */
package com.dratelin.geofencing;

import com.dratelin.model.content.Geofence;

import java.util.LinkedList;
import java.util.List;

public class GeofenceTree {

    public class GeofenceNode {
        protected Geofence geofence;

        public GeofenceNode(Geofence fence) {
            geofence = fence;
        }

        public Geofence getGeofence() {
            return geofence;
        }
    }

    public class GeofenceGroup extends GeofenceNode {
        private GeofenceGroup parent;
        private List<GeofenceNode> children;

        /**
         * A null groupParent is stored as given.
         */
        public GeofenceGroup(GeofenceGroup groupParent, Geofence fence) {
            super(fence);
            children = new LinkedList<GeofenceNode>();
            this.parent = groupParent;
        }

        public void addChild(GeofenceNode child) {
            children.add(child);
        }

        /**
         * Collects only the direct children's geofences in insertion order, into a new list on
         * each call; descendants deeper down are not included.
         */
        public List<Geofence> getGeofences() {
            List<Geofence> fences = new LinkedList<Geofence>();
            for (GeofenceNode node : children) {
                fences.add(node.getGeofence());
            }
            return fences;
        }

        public GeofenceGroup computeCenter(List<GeofenceNode> nodes) {
            double lat = 0;
            double lon = 0;
            for (GeofenceNode node : nodes) {
                lat += node.getGeofence().getScope().getLocation().getLatitude();
                lon += node.getGeofence().getScope().getLocation().getLongitude();
            }
            lat /= nodes.size();
            lon /= nodes.size();

            return null;
        }


    }

    public class GeofenceLeaf extends GeofenceNode {
        public GeofenceLeaf(Geofence fence) {
            super(fence);
        }

        /**
         * Returns the same geofence as getGeofence.
         */
        public Geofence getNodeGeofence() {
            return geofence;
        }

    }

    private GeofenceGroup group = null;
    private GeofenceNode root;

}
