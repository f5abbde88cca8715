package calrador.photog.future.ir.visualizer.lrcGenerator.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.lyric.LyricSyncFragment;

import calrador.photog.future.ir.visualizer.R;

/**
 * Hosts the pages of the LRC tool in one container: LyricSyncFragment first, then the pages it
 * opens (LyricPlayerFragment, SaveLyricFragment) replace it there.
 */
public class LyricGeneratorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyric_generator);
        // After a re-creation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, LyricSyncFragment.class, null).commit();
        }
    }
}
