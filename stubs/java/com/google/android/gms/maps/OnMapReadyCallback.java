// Stand-in for Google Maps' OnMapReadyCallback: handed the GoogleMap once a map fragment has it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
