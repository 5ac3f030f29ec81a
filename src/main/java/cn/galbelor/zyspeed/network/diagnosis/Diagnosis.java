/*
 * Holds separate sampling settings for api and image requests, each an enable value and a sample
 * value kept as ints.
 */
package cn.galbelor.zyspeed.network.diagnosis;

/**
 * Which request statistics to sample: per kind, an on switch and a percentage.
 */
public class Diagnosis {
    public Sampling api;
    public Sampling image;

    public static class Sampling {
        public int enable;
        public int sample;
    }
}
