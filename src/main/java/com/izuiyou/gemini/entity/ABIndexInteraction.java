/*
 * A one-field holder whose int switch starts at 0.
 */
package com.izuiyou.gemini.entity;

/**
 * A/B switch of the home screen's interaction tab (config key "zuiyou_home_tab").
 */
public class ABIndexInteraction {
    public int index_interaction_enable;
}
