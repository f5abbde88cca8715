/*
 * Intro slider whose slides and completion flag depend on the "wizard_type" extra. The launching
 * intent must carry extras with that key.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;

import calrador.photog.future.ir.visualizer.R;

public class wizard extends AppIntro {
    /**
     * Read once in onCreate, then checked again in onDonePressed to choose which flag to clear.
     */
    String wizardType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.wizardType = getIntent().getExtras().getString("wizard_type");
        // Slides are added only for music_browser_intro; first_intro and any other value add none
        // here.
        if (!this.wizardType.equals("first_intro") && this.wizardType.equals("music_browser_intro")) {
            addSlide(AppIntroFragment.newInstance(getString(R.string.visualizer_ver2), getString(R.string.visualizer_ver2_txt), R.drawable.ic__visual_screen_shot, Color.parseColor("#212121")));
            addSlide(AppIntroFragment.newInstance(getString(R.string.video), getString(R.string.video_txt), R.drawable.ic_player, Color.parseColor("#212121")));
        }
        setIndicatorColor(-65536, Color.parseColor("#ffffff"));
        setWizardMode(true);
        // Skip is turned off, so onDonePressed is the path that records completion.
        setSkipButtonEnabled(false);
    }

    @Override
    protected void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        if (this.wizardType.equals("first_intro")) {
            // commit writes the flag synchronously before finish. Any type other than the two
            // known ones stores nothing.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isFirst", false).commit();
        } else if (this.wizardType.equals("music_browser_intro")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isFirst_browser_intro", false).commit();
        }
        finish();
    }

    @Override
    protected void onSkipPressed(Fragment fragment) {
        super.onSkipPressed(fragment);
    }
}
