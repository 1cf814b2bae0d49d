/*
 * A group of map items with two corner points around it and a flag for single-item groups. The
 * center derived from the corners drives both equality and hashing, so two clusters at the same
 * spot with the same item count compare equal.
 */
package app.map.cluster;

import com.yandex.mapkit.geometry.Point;

import java.util.List;

public class MapCluster<T> {

    public List<T> items;
    /**
     * Both corners must be set before getCenter, equals or hashCode is called, since all three
     * read them.
     */
    public Point corner1;
    public Point corner2;
    public boolean single;

    /**
     * Plain midpoint of the two corners. For example, latitudes 10 and 20 give a center latitude
     * of 15.
     */
    public Point getCenter() {
        return new Point((corner1.getLatitude() + corner2.getLatitude()) / 2.0, (corner1.getLongitude() + corner2.getLongitude()) / 2.0);
    }

    /**
     * Equality compares the center, the item count and the single flag, not the items themselves.
     * hashCode uses the same fields, so the two stay consistent.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MapCluster)) return false;
        final MapCluster other = (MapCluster) o;
        // The doubles are compared exactly, so centers that differ only by rounding are unequal.
        return getCenter().getLongitude() == other.getCenter().getLongitude() && getCenter().getLatitude() == other.getCenter().getLatitude()
                && items.size() == other.items.size() && single == other.single;
    }

    @Override
    public int hashCode() {
        int result = Double.valueOf(getCenter().getLatitude()).hashCode();
        result = 31 * result + Double.valueOf(getCenter().getLongitude()).hashCode();
        // A null item list hashes as 0 here.
        result = 31 * result + (items != null ? Integer.valueOf(items.size()).hashCode() : 0);
        result = 31 * result + Boolean.valueOf(single).hashCode();
        return result;
    }

}
