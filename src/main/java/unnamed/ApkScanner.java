package unnamed;
// TEMP STUB (not to be committed)
public class ApkScanner {
    public static boolean isPackageInstalled(String packageName) { return false; }
}
