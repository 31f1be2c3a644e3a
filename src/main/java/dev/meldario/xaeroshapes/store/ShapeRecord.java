/*
 * Plain mutable data for one drawn shape as ShapeStore writes it to JSON: the world and waypoint
 * set it went to, the parameters it was drawn with, and one Entry per created waypoint, which
 * WaypointBridge.erase later matches against live waypoints.
 */
package dev.meldario.xaeroshapes.store;

import java.util.ArrayList;
import java.util.List;

public class ShapeRecord {

    public String id;
    public String worldKey;

    /** Имя набора Xaero, куда упали точки. */
    public String setName;

    public String shapeType;
    public String displayName;

    public int centerX;
    public int centerZ;
    public long createdAt;

    public Double width;
    public Double height;
    public Integer rotation;

    public String densityMode;
    public Integer count;
    public Integer spacing;

    /** индекс WaypointColor или RAINBOW */
    public Integer colorIndex;
    public String symbol;

    /**
     * Starts empty so WaypointBridge.draw can append straight away.
     */
    public List<Entry> entries = new ArrayList<>();

    public static class Entry {

        public int x;
        public int y;
        public int z;
        public String name;
        public String symbol;
        /**
         * Hex RGB from the waypoint colour; BlockHighlighter uses it for the cube and falls back
         * to 0xFF5555 when it is null.
         */
        public Integer color;

        /**
         * Needed so Gson can build entries when the journal is read.
         */
        public Entry() {}

        public Entry(int x, int y, int z, String name, String symbol, int color) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.name = name;
            this.symbol = symbol;
            this.color = color;
        }
    }
}
