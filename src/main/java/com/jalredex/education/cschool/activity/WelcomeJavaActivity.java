/*
 * Splash screen that waits one second and then either forwards to WeexActivity or asks the user to
 * accept the service terms and the privacy policy. Acceptance is stored in KeyStore as a small
 * JSON string and read once in onCreate. In the dialog, the two links open WebActivity with those
 * documents and the left button closes the app. The right button saves acceptance, schedules
 * application initialization and then forwards. Forwarding copies the NEXT_PAGE and NEXT_PAGE_DATA
 * extras from the incoming intent to WeexActivity and finishes the splash.
 */
package com.jalredex.education.cschool.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.application.WeexApplication;
import com.jalredex.education.weex.util.KeyStore;
import com.jalredex.education.weex.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class   WelcomeJavaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Serves both as the KeyStore key and as the field name inside the stored JSON value.
     */
    private static final String KEY_AGREE = "agree";
    private static final String NEXT_PAGE = "NEXT_PAGE";
    private static final String NEXT_PAGE_DATA = "NEXT_PAGE_DATA";
    /**
     * Splash delay in milliseconds before the screen decides where to go.
     */
    private static final int WELCOME_WAIT_TIME = 1000;

    /**
     * Read only by the delayed splash task, so it is filled in before that task is posted.
     */
    private boolean mServicesPrivacyAgree = false;
    /**
     * Assigned only when the dialog is built; onClick uses it, and the views that trigger onClick
     * exist only inside that dialog.
     */
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome3);
        StatusBarUtil.StatusBarDarkLightColorLogic(this,0xFFF5C51E,Color.BLACK,true);
        mServicesPrivacyAgree = isAgree();
        getWindow().getDecorView().postDelayed(() -> {
            // If the user left during the wait, the screen neither navigates nor opens a dialog on
            // a finishing activity.
            if (!WelcomeJavaActivity.this.isFinishing()) {
                if (mServicesPrivacyAgree) {
                    toWeexMain();
                } else {
                    runOnUiThread(this::showServicesPrivacy);
                }
            }
        },  WELCOME_WAIT_TIME);
    }

    /**
     * Returns true only when the stored value parses as JSON whose "agree" field reads as true. An
     * empty value, malformed JSON or a missing field all give false; for example,
     * "{\"agree\":true}" gives true.
     */
    private boolean isAgree() {
        String value = KeyStore.getInstance(WelcomeJavaActivity.this).get(KEY_AGREE, "");
        if (TextUtils.isEmpty(value)) {
            return false;
        }else {
            try {
                JSONObject jsonObject = new JSONObject(value);
                return jsonObject.optBoolean(KEY_AGREE, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void showServicesPrivacy() {
        View view = LayoutInflater.from(WelcomeJavaActivity.this).inflate(R.layout.dialog_services_privacy, null);
        TextView leftLink = view.findViewById(R.id.leftLink);
        TextView rightLink = view.findViewById(R.id.rightLink);
        TextView leftBtn = view.findViewById(R.id.leftBtn);
        TextView rightBtn = view.findViewById(R.id.rightBtn);
        leftLink.setOnClickListener(WelcomeJavaActivity.this);
        rightLink.setOnClickListener(WelcomeJavaActivity.this);
        leftBtn.setOnClickListener(WelcomeJavaActivity.this);
        rightBtn.setOnClickListener(WelcomeJavaActivity.this);
        mDialog = new AlertDialog.Builder(WelcomeJavaActivity.this)
                .setView(view)
                .create();
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A non-cancelable dialog cannot be dismissed with back or an outside touch, so the user
        // must press one of the two buttons.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                mDialog.dismiss();
                exitApp();
                break;

            case R.id.rightBtn:
                mDialog.dismiss();
                // Stores exactly the JSON shape that isAgree parses, so the next launch skips the
                // dialog.
                KeyStore.getInstance(WelcomeJavaActivity.this).put(KEY_AGREE, "{\"agree\":true}");
                initialize();
                break;

            case R.id.leftLink:
                toWeb(getString(R.string.services_link), "https://app.school-portal.example/resource/protocol.html");
                break;

            case R.id.rightLink:
                toWeb(getString(R.string.privacy_link), "https://app.school-portal.example/resource/privacy-policy.html");
                break;

            default:
                break;
        }
    }

    /**
     * Finishes half a second later, unless the activity is already finishing by then.
     */
    private void exitApp() {
        getWindow().getDecorView().postDelayed(() -> {
            if (!WelcomeJavaActivity.this.isFinishing()) {
                finish();
            }
        }, 500);
    }
    /**
     * Posts two tasks on the same decor view: application initialization at 500 ms and forwarding
     * at 1000 ms, so initialization runs before navigation.
     */
    private void initialize() {
        getWindow().getDecorView().postDelayed(() -> {
          if(WeexApplication.Companion.getApplication()!= null){
              WeexApplication.Companion.getApplication().initialize();
          }
        }, 500);

        getWindow().getDecorView().postDelayed(() -> {
            if (!WelcomeJavaActivity.this.isFinishing()) {
                toWeexMain();
            }
        }, 1000);
    }

    /**
     * The extra keys match the ones WebActivity reads.
     */
    private void toWeb(String title, String url) {
        Intent intent = new Intent(WelcomeJavaActivity.this, WebActivity.class);
        intent.putExtra("web", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private  void toWeexMain(){
        Intent intent = new Intent(WelcomeJavaActivity.this, WeexActivity.class);
        // A missing extra on the incoming intent is passed on as null.
        intent.putExtra(NEXT_PAGE,getIntent().getStringExtra(NEXT_PAGE));
        intent.putExtra(NEXT_PAGE_DATA,getIntent().getStringExtra(NEXT_PAGE_DATA));
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the main screen does not
        // return here.
        finish();
    }
}
