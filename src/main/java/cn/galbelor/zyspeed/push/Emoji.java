/*
 * Each constant stores an int face type, read through getFaceType. CUSTOM_EMOJI is the only
 * constant and holds 1.
 */
package cn.galbelor.zyspeed.push;

/**
 * The kinds of faces the face pages offer, one page each, in this order.
 */
public enum Emoji {
    /** The member's own faces, saved from images. */
    CUSTOM_EMOJI(1);

    private final int faceType;

    Emoji(int faceType) {
        this.faceType = faceType;
    }

    public int getFaceType() {
        return faceType;
    }
}
