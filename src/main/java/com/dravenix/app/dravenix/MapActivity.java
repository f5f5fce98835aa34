/*
 * Hosts a TileView inflated from the activity_map layout and passes the activity's pause, resume
 * and destroy callbacks on to it, so the map follows the activity lifecycle; getMapView hands the
 * view to other code.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.os.Bundle;

import com.qozix.tileview.TileView;

public class MapActivity extends Activity {
    private TileView mapView;

    public TileView getMapView() {
        return mapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        mapView = (TileView) findViewById(R.id.mapview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is cleared after destroy, so getMapView returns null from then on.
        mapView.destroy();
        mapView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.resume();
    }
}
