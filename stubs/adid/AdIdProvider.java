package adid;

import android.content.Context;

import playservices.PlayServicesMissingException;

/**
 * Stand-in for the Google Play services advertising-id client, which this host does not have:
 * every fetch fails as it does on a device without Play services.
 */
public class AdIdProvider {

    public static class Info {
        public final String id;

        public Info(String id) {
            this.id = id;
        }
    }

    public static Info fetchInfo(Context context) throws PlayServicesMissingException {
        throw new PlayServicesMissingException();
    }
}
