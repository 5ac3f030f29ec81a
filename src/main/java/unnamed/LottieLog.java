/*
 * Static logging helpers tagged LOTTIE: debug messages gated by a flag, warnings logged at most
 * once per distinct text for the whole process, and nested trace sections that forward to
 * TraceCompat and report each section's elapsed time.
 */
package unnamed;

import android.support.v4.os.TraceCompat;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class LottieLog {

  public static boolean debugEnabled = false;
  private static final Set<String> loggedWarnings = new HashSet<>();

  public static void debug(String message){
    if(debugEnabled){
      Log.d("LOTTIE",message);
    }
  }

  public static void warnOnce(String message) {
    if (loggedWarnings.contains(message)) {
      return;
    }
    Log.w("LOTTIE", message);
    loggedWarnings.add(message);
  }

  // Section tracing; nothing is recorded unless traceEnabled is set.
  private static boolean traceEnabled = false;
  private static String[] sectionNames;
  private static long[] sectionStartTimes;
  private static int traceDepth = 0;
  private static int traceOverflowCount = 0;

  public static void beginSection(String section) {
    if (!traceEnabled) {
      return;
    }
    // Beyond 20 nested sections, calls are only counted, so the matching endSection calls can be
    // absorbed without popping.
    if (traceDepth == 20) {
      traceOverflowCount++;
      return;
    }

    sectionNames[traceDepth] = section;
    sectionStartTimes[traceDepth] = System.nanoTime();
    TraceCompat.beginSection(section);
    traceDepth++;
  }

  public static float endSection(String section) {
    // Overflowed sections are closed first and return 0 before any real section is popped.
    if (traceOverflowCount > 0) {
      traceOverflowCount--;
      return 0;
    }

    if (!traceEnabled) {
      return 0;
    }
    traceDepth--;
    if (traceDepth == -1) {
      throw new IllegalStateException("Can't end trace section. There are none.");
    }
    if (!section.equals(sectionNames[traceDepth])) {
      throw new IllegalStateException("Unbalanced trace call " + section +
          ". Expected " + sectionNames[traceDepth] + ".");
    }
    TraceCompat.endSection();
    // Nanoseconds divided by 1000000 give milliseconds; for example, 2500000 ns returns 2.5.
    return (System.nanoTime() - sectionStartTimes[traceDepth]) / 1000000f;
  }
}
