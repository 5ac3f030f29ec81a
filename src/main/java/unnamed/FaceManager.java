/*
 * Keeps faces in one map keyed by member and kind, behind synchronized access. It hands out
 * copies, so callers never change the stored lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The faces each member has, by kind, kept for this run.
 */
public class FaceManager {

    private static final FaceManager instance = new FaceManager();

    private final HashMap<String, List<FaceItem>> faces = new HashMap<>();

    public static FaceManager getInstance() {
        return instance;
    }

    /**
     * A new list of the member's faces of that kind, which the caller may change.
     */
    public synchronized ArrayList<FaceItem> getFaces(long memberId, int faceType) {
        // The key is the member id and kind joined by a slash. For example, member 42 with kind 3
        // gives "42/3".
        List<FaceItem> list = faces.get(memberId + "/" + faceType);
        // A missing key gives a new empty list, never null.
        return list == null ? new ArrayList<FaceItem>() : new ArrayList<>(list);
    }
}
