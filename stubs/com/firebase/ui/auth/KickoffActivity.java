/* Stand-in for FirebaseUI Auth (unusable here): the sign-in screen the sign-in intent opens (the real
 * library's entry activity carries this name). Views are built in code. The user enters a phone number; OK
 * signs that number in through FirebaseAuth (its ID token is then "fb:" + the number) and returns RESULT_OK
 * with an IdpResponse; Back returns RESULT_CANCELED with no response, as a cancelled sign-in does. There is no
 * SMS check here: the backend stand-in decides what the token is worth. Declare it in the manifest. */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class KickoffActivity extends Activity {

    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("輸入您的電話號碼");
        root.addView(title);

        phoneInput = new EditText(this);
        phoneInput.setId(android.R.id.input);
        phoneInput.setHint("電話號碼");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("確定");
        ok.setOnClickListener(v -> signIn());
        root.addView(ok);

        setContentView(root);
    }

    private void signIn() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.isEmpty()) {
            phoneInput.setError("請輸入有效的電話號碼");
            return;
        }
        String uid = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString();
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, phone));
        setResult(RESULT_OK, new IdpResponse("phone", phone, null).toIntent());
        finish();
    }
}
