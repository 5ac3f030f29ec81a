/*
 * Closeable database handle exposing its path, open state and attached databases as string pairs.
 */
package unnamed;

import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface DatabaseConnection extends Closeable {

    List<Pair<String, String>> getAttachedDbs();

    String getPath();

    boolean isOpen();
}
