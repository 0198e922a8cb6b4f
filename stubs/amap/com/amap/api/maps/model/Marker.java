// Stand-in for AMap's Marker: keeps its position, icon, title, snippet, rotation, anchor and
// visibility, and opens its info window through the map that holds it.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final String title;
    private final String snippet;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private boolean visible = true;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The anchor is dropped here, while AMap sets the point of the icon, as fractions of its width
     * and height, that sits on the marker's position.
     */
    public void setAnchor(float u, float v) {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow();
    }
}
