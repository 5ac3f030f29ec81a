/*
 * Faces compare and hash by id, type and subType only, so imageUrl is ignored. The two add
 * sentinels therefore stay distinct from each other and from real faces.
 */
package unnamed;

/**
 * A face (a small image sent like an emoji): its id and image, and its kind. The add tiles of the
 * face pages are the two shared sentinels, which have kinds of their own.
 */
public class FaceItem {
    /**
     * Type -1 marks an add tile. subType 0 is the picker's tile and 1 is the editing page's tile.
     */
    private static final int TYPE_ADD = -1;
    private static final int SUB_TYPE_PICKER = 0;
    private static final int SUB_TYPE_EDITABLE = 1;

    public static final FaceItem ADD_ITEM = new FaceItem(TYPE_ADD, SUB_TYPE_PICKER);
    public static final FaceItem EDITABLE_ADD_ITEM = new FaceItem(TYPE_ADD, SUB_TYPE_EDITABLE);

    public long id;
    public int type;
    public int subType;
    public String imageUrl;

    public FaceItem() {
    }

    public FaceItem(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    /**
     * Checks raw type values without needing a FaceItem. The pair (-1, 1) is the editable tile,
     * not this one.
     */
    public static boolean isAddType(int type, int subType) {
        return type == TYPE_ADD && subType == SUB_TYPE_PICKER;
    }

    public static boolean isEditableAddType(int type, int subType) {
        return type == TYPE_ADD && subType == SUB_TYPE_EDITABLE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FaceItem)) {
            return false;
        }
        FaceItem other = (FaceItem) o;
        return id == other.id && type == other.type && subType == other.subType;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its halves, then mixes in type and subType.
        // It uses the same three fields as equals, so equal faces hash alike.
        return (int) (id ^ (id >>> 32)) * 31 + type * 7 + subType;
    }
}
