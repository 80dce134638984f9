// Stand-in for Google Maps' BitmapDescriptor: a marker image; this map draws none, so none is kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
