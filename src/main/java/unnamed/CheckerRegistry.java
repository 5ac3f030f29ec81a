/*
 * Holds a fixed list of fully qualified checker class names and hands that list to callers.
 */
package unnamed;

public class CheckerRegistry {
    private static java.lang.String[] checkerClassNames =
            new java.lang.String[] {
                    "cn.galbelor.zyspeed.analytic.checker.ClickEventChecker",
                    "cn.galbelor.zyspeed.analytic.checker.PostDetailChecker",
                    "cn.galbelor.zyspeed.analytic.checker.ShowSplashLaunchChecker",
                    "cn.galbelor.zyspeed.analytic.checker.ClickSplashLaunchChecker",
                    "cn.galbelor.zyspeed.analytic.checker.TopicDetailChecker",
                    "cn.galbelor.zyspeed.analytic.checker.TrackChannelChecker",
                    "cn.galbelor.zyspeed.analytic.checker.ViewImageChecker",
            };

    /**
     * Returns the static array itself rather than a copy, so a caller that writes into it changes
     * the list every later caller sees.
     */
    public static java.lang.String[] getCheckerClassNames() {
        return checkerClassNames;
    }
}
