package cn.galbelor.zyspeed.ui.topic.data;

/**
 * A post's figures for its author's tools.
 */
public class PostFunctionValueJson {

    public static class FunctionValue {
    }
}
