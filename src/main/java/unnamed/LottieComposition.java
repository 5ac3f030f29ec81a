/*
 * Holds one parsed animation: bounds, frame range, frame rate, top-level and precomposition
 * layers, a layer lookup by id, image assets, glyph data and fonts. init stores all of these by
 * reference and must run before any getter, because every reference field except the tracker and
 * the warning set stays null until then. Warnings are logged and collected, and a
 * PerformanceTracker can be switched on.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;

import com.airbnb.lottie.model.layer.Layer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LottieComposition {

  private final PerformanceTracker performanceTracker = new PerformanceTracker();
  private final HashSet<String> warnings = new HashSet<>();

  private Map<String, List<Layer>> precompLayers;
  private Map<String, ImageAsset> images;
  /**
   * Map of font names to fonts
   */
  private Map<String, FontData> fonts;
  private List<Layer> layers;
  private Rect bounds;
  private float startFrame;
  private float endFrame;
  private float frameRate;
  private LongSparseArray<Layer> layerMap;
  private SparseArrayCompat<CharacterData> characters;

  public void init(Rect bounds, float startFrame, float endFrame, float frameRate,
      List<Layer> layers, LongSparseArray<Layer> layerMap,
      Map<String, List<Layer>> precompLayers, Map<String, ImageAsset> images,
      SparseArrayCompat<CharacterData> characters, Map<String, FontData> fonts) {
    this.bounds = bounds;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.frameRate = frameRate;
    this.layers = layers;
    this.layerMap = layerMap;
    this.precompLayers = precompLayers;
    this.images = images;
    this.characters = characters;
    this.fonts = fonts;
  }

  public void addWarning(String warning) {
    Log.w("LOTTIE", warning);
    // The set drops repeated text, but the log line is written on every call.
    warnings.add(warning);
  }

  public void setPerformanceTrackingEnabled(boolean enabled){
    performanceTracker.setEnabled(enabled);
  }

  public PerformanceTracker getPerformanceTracker(){
    return performanceTracker;
  }

  public Layer getLayerById(long id) {
    // Returns null when no layer has that id.
    return layerMap.get(id);
  }

  /**
   * Gets the bounds of the animation.
   */
  public Rect getBounds() {
    return bounds;
  }

  /**
   * Gets the duration of the animation at a speed of 1 in milliseconds.
   */
  public float getDurationMs() {
    // Frames divided by frames per second give seconds, and multiplying by 1000 gives ms; the cast
    // then truncates to whole ms. For example, 10 frames at 30 fps is 333.33, returned as 333.0.
    // With a frame rate of 0 the quotient is infinite or NaN, which the cast turns into a long
    // extreme or 0.
    return (long) (getDurationFrames() / frameRate * 1000);
  }

  public float getStartFrame() {
    return startFrame;
  }

  public float getEndFrame() {
    return endFrame;
  }

  public float getFrameRate() {
    return frameRate;
  }

  public List<Layer> getLayers() {
    return layers;
  }

  public List<Layer> getLayersForId(String id) {
    // Returns null for an id that isn't in the precomposition map.
    return precompLayers.get(id);
  }

  public SparseArrayCompat<CharacterData> getCharacters() {
    return characters;
  }

  /**
   * Map of font names to fonts
   */
  public Map<String, FontData> getFonts() {
    return fonts;
  }

  public Map<String, ImageAsset> getImages() {
    return images;
  }

  public float getDurationFrames() {
    return endFrame - startFrame;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("LottieComposition:\n");
    // Each top-level layer is appended through its toString with a tab prefix.
    for (Layer layer : layers) {
      sb.append(layer.toString("\t"));
    }
    return sb.toString();
  }
}
