// Stand-in for the AMap map SDK's MarkerOptions (not served by any registry): callers make markers empty and set them up afterwards.
package com.amap.api.maps.model;

public class MarkerOptions {
}
