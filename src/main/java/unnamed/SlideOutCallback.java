/*
 * When the page turns translucent, turns off swiping and slides the content fully below the bottom
 * edge; layout must be set first.
 */
package unnamed;

class SlideOutCallback implements TranslucentHelper.OnTranslucentListener {
    SwipeBackLayout layout;

    @Override
    public void onTranslucent() {
        layout.setEnableGesture(false);
        layout.setPageTranslucent(true);

        int top = layout.contentView.getHeight()
            + layout.shadowDrawable.getIntrinsicHeight() + 10;
        layout.dragHelper.smoothSlideViewTo(layout.contentView, 0, top);
        layout.invalidate();
    }
}
