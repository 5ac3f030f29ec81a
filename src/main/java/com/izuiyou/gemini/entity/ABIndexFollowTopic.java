/*
 * A one-field holder; a new instance has follow_topic_enable false, meaning off.
 */
package com.izuiyou.gemini.entity;

/**
 * A/B switch of the followed-topics feed's style that shows the topics' posts under them
 * (config key "zy_android_follow_topic_flow_new_style").
 */
public class ABIndexFollowTopic {
    public boolean follow_topic_enable;
}
