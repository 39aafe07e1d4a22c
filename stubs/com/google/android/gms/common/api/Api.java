// Stand-in for Google Play services' API key (play-services-base is left out here, see Auth): names the API that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
