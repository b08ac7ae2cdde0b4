/*
 * Holds one property's map. Each layer pairs a name and a level ID with either a PDF reference or
 * image bytes plus a type; the map also keeps a list of level IDs and a table from level ID to
 * level name. Callers add layers and levels, then fetch a layer's bytes by map name and level ID,
 * or by terminal name and service type for parking layers. When no level list was set, getLevels
 * falls back to the level IDs found in the layers.
 */
package com.galbenix.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertyMap
{
    private int version;
    private String[] levels;
    private Map<String, String> mapLevels = new HashMap<String, String>();
    private List<MapLayer> layers = new ArrayList<MapLayer>();

    public void addMapLayer(String layerName, String layerLevel, String layerPdf) {
        this.layers.add(new MapLayer(layerName, layerLevel, layerPdf));
    }

    /**
     * Splits on commas with no trimming, so "L1, L2" gives "L1" and " L2"; a null string throws.
     */
    public void setLevels(String levelsString) {
        this.levels = levelsString.split(",");
    }
    public void setLevels(String[] levels) {
        this.levels = levels;
    }

    public void addLevel(String id, String name) {
        this.mapLevels.put(id, name);
    }

    /**
     * If no levels were set, this collects each distinct layer level ID through a HashSet and
     * caches the array in the field, so layers at L1, L2 and L1 give two entries in no fixed
     * order. Once that array is non-empty, layers added later are not reflected in it.
     */
    public String[] getLevels() {

        if(this.levels == null || this.levels.length < 1) {
            Set<String> levels = new HashSet<String>();
            for(int index = 0; index < layers.size(); index++) {
                if(levels.add(layers.get(index).getLevelID())) {
                    Log.d("PROPERTY_MAP", "Add level: " + layers.get(index).getLevelID() + " in Set");
                }
            }

            this.levels = new String[levels.size()];
            levels.toArray(this.levels);
        }

        // The local Set is out of scope here, so this returns the field.
        return levels;
    }



    public MapLayer[] getMapLayers()
    {
        // Copies the layers into a new array, but the MapLayer objects inside it are still shared
        // with this map.
        return this.layers.toArray(new MapLayer[0]);
    }

    public void addMapLayer(String layerName, String layerLevel, byte[] bytesImage, String type) {
        this.layers.add(new MapLayer(layerName, layerLevel, bytesImage, type));
    }

    /**
     * A layer is built either with a PDF reference or with image bytes and a type, and the fields
     * the chosen constructor does not set stay null.
     */
    public static class MapLayer
    {
        private String name;
        private String type;
        private String levelID;
        private String pdf;
        private byte[] bytesImage;

        public MapLayer(String layerName, String levelID, String pdf) {
            this.name = layerName;
            this.levelID = levelID;
            this.pdf = pdf;
        }

        public MapLayer(String layerName, String levelID, byte[] bytesImage, String type) {
            this.name = layerName;
            this.levelID = levelID;
            this.bytesImage = bytesImage;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getLevelID() {
            return levelID;
        }

        public byte[] getBytesImage() {
            return bytesImage;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Returns the first layer whose name and level ID both match, ignoring case. A layer with no
     * bytes gets an empty array stored in it, so the caller receives a non-null array. Null
     * arguments can throw during the comparison.
     */
    public byte[] getLayer(String mapName, String levelID) {
        for(MapLayer layer : layers) {
            if(mapName.equalsIgnoreCase(layer.getName()) && levelID.equalsIgnoreCase(layer.getLevelID())) {
                if(layer.bytesImage == null) {
                    layer.bytesImage = new byte[0];
                }
                return layer.bytesImage;
            }
        }

        return new byte[0];
    }

    /**
     * Uses the same match as getLayer, but null or empty arguments return an empty array at once,
     * and a matched layer with no bytes is left unchanged.
     */
    public byte[] getLayerImage(String mapName, String levelID) {
        byte[] layerImage = new byte[0];
        if (!TextUtils.isEmpty(mapName) && !TextUtils.isEmpty(levelID)) {
            for (MapLayer layer : layers) {
                if (mapName.equalsIgnoreCase(layer.getName())
                        && levelID.equalsIgnoreCase(layer.getLevelID())) {
                    if (layer.bytesImage != null) {
                        layerImage = layer.bytesImage;
                    }
                    break;
                }
            }
        }
        return layerImage;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    /**
     * Compares level names by exact, case-sensitive equality and returns the first matching ID in
     * HashMap order, or "" when none matches. If two IDs share a name, which one comes back is not
     * fixed.
     */
    public String getLevelIdByLevelName(String levelName) {
        if (mapLevels != null) {
            for (Map.Entry<String, String> mapLevel : mapLevels.entrySet()) {
                if (mapLevel.getValue().equals(levelName)) {
                    return mapLevel.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Matches on layer name and type instead of level ID. Layers made with a PDF have a null type,
     * which equalsIgnoreCase never matches.
     */
    public byte[] getLayerImage_parking(String terminalName, String serviceType) {
        for(MapLayer layer : layers) {
            if(terminalName.equalsIgnoreCase(layer.getName()) && serviceType.equalsIgnoreCase(layer.getType())) {
                if(layer.bytesImage == null) {
                    layer.bytesImage = new byte[0];
                }
                return layer.bytesImage;
            }
        }

        return new byte[0];
    }
}
