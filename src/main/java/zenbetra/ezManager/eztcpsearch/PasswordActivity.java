/*
 * Shows a title-less screen with a password field and a confirm button, and hands the typed text
 * back to the activity that started it.
 */
package zenbetra.ezManager.eztcpsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class PasswordActivity extends Activity implements DialogInterface.OnClickListener {
    Button buttonPWConfirm;
    EditText editPassword;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password);
        this.buttonPWConfirm = (Button) findViewById(R.id.PWbutton);
        this.editPassword = (EditText) findViewById(R.id.editPassword);
    }

    /**
     * Returns the field's text under the "password" key with RESULT_OK and closes; a click from a
     * view with any other id does nothing.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.PWbutton:
                Intent intent = new Intent();
                intent.putExtra("password", this.editPassword.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Required by DialogInterface.OnClickListener; dialog clicks are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
