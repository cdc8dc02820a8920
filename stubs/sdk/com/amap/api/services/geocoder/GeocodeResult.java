// Stand-in for the AMap search SDK's GeocodeResult (not served by any registry): the stand-in makes no forward geocoding, so it stays empty.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
