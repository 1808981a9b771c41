/*
 * Maps one Android Location fix to a row of the gpsLocationEntity table through ORMLite.
 * FromLocation copies the fix's time, position, speed and bearing into a new entity, and the
 * getters and setters read and write those columns.
 */
package com.zalrorix.rms.dbentities;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "gpsLocationEntity")
public class GpsLocationEntity
{
    /**
     * Column name of the primary key, equal to the field name because that field sets no
     * columnName.
     */
    public static final String FIELD_TIMESTAMP = "timestamp";


    /**
     * The fix time is the row id, so two fixes with the same millisecond time map to one row.
     */
    @DatabaseField(id = true)
    private long timestamp;
    @DatabaseField(canBeNull = false)
    private double lattitude;
    @DatabaseField(canBeNull = false)
    private double longitude;
    @DatabaseField(canBeNull = false)
    private float bearing;
    @DatabaseField(canBeNull = false)
    private float speed;
    /**
     * FromLocation leaves this unset, so an entity built from a fix starts with false.
     */
    @DatabaseField(canBeNull = false)
    private boolean sent;


    /**
     * Copies only time, latitude, longitude, speed and bearing; the other data in the Location,
     * such as accuracy and altitude, is not kept.
     */
    public static GpsLocationEntity FromLocation(Location currentLoc)
    {
        GpsLocationEntity entity = new GpsLocationEntity();

        entity.setTimestamp(currentLoc.getTime());
        entity.setLattitude(currentLoc.getLatitude());
        entity.setLongitude(currentLoc.getLongitude());
        entity.setSpeed(currentLoc.getSpeed());
        entity.setBearing(currentLoc.getBearing());

        return entity;
    }


    public long getTimestamp()
    {
        return this.timestamp;
    }

    public void setTimestamp(long ts)
    {
        this.timestamp = ts;
    }

    public double getLattitude()
    {
        return  this.lattitude;
    }

    public void setLattitude(double lat)
    {
        this.lattitude = lat;
    }

    public double getLongitude()
    {
        return  this.longitude;
    }

    public void setLongitude(double lng)
    {
        this.longitude = lng;
    }

    public float getBearing()
    {
        return  this.bearing;
    }

    public void setBearing(float be)
    {
        this.bearing = be;
    }

    public float getSpeed()
    {
        return  this.speed;
    }

    public void setSpeed(float sp)
    {
        this.speed = sp;
    }
}
