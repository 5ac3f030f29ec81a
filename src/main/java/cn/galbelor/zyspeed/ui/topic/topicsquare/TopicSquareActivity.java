package cn.galbelor.zyspeed.ui.topic.topicsquare;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseActivity;

/**
 * The topic square, opened at a category. Only its way in is here yet: the page itself comes with its own screens.
 */
public class TopicSquareActivity extends BaseActivity {

    /**
     * categoryId picks the category shown first (1001: the followed topics); from names the
     * screen it was opened from.
     */
    public static void open(Context context, long categoryId, String from) {
        Intent intent = new Intent(context, TopicSquareActivity.class);
        intent.putExtra("category", categoryId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
