// Stand-in for the Google Analytics hit builders; each builds a plain map of hit fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // Keys are plain names such as "hitType" here, whereas the Analytics builders use
            // protocol keys such as "&t" and "&ec".
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
