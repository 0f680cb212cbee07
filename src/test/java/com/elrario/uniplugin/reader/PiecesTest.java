/*
 * Robolectric tests drive three plugin pieces through their own views. The first checks
 * AudioFragment's play, pause, stop and replay buttons and its seek bar against a shadowed
 * MediaPlayer. The second checks ImageFragment.loadDataByMy decoding a file into a
 * MatrixImageView. The third checks ApiModelOutline.getColor inside a preview opened through the
 * module. Each test builds its host with Previews and uses Previews.until to run the posted work
 * on the main looper.
 */
package com.elrario.uniplugin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.elrario.uniplugin.reader.ui.AudioFragment;
import com.elrario.uniplugin.reader.ui.ImageFragment;
import com.elrario.uniplugin.reader.view.image.MatrixImageView;
import com.getui.gtc.a.ApiModelOutline;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {
    @Test
    public void audioFragmentPlaysPausesStopsAndReplays() throws Exception {
        File song = Previews.file("song.mp3", new byte[8]);
        // ShadowMediaPlayer only prepares data sources registered in advance. MediaInfo(5000, 0)
        // gives a 5000 ms duration and no preparation delay, which is why the bar's max is 5000
        // below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A one-element array lets the listener lambda hand out the created player, since a local
        // captured by a lambda must stay effectively final.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            // With ASSERT, any MediaPlayer call made in a state the player does not allow fails
            // the test, instead of being reported through an error callback.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            player[0] = created;
        });
        FragmentActivity host = Previews.host();
        AudioFragment fragment = new AudioFragment(song.getPath());
        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SeekBar bar = fragment.getView().findViewById(R.id.seekBar);
        Button play = fragment.getView().findViewById(R.id.btn_play);
        assertEquals(5000, bar.getMax());

        play.performClick();
        assertEquals("暂停", play.getText().toString());
        play.performClick();
        assertEquals("播放", play.getText().toString());

        play.performClick();
        // The progress is moved off zero first so that the reset to 0 done by stop can be seen.
        bar.setProgress(1200);
        fragment.getView().findViewById(R.id.btn_stop).performClick();
        assertEquals(0, bar.getProgress());
        assertEquals("播放", play.getText().toString());

        fragment.getView().findViewById(R.id.btn_replay).performClick();
        // A check that is true at once makes until idle the main looper exactly once, which runs
        // whatever the replay click posted.
        Previews.until(() -> true);
        assertEquals("暂停", play.getText().toString());
        play.performClick();
        assertEquals("播放", play.getText().toString());

        play.performClick();
        // Idling 6 s runs past the 5000 ms length, so the end of playback is reached and the
        // player is expected to be playing again afterwards.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue("starts again after the end", player[0].isPlaying());

        // Once the fragment is gone, a call no longer reaches it.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // No assertion follows: this step passes as long as setting the call state throws nothing,
        // with the ASSERT behaviour still active on the player.
        shadowOf(host.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void loadDataByMyShowsTheDecodedImage() throws Exception {
        // Previews.image writes a 40 x 30 picture, so the decoded bitmap is expected to be 40
        // wide.
        File file = Previews.image("big.png", "png");
        FragmentActivity host = Previews.host();
        ImageFragment fragment = new ImageFragment(file.getPath());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The view lives outside the fragment and starts with a red ColorDrawable, so the wait
        // below can tell when loadDataByMy has replaced it.
        MatrixImageView view = new MatrixImageView(host);
        ColorDrawable before = new ColorDrawable(Color.RED);
        view.setImageDrawable(before);
        fragment.loadDataByMy(view);
        // The check gives null while the old drawable is still shown, so until keeps idling for up
        // to 20 s. The cast then expects the decoded image to be set as a BitmapDrawable.
        BitmapDrawable shown = (BitmapDrawable) Previews.until(() -> view.getDrawable() == before ? null : view.getDrawable());
        assertEquals(40, shown.getBitmap().getWidth());
    }

    @Test
    public void apiModelOutlineForwardsToThePlatform() throws Exception {
        // Opens the preview through the module with an empty options object and no close callback,
        // then uses the resumed activity as the context for the colour lookup.
        PreviewActivity activity = Previews.open(Previews.file("a.txt", new byte[1]).getPath(), "{}", null).get();
        assertEquals(Color.WHITE, ApiModelOutline.getColor(activity, R.color.white));
    }
}
