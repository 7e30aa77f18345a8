// Stand-in for a Google Play services API key (the services cannot be reached here): an opaque key a client asks for.
package com.google.android.gms.common.api;

public final class Api<O> {
}
