// Stand-in for AMap's GeocodeResult: the app never starts a forward lookup.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
