/*
 * Process-wide singleton holding the ticked faces in the order they were ticked. It relies on
 * FaceItem.equals, so a face with the same id, type and subType counts as the same tick.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The faces ticked while the face page is in edit mode.
 */
public class FaceSelectionManager {

    private static final FaceSelectionManager instance = new FaceSelectionManager();

    /**
     * LinkedHashSet keeps tick order and drops repeats, so selecting a face twice leaves one
     * entry.
     */
    private final Set<FaceItem> selected = new LinkedHashSet<>();
    private boolean editable;

    public static FaceSelectionManager getInstance() {
        return instance;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isSelected(FaceItem item) {
        return selected.contains(item);
    }

    public void select(FaceItem item) {
        selected.add(item);
    }

    public void deselect(FaceItem item) {
        selected.remove(item);
    }
}
