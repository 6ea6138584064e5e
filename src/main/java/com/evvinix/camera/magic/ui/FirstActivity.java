/*
 * First-run consent screen: it shows a description in which two phrases link to the user agreement
 * and the privacy policy, which open in SettingProtocolActivity, plus two buttons. Declining
 * finishes the screen and exits the process. Agreeing stores firstUse=false in the app preferences
 * and starts SplashActivity, which then skips this screen and loads the splash ad. The package
 * name decides which pair of document URLs the links use; one variant appends a /tt suffix.
 */
package com.evvinix.camera.magic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaychang.st.ContextProvider;
import com.jaychang.st.Range;
import com.jaychang.st.SimpleText;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.utils.CommonUtils;

public class FirstActivity extends Activity {

    /**
     * The signature matches SimpleText's click callback, so the method can be passed as a method
     * reference; the three arguments are unused.
     */
    public static void openUserAgreement(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.instance, SettingProtocolActivity.class);
        intent.putExtra("title", "用户协议");
        // serverAddress is given a fallback base, and the document path is appended to whatever
        // base it returns.
        String url = CommonUtils.serverAddress("http://203.0.113.10:9000") + "/cys/camera/agreement/tt";
        intent.putExtra("url", url);
        // The start comes from the application context rather than an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.instance.startActivity(intent);
    }

    public static void openPrivacyPolicy(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.instance, SettingProtocolActivity.class);
        intent.putExtra("title", "隐私政策");
        String url = CommonUtils.serverAddress("http://203.0.113.10:9000") + "/cys/camera/privacy/tt";
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.instance.startActivity(intent);
    }

    /**
     * The two Web variants differ from the methods above only in dropping the /tt suffix from the
     * path.
     */
    public static void openUserAgreementWeb(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.instance, SettingProtocolActivity.class);
        intent.putExtra("title", "用户协议");
        String url = CommonUtils.serverAddress("http://203.0.113.10:9000") + "/cys/camera/agreement";
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.instance.startActivity(intent);
    }

    public static void openPrivacyPolicyWeb(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.instance, SettingProtocolActivity.class);
        intent.putExtra("title", "隐私政策");
        String url = CommonUtils.serverAddress("http://203.0.113.10:9000") + "/cys/camera/privacy";
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.instance.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);

        TextView desc = findViewById(R.id.desc);

        SimpleText simpleText;
        // Only this one package gets the tt description text and the /tt document links; every
        // other package gets the Web pair.
        if ("com.evvinix.camera.tiantian".equals(this.getPackageName())) {
            String first = this.getString(R.string.simple_first_activity_tt);
            simpleText = new SimpleText(ContextProvider.context, first);
            // Each first() call selects a phrase in the text; the textColor and onClick calls that
            // follow style it and link it to one of the static openers.
            simpleText.first("用户许可及使用协议");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, FirstActivity::openUserAgreement);
            simpleText.first("隐私政策");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, FirstActivity::openPrivacyPolicy);
        } else {
            String first = getString(R.string.simple_first_activity);
            simpleText = new SimpleText(ContextProvider.context, first);
            simpleText.first("用户许可及使用协议");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, FirstActivity::openUserAgreementWeb);
            simpleText.first("隐私政策");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, FirstActivity::openPrivacyPolicyWeb);
        }
        // Set only after both phrases are configured, so the TextView receives the finished text
        // with its colours and click targets.
        desc.setText(simpleText);

        findViewById(R.id.no).setOnClickListener(v -> {
            finish();
            // Exiting the process after finish means the splash screen started earlier does not
            // stay behind waiting.
            System.exit(0);
        });

        findViewById(R.id.yes).setOnClickListener((v) -> {
            onAgreeClick(v);
        });
    }

    public void onAgreeClick(View view) {
        // SplashActivity reads this same key: while it is true, splash messages are ignored and
        // the consent screen is shown on launch.
        MyApp.instance.sharedPreferences.edit().putBoolean("firstUse", false).apply();
        startActivity(new Intent(this, SplashActivity.class));
        // Finishing removes the consent screen, so Back from the splash does not return to it.
        finish();
    }
}
