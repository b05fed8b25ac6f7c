// Stand-in for Google Mobile Ads' OnInitializationCompleteListener: no registry serves the library.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
