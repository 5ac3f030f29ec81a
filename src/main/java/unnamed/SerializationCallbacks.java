/*
 * Two hooks that report that serialization or deserialization has finished.
 */
package unnamed;

public interface SerializationCallbacks {
  public void finishSerialization();

  public void finishDeserialization();
}
