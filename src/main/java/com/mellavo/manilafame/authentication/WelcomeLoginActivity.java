/*
 * Shows the entry screen with two buttons: login starts LoginActivity and register starts
 * RegisterActivity. While the screen is created, it also opens the app's content manager, logs how
 * many user events it holds, and closes the cursor.
 */
package com.mellavo.manilafame.authentication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.database.ContentManager;
import com.mellavo.manilafame.resources.ButtonLightTextStates;

/**
 * Application's Activity that serves as the entry point to login functionality.
 */

public class WelcomeLoginActivity extends BaseActivity
        implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_welcome_login);

        Button btnLogin = findViewById(R.id.btn_login);
        Button btnRegister = findViewById(R.id.action_register);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        btnLogin.setTextColor(new ButtonLightTextStates());

        final MainApp app = (MainApp) getApplication();
        // openContentManager may return null, in which case the user event count is not logged.
        ContentManager contentManager = app.openContentManager();
        if(contentManager != null){
            Cursor cursorUserEvents = contentManager.selectAllUserEvents();
            // Logs "NULL" when the query returns no cursor; a cursor that was returned is closed
            // right after its count is read.
            DebugLog.w(this, "UserEvents count:" + (cursorUserEvents != null ? cursorUserEvents.getCount() : "NULL") + "***");
            if (cursorUserEvents != null) {
                cursorUserEvents.close();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons are only logged as unsupported and start nothing.
        switch (view.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.action_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                DebugLog.w(this, "Action not supported");
                break;
        }
    }
}
