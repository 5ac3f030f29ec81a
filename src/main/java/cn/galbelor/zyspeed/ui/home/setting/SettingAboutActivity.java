/*
 * Shows an about screen whose text rows open help pages in a web activity and whose licence row
 * opens a licence screen. initData looks up the views, registers this activity as the click
 * listener for six rule rows plus the licence view, and sets the version label. onClick then
 * dispatches on the clicked view's id. getLayoutId supplies the layout that initData's lookups
 * search.
 */
package cn.galbelor.zyspeed.ui.home.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.my.licence.LicenceActivity;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.webview.WebRequest;

import unnamed.UrlUtils;
import unnamed.BaseActivity;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView communityRules;
    private TextView communityManageRules;
    private TextView userRules;
    private TextView rightOfPrivacyRules;
    private TextView knowledgeRules;
    private TextView reliefRules;

    private ImageView logoZuiyou;
    private TextView version;

    /**
     * Static entry point that builds an explicit intent, so a caller needs only a Context to open
     * this screen.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context,SettingAboutActivity.class));
    }

    @Override
    public void initData() {

        // The findViewById results are cast without checks, so these ids must exist in
        // activity_about with these view types; otherwise a ClassCastException or
        // NullPointerException follows.
        logoZuiyou = (ImageView) findViewById(R.id.logo_zuiyou);
        version = (TextView) findViewById(R.id.tvVersion);
        communityRules = (TextView) findViewById(R.id.tvCommunityRules);
        communityManageRules = (TextView) findViewById(R.id.tvCommunityManageRules);
        userRules = (TextView) findViewById(R.id.tvUserRules);
        rightOfPrivacyRules = (TextView) findViewById(R.id.tvRightOfPrivacyRules);
        knowledgeRules = (TextView) findViewById(R.id.tvKnowledgeRules);
        reliefRules = (TextView) findViewById(R.id.tvReliefRules);

        // One listener serves all rows, and onClick tells them apart by view id.
        communityRules.setOnClickListener(this);
        communityManageRules.setOnClickListener(this);
        userRules.setOnClickListener(this);
        rightOfPrivacyRules.setOnClickListener(this);
        knowledgeRules.setOnClickListener(this);
        reliefRules.setOnClickListener(this);

        // The licence view needs only a listener, so no field keeps it.
        findViewById(R.id.license).setOnClickListener(this);

        // The version label is built from a fixed literal rather than read from package info.
        version.setText("V " + "0.9.0");
    }

    @Override
    public void onClick(View v) {
        // Each rule row passes its path through UrlUtils.resolve and opens it with an empty first
        // argument to WebRequest.create. The user, privacy, knowledge and relief pages add an app
        // query parameter, while the two community pages do not. Any id not listed here falls
        // through without action.
        switch (v.getId()) {
            case R.id.tvCommunityRules:
                WebActivity.start(SettingAboutActivity.this, WebRequest.create("", UrlUtils.resolve("https://$$/help/appointment.html")));
                break;
            case R.id.tvCommunityManageRules:
                WebActivity.start(SettingAboutActivity.this, WebRequest.create("", UrlUtils.resolve("https://$$/help/rule.html")));
                break;
            case R.id.tvUserRules:
                WebActivity.start(SettingAboutActivity.this, WebRequest.create("", UrlUtils.resolve("https://$$/help/user.html?app=zuiyou_speed")));
                break;
            case R.id.tvRightOfPrivacyRules:
                WebActivity.start(SettingAboutActivity.this, WebRequest.create("", UrlUtils.resolve("https://$$/help/private.html?app=zuiyou_speed")));
                break;
            case R.id.tvKnowledgeRules:
                WebActivity.start(SettingAboutActivity.this, WebRequest.create("", UrlUtils.resolve("https://$$/help/knowledge.html?app=zuiyou_speed")));
                break;
            case R.id.tvReliefRules:
                WebActivity.start(SettingAboutActivity.this, WebRequest.create("", UrlUtils.resolve("https://$$/help/relief.html?app=zuiyou_speed")));
                break;
            case R.id.license:
                LicenceActivity.start(SettingAboutActivity.this);
                break;

        }
    }

    @Override
    public int getLayoutId() {
        // The view ids looked up in initData must all exist in this layout.
        return R.layout.activity_about;
    }
}
