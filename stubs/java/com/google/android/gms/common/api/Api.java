// Stand-in for a Google Play services API key (the services cannot be reached here): names the API a client asks for.
package com.google.android.gms.common.api;

public final class Api<O> {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
