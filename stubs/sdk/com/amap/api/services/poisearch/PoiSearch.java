// Stand-in for the AMap search SDK's PoiSearch (not served by any registry): finds the place of the amap.location setting when its name holds the keyword.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Unlike the SDK's online search, no request is made. The category is ignored, and a blank keyword
 * finds nothing. The keyword may match the city as well as the address. A non-empty city must
 * appear in the place's city, and any positive page size allows the single result, whose id is
 * always "0".
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {

        private final String query;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        public Query(String query, String category, String city) {
            this.query = query;
                this.city = city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with rCode 0; the known place is on the first page only. */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> pois = new ArrayList<>();
        AMapLocation place = AMapLocation.fromSetting();
        String keyword = query.query == null ? "" : query.query.trim();
        boolean inCity = query.city == null || query.city.isEmpty() || place.getCity().contains(query.city);
        if (!keyword.isEmpty() && inCity && query.pageNum <= 1 && query.pageSize > 0
                && (place.getAddress().contains(keyword) || place.getCity().contains(keyword))) {
            pois.add(new PoiItem("0", new LatLonPoint(place.getLatitude(), place.getLongitude()),
                    place.getAddress(), place.getCity()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, pois), 0);
                }
            }
        });
    }
}
