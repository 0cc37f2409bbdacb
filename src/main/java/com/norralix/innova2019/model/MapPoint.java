package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * One point of the event map, parsed from Meetmap.map_points records of name, address,
 * latitude and longitude.
 */
public class MapPoint implements Serializable {

    private String name;
    private String address;
    private double lat;
    private double lng;

    public MapPoint(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
