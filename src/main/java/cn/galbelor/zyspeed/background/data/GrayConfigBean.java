/*
 * One int switch, local_push, which has no annotation and so is read by its field name.
 */
package cn.galbelor.zyspeed.background.data;

/**
 * The gray-release switches.
 */
public class GrayConfigBean {
    public int local_push;
}
