// Stand-in for the AMap search SDK's GeocodeSearch (not served by any registry): names a point from the amap.location setting.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.Locale;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread with rCode 0. A point within the query's radius of the known
     * place gets that place's address; any other point is named by its city and coordinates.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        AMapLocation place = AMapLocation.fromSetting();
        LatLng point = new LatLng(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        float distance = AMapUtils.calculateLineDistance(point, new LatLng(place.getLatitude(), place.getLongitude()));
        String name = distance <= query.getRadius() ? place.getAddress()
                : String.format(Locale.US, "%s (%.5f, %.5f)", place.getCity(), point.latitude, point.longitude);
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(name, place.getCity()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }
}
