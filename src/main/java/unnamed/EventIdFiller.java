/*
 * Copies identifiers from an event's params map into its id, objectId and src fields. The keys it
 * reads depend on the action and object type, both matched case-insensitively. A combination with
 * no match leaves the event unchanged, except that params is made non-null.
 */
package unnamed;

import java.util.HashMap;

public class EventIdFiller {

    public static void fillEventIds(StatEvent event)
            throws Exception {
        if (event == null) {
            return;
        }

        String action = event.action;
        String objectType = event.objectType;

        // Keeps the lookups below from hitting a null map; an event that arrives without params
        // leaves with an empty mutable map.
        if (event.params == null) {
            event.params = new HashMap<>();
        }

        if ("topicsug".equalsIgnoreCase(action)) {
            if ("search".equalsIgnoreCase(objectType)) {
                if (event.params.containsKey("tid")) {
                    // Each cast expects a boxed Long; an Integer stored under the key throws
                    // ClassCastException out of this method, which ends that event's background
                    // task in EventTracker.
                    event.id = (Long) event.params.get("tid");
                }
            }

        } else if ("view".equalsIgnoreCase(action)) {
            if ("img".equalsIgnoreCase(objectType)) {
                // rid wins over pid: with rid=5 and pid=9 both present, objectId becomes 5.
                if (event.params.containsKey("rid")) {
                    event.objectId = (Long) event.params.get("rid");
                } else if (event.params.containsKey("pid")) {
                    event.objectId = (Long) event.params.get("pid");
                }

                if (event.params.containsKey("imageId")) {
                    event.id = (Long) event.params.get("imageId");
                }

            } else if ("postdetail".equalsIgnoreCase(objectType)) {
                if (event.params.containsKey("tid")) {
                    event.objectId = (Long) event.params.get("tid");
                }

                if (event.params.containsKey("pid")) {
                    event.id = (Long) event.params.get("pid");
                }

            } else if ("topic".equalsIgnoreCase(objectType)) {
                if (event.params.containsKey("tid")) {
                    event.id = (Long) event.params.get("tid");
                }

            } else if ("reviewdetail".equalsIgnoreCase(objectType)) {
                if (event.params.containsKey("pid")) {
                    event.id = (Long) event.params.get("pid");
                }
                if (event.params.containsKey("rid")) {
                    event.objectId = (Long) event.params.get("rid");
                }

            } else if ("partdetail".equalsIgnoreCase(objectType)) {
                // For partdetail, the source param also replaces event.src, so the src written to
                // the cached record comes from params rather than from the caller.
                if (event.params.containsKey("part_id")) {
                    event.id = (Long) event.params.get("part_id");
                }

                if (event.params.containsKey("tid")) {
                    event.objectId = (Long) event.params.get("tid");
                }

                if (event.params.containsKey("source")) {
                    event.src = (String) event.params.get("source");
                }
            }

        } else if ("play".equalsIgnoreCase(action)) {
            if ("audio".equalsIgnoreCase(objectType)) {
                // Audio play events take their objectId from owner_id and set no id, so that
                // record leaves id out.
                if (event.params.containsKey("owner_id")) {
                    event.objectId = (Long) event.params.get("owner_id");
                }
            }
        }
    }
}
