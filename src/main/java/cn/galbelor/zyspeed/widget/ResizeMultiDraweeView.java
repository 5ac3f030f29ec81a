/*
 * Shows up to nine remote images in one view, either as a single cell sized from that image's
 * aspect ratio or as a grid of equal square cells, with each image held by its own Fresco drawee
 * holder. setImageUris picks the column count, points each visible holder at a new request with a
 * badge overlay, and then requests layout. onMeasure turns the image list into cell and view
 * sizes, and onDraw places each holder's drawable in its cell. Taps and long presses are mapped
 * back to a cell index. setCommentStyle and setCommentMaxDraweeCount are read by setImageUris and
 * onMeasure, so they take effect on the next setImageUris call.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.ServerImage;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import unnamed.DensityUtil;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.controller.BaseControllerListener;
import unnamed.ImageUrls;
import unnamed.MediaBadgeDrawable;
import unnamed.ResourceHelper;
import com.facebook.drawee.drawable.ScalingUtils;
import skin.support.widget.SkinCompatSupportable;

public class ResizeMultiDraweeView extends View implements SkinCompatSupportable {

  private static int MAX_IMAGE_COUNT = 9;
  /**
   * Cells per row, set by setImageUris and read by onDraw, getCellRect and findCellIndex.
   */
  private int columnCount = 3;

  public interface ItemClickListener {
    void onItemClick(int position, Rect imageRect);

    void onLongPress2();
  }

  /**
   * Cell size in pixels, computed in onMeasure and used for drawing, hit testing and invalidation.
   */
  protected int cellWidth, cellHeight;
  /**
   * Gap between neighbouring cells, used both across and down.
   */
  private int spaceSize;

  /**
   * Nine holders are created once in initView and reused, and holder i always shows images[i].
   */
  MultiDraweeHolder<GenericDraweeHierarchy> drawees;
  private List<ServerImage> images = new ArrayList<>();

  private GestureDetector mGestureDetector;

  private ItemClickListener itemClickListener;

  private boolean commentStyle;

  /**
   * Number of cells shown in comment style; any images past it are counted in a badge on the last
   * shown cell.
   */
  private int commentMaxDraweeCount = MAX_IMAGE_COUNT;

  public void setOnItemClickListener(ItemClickListener listener) {
    this.itemClickListener = listener;
  }

  public void setCommentStyle(boolean commentStyle) {
    this.commentStyle = commentStyle;
  }

  public void setCommentMaxDraweeCount(int num) {
    // Only 1 to 8 are accepted; any other value keeps the previous cap, which starts at nine.
    if (num > 0 && num < MAX_IMAGE_COUNT) {
      commentMaxDraweeCount = num;
    }
  }

  public ResizeMultiDraweeView(Context context) {
    super(context);
    initView(context, null);
  }

  public ResizeMultiDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public ResizeMultiDraweeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context, attrs);
  }


  private void initView(Context context, AttributeSet attrs) {
    float radius = 0;
    if (attrs != null) {
      // Attribute index 0 is read as the corner radius in pixels; without attrs the radius stays 0
      // and no rounding is applied.
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.resizeMultiDraweeView);
      radius = typedArray.getDimension(0, 0);
    }

    RoundingParams roundingParams = null;
    if (0 != radius) {
      roundingParams = new RoundingParams();
      roundingParams.setCornersRadius(radius);
    }

    spaceSize = DensityUtil.dp2px(3);

    // Each build() call below gives a separate hierarchy, so the nine holders share settings but
    // no drawables.
    GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
        .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        .setFadeDuration(0)
        .setRoundingParams(roundingParams)
        .setPlaceholderImage(new ColorDrawable(ResourceHelper.getInstance().getColor(R.color.image_placeholder)));

    drawees = new MultiDraweeHolder<>();
    for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
      DraweeHolder<GenericDraweeHierarchy> draweeHolder = DraweeHolder.create(hierarchyBuilder.build(), context);
      // The callback lets the drawables' invalidations reach this view, where invalidateDrawable
      // narrows them to one cell.
      draweeHolder.getTopLevelDrawable().setCallback(this);
      drawees.add(draweeHolder);
    }

    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (itemClickListener != null) {
          float x = e.getX();
          float y = e.getY();

          int cellIndex = findCellIndex(x, y);
          if (cellIndex >= 0) {
            itemClickListener.onItemClick(cellIndex, getCellRect(cellIndex));
            return true;
          }
        }
        return super.onSingleTapConfirmed(e);
      }

      @Override
      public boolean onDown(MotionEvent e) {
        // Returning true only over an image keeps the rest of the gesture coming to this view,
        // while a press elsewhere is left to the parent.
        int index = findCellIndex(e.getX(), e.getY());
        if (index >= 0) {
          return true;
        }
        return false;
      }

      @Override
      public void onLongPress(MotionEvent event) {
        if (itemClickListener != null) {
          float x = event.getX();
          float y = event.getY();

          int cellIndex = findCellIndex(x, y);
          if (cellIndex >= 0) {
            itemClickListener.onLongPress2();
          }
        }
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mGestureDetector != null) {
      return mGestureDetector.onTouchEvent(event);
    } else {
      return super.onTouchEvent(event);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width is always the full size from the spec, and only the height depends on the images.
    int imageCount = images.size();

    int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
    int desiredHeight;

    if (imageCount == 1 && !commentStyle) {
      ServerImage serverImage = images.get(0);
      // This ratio is width over height, and a zero height falls back to 16:9.
      float ratio = serverImage.height == 0 ? 16f / 9f : (serverImage.width * 1f) / (float) serverImage.height;
      if (serverImage.isVideo()) {
        // A portrait or square video always gets a fixed 201 x 268 dp cell.
        if (ratio <= 1) {
          //高度大于宽度，固定
          cellWidth = DensityUtil.dp2px(201);
          cellHeight = DensityUtil.dp2px(268);
        } else {
          // A wide video fills the width, with its ratio clamped to between 16:9 and 6. For
          // example, at 1080 px wide a 4000 x 500 video has ratio 8, which is clamped to 6, giving
          // a height of 180.
          ratio = Math.min(Math.max(ratio, 16f / 9f), 6f);
          cellWidth = desiredWidth;
          cellHeight = (int) ((1f * cellWidth) / ratio);
        }
      } else {
        // Narrow photos get a 201 dp long side with the ratio held at 3:4 or wider. A 300 x 600
        // image has ratio 0.5, which becomes 0.75, so it is 201 dp high and 0.75 of that wide. A
        // 500 x 500 image comes out 201 dp square.
        if (ratio < 4f / 3f) {
          float limitRatio = Math.max(ratio, 3f / 4f);
          int fixedHeight = DensityUtil.dp2px(201);
          if (limitRatio >= 1) {
            cellWidth = fixedHeight;
            cellHeight = (int) (cellWidth / limitRatio);
          } else {
            cellHeight = fixedHeight;
            cellWidth = (int) (cellHeight * limitRatio);
          }
        } else {
          // A wide photo fills the width. A 1000 x 500 image has ratio 2, which is inside the
          // clamp, so at 1080 px wide it is 540 px high.
          ratio = Math.min(Math.max(ratio, 16f / 9f), 6f);
          cellWidth = desiredWidth;
          cellHeight = (int) (cellWidth / ratio);
        }
      }
      desiredHeight = cellHeight;
    } else {
      if (imageCount > commentMaxDraweeCount) {
        imageCount = commentMaxDraweeCount;
      }

      // Cells are always a third of the width less two gaps, whatever columnCount is. At 1080 px
      // with a 9 px gap each cell is 354 px. Five images in three columns need 2 rows, giving a
      // height of 354 * 2 + 9 = 717.
      cellWidth = cellHeight = (desiredWidth - spaceSize * 2) / 3;
      int rowCount = (int) (Math.ceil(imageCount * 1.0f / columnCount));
      desiredHeight = cellHeight * rowCount + spaceSize * (rowCount - 1);
    }
    setMeasuredDimension(desiredWidth, desiredHeight);
  }

  public void setImageUri(final ServerImage serverImage) {
    ArrayList<ServerImage> serverImages = new ArrayList<>();
    serverImages.add(serverImage);
    setImageUris(serverImages);
  }

  public void setImageUris(List<ServerImage> serverImages) {
    final int imageCount = serverImages.size();

    // Up to three images go in one row, four go in a 2 x 2 grid unless in comment style, and
    // anything else uses three columns.
    if (imageCount <= 3) {
      columnCount = imageCount;
    } else if (imageCount == 4 && !commentStyle) {
      columnCount = 2;
    } else {
      columnCount = 3;
    }

    // Callbacks are dropped from all nine holders, and only the holders given a controller below
    // get theirs back, so unused holders cannot trigger redraws.
    for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
      drawees.get(i).getTopLevelDrawable().setCallback(null);
    }

    if (imageCount == 1) {
      ServerImage serverImage = serverImages.get(0);
      if (serverImage.video > 0 && serverImage.videoInfo != null) {
        setContentDescription("video");
      } else {
        setContentDescription("image");
      }
    } else {
      setContentDescription("multimedia");
    }

    // Only the first nine images are kept; subList is a view backed by the caller's list.
    this.images = (serverImages.size() > 9) ? serverImages.subList(0, 9) : serverImages;

    // In comment style only commentMaxDraweeCount cells get a request.
    int maxCount = commentStyle ? commentMaxDraweeCount : MAX_IMAGE_COUNT;
    int drawableCount = Math.min(maxCount, images.size());

    if (!images.isEmpty()) {
      for (int i = 0; i < drawableCount; i++) {
        ImageRequest imageRequest = null;
        if (i < images.size()) {
          ServerImage item = images.get(i);
          // The last argument is 1 only when there is a single image.
          String imageUrl = ImageUrls.build(item.postImageId, item, images.size() == 1 ? 1 : 0).toUrl();
          // A single image with a non-empty first video cover URL loads that cover instead of the
          // built URL.
          if (images.size() == 1 && item.videoInfo != null
                  && item.videoInfo.coverUrls != null
                  && item.videoInfo.coverUrls.size() != 0
                  && !TextUtils.isEmpty(item.videoInfo.coverUrls.get(0))) {
            imageUrl = item.videoInfo.coverUrls.get(0);
          }
          //只有一张时才支持长图
          float ratio = item.width > 0 ? (item.height * 1f) / item.width : 1;
          boolean isHugeImage = ratio > 2.5;
          // The badge type is chosen in this order: huge is 1, long is 2, video is 3 when it is
          // the only image outside comment style and 4 otherwise, and everything else is 0.
          int imageType;
          if (isHugeImage) {
            imageType = 1;
          } else if (item.isLongImage()) {
            imageType = 2;
          } else if (item.isVideo()) {
            if (images.size() == 1 && !commentStyle) {
              imageType = 3;
            } else {
              imageType = 4;
            }
          } else {
            imageType = 0;
          }

          ImageRequestBuilder builder = ImageRequestBuilder
              .newBuilderWithSource(Uri.parse(imageUrl))
              .setProgressiveRenderingEnabled(false);

          GenericDraweeHierarchy hierarchy = drawees.get(i).getHierarchy();

          // Placeholder colours are reapplied on each bind so that they follow the current skin.
          applyPlaceholder(hierarchy);

          // A huge single image is fitted whole and pinned to the top-left, while every other
          // image is cropped to fill its cell.
          if (images.size() == 1 && isHugeImage) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            hierarchy.setActualImageFocusPoint(new PointF(0, 0));
          } else {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
          }

          imageRequest = builder.build();

          MediaBadgeDrawable overlay = new MediaBadgeDrawable(imageType);
          // types 3 and 4 are video badges
          if (imageType >= 3) {
            long duration;
            int playCount;
            // Video details come from videoInfo when present, and otherwise from the item's own
            // fields.
            if (item.videoInfo != null) {
              duration = item.videoInfo.getDuration();
              playCount = item.videoInfo.playCount;
            } else {
              duration = item.videoDuration;
              playCount = item.videoPlayCount;
            }
            overlay.setDuration(duration);
            if (images.size() == 1) {
              overlay.setDanmakuCount(item.danmakuCount);
              overlay.setPlayCount(playCount);
            }
          }

          // In comment style the last shown cell counts the hidden images. With a cap of 3 and 7
          // images, the third cell shows 4.
          if (commentStyle && i == maxCount - 1 && commentMaxDraweeCount < images.size()) {
            overlay.setReviewCount(images.size() - commentMaxDraweeCount);
          }

          hierarchy.setOverlayImage(overlay);
        }

        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
          @Override
          public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

          }

          @Override
          public void onFailure(String id, Throwable throwable) {

          }
        };

        // Passing the holder's previous controller lets Fresco reuse it instead of building a new
        // one.
        DraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest))
            .setControllerListener(listener)
            .setOldController(drawees.get(i).getController())
            .build();
        drawees.get(i).setController(controller);
        drawees.get(i).getTopLevelDrawable().setCallback(this);
      }
    }

    // The measured size depends on the image list and comment style, so layout has to run again.
    requestLayout();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Attach and detach are passed to the holders so that Fresco can start or release their images
    // along with this view.
    attachDrawees();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    detach();
  }

  @Override
  public void onStartTemporaryDetach() {
    super.onStartTemporaryDetach();
    // A temporary detach is handled like a full detach, and onFinishTemporaryDetach reattaches.
    detach();
  }

  @Override
  public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    attachDrawees();
  }

  void attachDrawees() {
    for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
      drawees.get(i).getTopLevelDrawable().setCallback(this);
    }
    drawees.onAttach();
  }

  void detach() {
    for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
      drawees.get(i).getTopLevelDrawable().setCallback(null);
    }
    drawees.onDetach();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int maxCount = commentStyle ? commentMaxDraweeCount : MAX_IMAGE_COUNT;
    // The number of drawn cells uses the same cap as setImageUris, so holders that were not bound
    // are never drawn.
    int maxIndex = Math.min(images.size(), maxCount) - 1;
    // A lone shown image is drawn at the origin using the size from onMeasure.
    if (maxIndex == 0) {
      // special case for a single image, always render the first image in the top-left position ignore padding
      Drawable drawable = drawees.get(0).getTopLevelDrawable();

      if (drawable != null) {
        drawable.setBounds(0, 0, cellWidth, cellHeight);
        drawable.draw(canvas);
      }
    } else {
      int left = 0, top = 0;
      for (int i = 0; i <= maxIndex; i++) {
        Drawable drawable = drawees.get(i).getTopLevelDrawable();
        // Each row starts again at the left edge.
        if ((i % columnCount == 0)) {
          left = 0;
        }

        if (drawable != null) {
          drawable.setBounds(left, top, left + cellWidth, top + cellHeight);
          drawable.draw(canvas);
        }

        left += cellWidth + spaceSize;
        // The row moves down after its last column. With two columns this happens after i = 1 and
        // i = 3.
        if (i % columnCount != 0 && i % columnCount == (columnCount - 1)) {
          top += cellHeight + spaceSize;
        }
      }
    }
  }

  private Rect getCellRect(int position) {
    Rect frame = new Rect();
    // The remainder gives the column and the quotient the row. Position 4 in three columns is
    // column 1, row 1, so the rectangle starts at cellWidth + spaceSize, cellHeight + spaceSize.
    int r = position % columnCount;
    int c = position / columnCount;
    int left = r * cellWidth + r * spaceSize;
    int top = c * cellHeight + c * spaceSize;
    frame.set(left, top, left + cellWidth, top + cellHeight);
    return frame;
  }


  // The position of the tap will tell us the image within the layout that was tapped
  private int findCellIndex(float x, float y) {
    for (int p = 0, len = images.size(); p < len; p++) {
      int r = p % columnCount;
      int c = p / columnCount;
      int right = (r + 1) * cellWidth + r * spaceSize;
      int bottom = (c + 1) * cellHeight + c * spaceSize;
      if (x < right && y < bottom) {
        return p;
      }
    }
    return -1;
  }

  @Override
  protected boolean verifyDrawable(Drawable who) {
    return drawees.verifyDrawable(who) || super.verifyDrawable(who);
  }

  @Override
  public void invalidateDrawable(Drawable drawable) {
    int cellIndex = -1;
    for (int i = 0; i < drawees.size(); i++) {
      if (drawable == drawees.get(i).getTopLevelDrawable()) {
        cellIndex = i;
        break;
      }
    }
    if (cellIndex != -1) {
      Rect frame = getCellRect(cellIndex);
      // skip frames that have no size yet
      if (frame.height() != 0 && frame.width() != 0) {
        invalidate(frame);
      }
    }
  }

  @Override
  public void applySkin() {
    if (drawees == null || drawees.size() == 0) {
      return;
    }
    for (int i = 0; i < drawees.size(); i++) {
      GenericDraweeHierarchy draweeHierarchy = drawees.get(i).getHierarchy();
      applyPlaceholder(draweeHierarchy);
    }
  }

  private void applyPlaceholder(GenericDraweeHierarchy draweeHierarchy) {
    // The placeholder colour goes behind the image, and an SRC_ATOP filter lays the image_cover
    // colour over every non-transparent pixel of the cell.
    draweeHierarchy.setBackgroundImage(new ColorDrawable(ResourceHelper.getInstance().getColor(R.color.image_placeholder)));
    int color = ResourceHelper.getInstance().getColor(R.color.image_cover);
    draweeHierarchy.getTopLevelDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
  }

  protected int getSpaceSize() {
    return spaceSize;
  }

  public Drawable getDrawable(int index) {
    // Returns null for an index past the nine holders.
    if (drawees != null && drawees.size() > index) {
      return drawees.get(index).getTopLevelDrawable();
    }
    return null;
  }

  public Rect getScreenBounds(int index) {
    if (drawees == null || drawees.size() <= index) {
      return null;
    }
    // These are the bounds onDraw last gave the drawable, shifted by the view's position on
    // screen.
    Drawable drawable = getDrawable(index);
    Rect bounds = drawable.getBounds();

    int[] location = new int[2];

    getLocationOnScreen(location);

    int offX = location[0], offY = location[1];

    int left = bounds.left + offX;
    int top = bounds.top + offY;
    int right = bounds.right + offX;
    int bottom = bounds.bottom + offY;
    return new Rect(left, top, right, bottom);
  }
}
