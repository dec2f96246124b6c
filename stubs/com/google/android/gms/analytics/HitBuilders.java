// Stand-in for Google Analytics' HitBuilders: an event builder that makes the hit's map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        /**
         * Unlike the real builder, omits the "&t" event hit type.
         */
        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
