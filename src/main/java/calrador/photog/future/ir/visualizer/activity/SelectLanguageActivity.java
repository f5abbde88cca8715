/*
 * Lets the user pick one of five interface languages. Each text view click stores a language code
 * as the "lang" setting in the app database, then restarts the app through VisualUtils.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import entity.Setting;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.data.database.data.DbClass;

import app.videoencoder.VisualUtils;

public class SelectLanguageActivity extends AppCompatActivity {
    /**
     * Every select method writes a Setting with id 1 and key "lang"; only the code differs: fa,
     * en, ur, ar or ru. The insert is called before restartApp, inside the same click handler.
     */
    private void selectPersian(View view) {
        DbClass.Companion.getInstance(getApplicationContext()).settingDao().insert(new Setting(1, "lang", "fa"));
        VisualUtils.restartApp(this);
    }

    private void selectEnglish(View view) {
        DbClass.Companion.getInstance(getApplicationContext()).settingDao().insert(new Setting(1, "lang", "en"));
        VisualUtils.restartApp(this);
    }

    private void selectUrdu(View view) {
        DbClass.Companion.getInstance(getApplicationContext()).settingDao().insert(new Setting(1, "lang", "ur"));
        VisualUtils.restartApp(this);
    }

    private void selectArabic(View view) {
        DbClass.Companion.getInstance(getApplicationContext()).settingDao().insert(new Setting(1, "lang", "ar"));
        VisualUtils.restartApp(this);
    }

    private void selectRussian(View view) {
        DbClass.Companion.getInstance(getApplicationContext()).settingDao().insert(new Setting(1, "lang", "ru"));
        VisualUtils.restartApp(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_select_language);
        SelectLanguageActivity activity = this;
        // Each view id maps to one method. The Urdu view id ends in ud, while the stored code is
        // ur.
        findViewById(R.id.tv_change_language_fa).setOnClickListener(v -> activity.selectPersian(v));
        findViewById(R.id.tv_change_language_en).setOnClickListener(v2 -> activity.selectEnglish(v2));
        findViewById(R.id.tv_change_language_ud).setOnClickListener(v3 -> activity.selectUrdu(v3));
        findViewById(R.id.tv_change_language_ar).setOnClickListener(v4 -> activity.selectArabic(v4));
        findViewById(R.id.tv_change_language_ru).setOnClickListener(v5 -> activity.selectRussian(v5));
    }
}
