/*
 * Lazily builds a single holder around a FrescoImageLoader made with the application context, and
 * returns that loader on the first and every later getInstance call.
 */
package unnamed;

import cn.galbelor.zyspeed.AppController;

public final class BigImageLoaderProvider {

    private static volatile BigImageLoaderProvider instance;
    private final BigImageLoader loader;

    private BigImageLoaderProvider(BigImageLoader loader) {
        this.loader = loader;
    }

    public static BigImageLoader getInstance() {
        if (instance == null) {
            instance = new BigImageLoaderProvider(FrescoImageLoader.create(AppController.getAppContext()));
        }
        return instance.loader;
    }
}
