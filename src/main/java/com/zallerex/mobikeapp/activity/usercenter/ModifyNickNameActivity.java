/*
 * Prefills the field with the stored nickname. On save it writes the trimmed text back, posts the
 * name on the default event bus and closes the screen.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.os.Bundle;
import android.widget.EditText;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.model.event.TextEvent;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the rider's nickname where the app keeps it (the "nickName" preference the profile and the
 * drawer read); saving posts a {@link TextEvent} so both show the new name.
 */
public class ModifyNickNameActivity extends ZallerexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        final EditText nickNameEdit = findViewById(R.id.nick_name_edit);
        nickNameEdit.setText(AppPreferences.getInstance().getNickName());
        findViewById(R.id.nick_name_save).setOnClickListener(v -> {
            // The name is trimmed but not otherwise checked, so an empty name is saved as it is.
            String nickName = nickNameEdit.getText().toString().trim();
            AppPreferences.getInstance().putString("nickName", nickName).apply();
            // The event carries the name itself, so subscribers do not need to reread the
            // preference.
            EventBus.getDefault().post(new TextEvent(nickName));
            finish();
        });
    }
}
