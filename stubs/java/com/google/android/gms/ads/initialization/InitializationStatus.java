// Stand-in for Google Mobile Ads' InitializationStatus: no registry serves the library.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
