// Stand-in for the AMap map SDK's PoiOverlay (not served by any registry): one marker per place.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each place becomes a marker with only its position, title and snippet. Unlike the SDK, which
 * fits the camera to the bounds of all the places, zoomToSpan centres the camera on their average
 * point at a fixed zoom of 14, and an empty list leaves the camera where it is.
 */
public class PoiOverlay {

    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            Marker marker = map.addMarker(new MarkerOptions());
            marker.setPosition(position(poi));
            marker.setTitle(poi.getTitle());
            marker.setSnippet(poi.getSnippet());
            markers.add(marker);
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.destroy();
        }
        markers.clear();
    }

    /** Centres the camera on the places. */
    public void zoomToSpan() {
        if (pois.isEmpty()) {
            return;
        }
        double latitude = 0;
        double longitude = 0;
        for (PoiItem poi : pois) {
            latitude += poi.getLatLonPoint().getLatitude();
            longitude += poi.getLatLonPoint().getLongitude();
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude / pois.size(), longitude / pois.size()), 14));
    }

    private static LatLng position(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
