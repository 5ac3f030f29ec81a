package cn.galbelor.zyspeed.ui.member;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseActivity;

/**
 * A member's profile page. Only its way in is here yet: the page itself comes with the members
 * screens.
 */
public class MemberDetailActivity extends BaseActivity {

    public static void open(Context context, long memberId, String from) {
        Intent intent = new Intent(context, MemberDetailActivity.class);
        intent.putExtra("mid", memberId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void open(Context context, long memberId) {
        open(context, memberId, "other");
    }

    public static void start(Context context, long memberId) {
        open(context, memberId, "other");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
