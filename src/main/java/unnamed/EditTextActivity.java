/*
 * Base screen for editing a single text value. Subclasses set the title, hint, description and
 * buttonText fields before initData runs, prefill the input in initInputField, and receive the
 * typed text in onSubmit when the next button is tapped. The view fields stay null until getViews
 * has looked them up in activity_edit_text, so the BaseActivity hooks must call getViews before
 * initData and initPresenter.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.NavigationBar;

public abstract class EditTextActivity extends BaseActivity implements View.OnClickListener {

    protected NavigationBar navBar;
    public EditText etInput;

    protected String title;
    protected String hint;
    protected String description;
    protected String buttonText;
    protected TextView tvDesc;
    protected Button bnNext;


    @Override
    protected void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        etInput = (EditText) findViewById(R.id.etInput);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        bnNext = (Button) findViewById(R.id.bnNext);
    }

    @Override
    protected void initData() {
        navBar.setTitle(title);
        etInput.setHint(hint);
        tvDesc.setText(description);
        bnNext.setText(buttonText);

        // Subclasses prefill etInput here, and the selection call that follows then places the
        // cursor after whatever text they wrote.
        initInputField();

        etInput.setSelection(etInput.getText().length());
    }


    @Override
    protected void initPresenter() {
        bnNext.setOnClickListener(this);
    }

    protected abstract void initInputField();

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bnNext:
                String text = getInput();
                // The text is read before the keyboard is hidden, so onSubmit gets the value as it
                // was when the button was tapped.
                DisplayUtil.hideKeyboard(this);
                onSubmit(text);
                break;
        }
    }

    protected abstract void onSubmit(String text);

    protected String getInput() {
        return etInput.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_text;
    }

}
