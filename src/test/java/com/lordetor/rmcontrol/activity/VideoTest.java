/*
 * Drives the demonstration video screen under Robolectric and checks two things: the frames it
 * writes to the simulated controller, and the VideoViewModel's player state. The first test opens
 * the screen from the remote's video button, plays it through the main looper with playTo, and
 * compares the frames written at chosen seconds. The second test drives a bare VideoViewModel with
 * no screen. setUp registers the clip with the shadow media player before any screen is built, so
 * the player has media info for that source.
 */
package com.lordetor.rmcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;

import com.lordetor.myapplication.PlayerStatus;
import com.lordetor.myapplication.VideoMediaPlayer;
import com.lordetor.myapplication.VideoViewModel;
import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** The demonstration video: playback, the commands at its seconds, play / pause and Back. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Controller controller;

    @Before
    public void setUp() {
        controller = new Controller();
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.devops);
        // Registers a 256 000 ms clip with no preparation delay for the raw devops resource;
        // without this entry the shadow player has no media info for the source the URI names.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video), new ShadowMediaPlayer.MediaInfo(256_000, 0));
    }

    /**
     * Plays until the screen's 1-second poll has seen the given second of the video, then lets the
     * background senders write; returns what they wrote.
     */
    private List<String> playTo(VideoActivity video, int second) {
        SeekBar bar = video.findViewById(R.id.seekBar);
        // Frames already written are skipped by index, so frames from earlier calls never appear
        // in the result.
        int before = controller.writes.size();
        // Advances one simulated second at a time until the seek bar's progress, in ms, reaches
        // the second. For second 32 the loop stops once progress is 32 000 or more; the second + 2
        // cap ends it if progress never gets there.
        for (int i = 0; i <= second + 1 && bar.getProgress() / 1000 < second; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Gives the background senders time to write after the poll has seen the second.
        Controller.sleep(300);
        List<String> hex = controller.hex();
        return hex.subList(before, hex.size());
    }

    private static int icon(VideoActivity video) {
        // Reads back which drawable resource the play button's image was created from, so the
        // tests can tell the play and pause icons apart.
        return shadowOf(((ImageView) video.findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void demoPlaysAndSendsTheCommandsOfItsSeconds() {
        RemoteActivity remote = controller.openRemote("YGRM1234");
        remote.findViewById(R.id.btnVideo).performClick();
        Intent intent = shadowOf(remote).getNextStartedActivity();
        // The screen is built from the very intent the remote started, so that intent's extras
        // reach it.
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = screen.get();
        VideoViewModel model = new ViewModelProvider(video).get(VideoViewModel.class);
        // Playback starts by itself once the screen is set up, and the loading spinner is hidden.
        assertEquals(PlayerStatus.Playing, model.getPlayerStatus().getValue());
        assertTrue(model.getMediaPlayer().isPlaying());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.progressBar).getVisibility());

        assertTrue(playTo(video, 1).contains(Controller.frame(0, "31")));
        // Between second 1 and second 32 exactly one frame goes out.
        assertEquals(List.of(Controller.frame(0, "2e")), playTo(video, 32));

        // Each tap toggles between pause and play, and the icon shows the action the next tap will
        // take.
        video.findViewById(R.id.ivPlay).performClick();
        assertEquals(PlayerStatus.Paused, model.getPlayerStatus().getValue());
        assertFalse(model.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.svg_play, icon(video));
        video.findViewById(R.id.ivPlay).performClick();
        assertEquals(PlayerStatus.Playing, model.getPlayerStatus().getValue());
        assertTrue(model.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.svg_pause, icon(video));

        int before = controller.writes.size();
        // Back sends one frame on key down, and the screen finishes on key up.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("6e01006edd"), controller.hex().subList(before, controller.writes.size()));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());
        // Pausing the screen also pauses the model's player.
        screen.pause();
        assertFalse(model.getMediaPlayer().isPlaying());
        screen.stop().destroy();
        // A plain intent with no extras still sends the 2e command at second 32.
        Intent plain = new Intent(context, VideoActivity.class);
        assertTrue(playTo(Robolectric.buildActivity(VideoActivity.class, plain).setup().get(), 32).contains(Controller.frame(0, "2e")));

        // The reused intent now carries SURFACE_NO z2rm, which swaps the command at second 32 from
        // 2e to 46.
        intent.putExtra("SURFACE_NO", "z2rm");
        List<String> z2rm = playTo(Robolectric.buildActivity(VideoActivity.class, intent).setup().get(), 32);
        assertTrue(z2rm.contains(Controller.frame(0, "46")));
        assertFalse(z2rm.contains(Controller.frame(0, "2e")));
    }

    @Test
    public void statusFollowsThePlayer() {
        // With no screen, status and visibility are read straight from the model's LiveData.
        VideoViewModel model = new VideoViewModel();
        VideoMediaPlayer player = model.getMediaPlayer();
        // Toggling before a video is loaded, and again while it prepares, leaves the status
        // NotReady.
        model.togglePlayerStatus();
        assertEquals(PlayerStatus.NotReady, model.getPlayerStatus().getValue());
        model.loadVideo(context);
        assertEquals(PlayerStatus.NotReady, model.getPlayerStatus().getValue());
        model.togglePlayerStatus();
        assertEquals(PlayerStatus.NotReady, model.getPlayerStatus().getValue());
        // Once preparation completes, the video plays on a loop and the spinner is hidden.
        Controller.settle();
        assertEquals(PlayerStatus.Playing, model.getPlayerStatus().getValue());
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(View.INVISIBLE, (int) model.getProgressBarVisibility().getValue());

        model.togglePlayerStatus();
        assertEquals(PlayerStatus.Paused, model.getPlayerStatus().getValue());
        assertFalse(player.isPlaying());
        // A seek shows the spinner until it completes, and the paused player then plays again.
        model.playerSeekToProgress(250_000);
        assertEquals(View.VISIBLE, (int) model.getProgressBarVisibility().getValue());
        Controller.settle();
        assertEquals(View.INVISIBLE, (int) model.getProgressBarVisibility().getValue());
        assertEquals(PlayerStatus.Playing, model.getPlayerStatus().getValue());
        assertTrue(player.isPlaying());

        // The controls frame hides itself after a wait; both Controller.sleep and 3 s of main
        // looper time pass before the check.
        model.toggleControllerVisibility();
        assertEquals(View.VISIBLE, (int) model.getControllerFrameVisibility().getValue());
        Controller.sleep(3100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.INVISIBLE, (int) model.getControllerFrameVisibility().getValue());

        // With looping off, the 250 000 ms seek leaves at most 6 s of the 256 000 ms clip. Seven
        // seconds of looper time therefore reaches the end, the status becomes Complted, and
        // toggling from there plays again.
        player.setLooping(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(PlayerStatus.Complted, model.getPlayerStatus().getValue());
        assertFalse(player.isPlaying());
        model.togglePlayerStatus();
        assertEquals(PlayerStatus.Playing, model.getPlayerStatus().getValue());
        assertTrue(player.isPlaying());
    }
}
