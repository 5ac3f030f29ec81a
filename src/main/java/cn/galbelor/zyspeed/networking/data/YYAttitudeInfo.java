package cn.galbelor.zyspeed.networking.data;

/**
 * The "you_attitude" section of the online config.
 */
public class YYAttitudeInfo {
}
