/*
 * Stand-in for com.qozix.tileview.TileView, a tile map renderer that no registry serves: a plain
 * view that the map screen pauses, resumes and destroys with its activity.
 */
package com.qozix.tileview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TileView extends View {

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
