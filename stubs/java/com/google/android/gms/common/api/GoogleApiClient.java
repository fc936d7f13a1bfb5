// Stand-in for Play services' GoogleApiClient: only declared as a field type by the app, never built.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
