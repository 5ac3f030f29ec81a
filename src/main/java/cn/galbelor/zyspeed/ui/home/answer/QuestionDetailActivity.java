package cn.galbelor.zyspeed.ui.home.answer;
// TEMP STUB (not to be committed)
public class QuestionDetailActivity extends unnamed.BaseActivity {
    public boolean isKeyboardVisible() { return false; }
    public static void launchById(android.content.Context c, long id, long x) {}
}
