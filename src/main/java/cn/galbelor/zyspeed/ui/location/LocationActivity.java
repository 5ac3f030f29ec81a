package cn.galbelor.zyspeed.ui.location;

import unnamed.BaseActivity;

/**
 * Has no members of its own; all behaviour comes from BaseActivity.
 */
public class LocationActivity extends BaseActivity {
}
