// Stand-in for App Indexing (the indexing service cannot be reached here): records the actions a connected client starts and ends.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api<Object> API = new Api<>("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        final List<Action> started = new ArrayList<>();

        public synchronized void start(GoogleApiClient client, Action action) {
            if (client.isConnected())
                started.add(action);
        }

        public synchronized void end(GoogleApiClient client, Action action) {
            for (int i = 0; i < started.size(); i++)
                if (started.get(i).type.equals(action.type) && started.get(i).object.name.equals(action.object.name)) {
                    started.remove(i);
                    return;
                }
        }
    }
}
