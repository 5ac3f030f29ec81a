/* Stand-in for the Tencent GDT ad SDK, which no registry serves: the marker type of a splash ad's
 * internal delegate, which the app finds among SplashAD's fields to read the ad's data. */
package com.qq.e.comm.pi;

public interface NSPVI {
}
