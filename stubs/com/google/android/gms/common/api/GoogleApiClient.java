package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' client (needs Play services on a device): connecting does
 * nothing.
 */
public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
