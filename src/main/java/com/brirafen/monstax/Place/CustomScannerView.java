package com.brirafen.monstax.Place;

import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The viewfinder drawn over the camera preview of the ticket scanner.
 */
public class CustomScannerView extends ViewFinderView {
    /**
     * Draws the library's default viewfinder unchanged.
     */
    public CustomScannerView(Context context) {
        super(context);
    }
}
