/*
 * Drives the audio player through the reader's activity, its toolbar menu and its audio panel, and
 * checks the player's state, the chapter it moves to and the stored playback speed. Every test
 * opens the app from a reader link. Media files are faked so each track lasts 1000 ms, and idling
 * the main looper past that plays a track to its end. The last test checks how StorageUtils lists
 * .mp3 files as the external storage state changes.
 */
package app.book.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.Button;

import java.io.File;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import app.storage.StorageUtils;
import reader.core.app.android.bible.audio.*;
import reader.core.app.lib.bible.books.*;
import reader.core.app.lib.common.config.settings.Setting;

@RunWith(RobolectricTestRunner.class)
public class AudioStorageJobTest {
    /**
     * Link that opens collection C01 at John chapter 1 and, with "?audio" appended, opens the
     * audio panel as well.
     */
    private static final String LINK = "https://example.org/reader/C01.JHN.1";
    /**
     * Shared application object whose audio manager, library and preferences the assertions read.
     */
    private final ReaderApp app = (ReaderApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Any source gets a 1000 ms duration and a zero preparation delay, so two seconds of
        // idling is enough to reach a track's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Starts the main activity with the launch intent carrying the link as its data, and returns
     * the activity.
     */
    private static MainActivity open(String link) throws Exception {
        return AppHarness.start(AppHarness.launchIntent().setData(Uri.parse(link))).get();
    }

    /**
     * The audio panel is the most recent popup window the application has shown, so this must be
     * called after the panel opens.
     */
    private View panel() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Depth-first search of the view tree that clicks every Button whose text matches exactly; if
     * several buttons share the text, each is clicked, and no match does nothing.
     */
    private static void click(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void audioPlaysTheChapter() throws Exception {
        MainActivity activity = open(LINK);
        Menu menu = ((Toolbar) activity.findViewById(ResourceIds.toolbar)).getMenu();
        MenuItem show = menu.findItem(ResourceIds.menu_show_audio);
        // Before the panel is shown, the toolbar offers the show item.
        assertTrue(show.isVisible());
        activity.onOptionsItemSelected(show);
        View panel = panel();
        click(panel, "Play");
        click(panel, "Pause");
        // Play followed by Pause leaves the player paused rather than stopped.
        assertEquals(AudioState.PAUSED, app.getAudioManager().getState());
        click(panel, "Play");
        // Two seconds is past the 1000 ms track length, so the track completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // at its end the viewer went on to chapter 2 (no audio)
        assertEquals(AudioState.STOPPED, app.getAudioManager().getState());
        assertEquals(2, app.getBibleLibrary().getCurrentChapter().getNumber());
        click(panel, "Back");
        // Hiding the panel turns audio fully off, not just stopped, and takes the panel off
        // screen.
        activity.onOptionsItemSelected(menu.findItem(ResourceIds.menu_hide_audio));
        assertEquals(AudioState.OFF, app.getAudioManager().getState());
        assertFalse(panel.isShown());
    }

    @Test
    public void audioAtStartWithToolbarAndSpeed() throws Exception {
        // The first open loads the library so its features and settings can be changed; the second
        // open below starts with those changes.
        open(LINK);
        app.getBibleLibrary().getLayoutManager().getFeatures().setBoolean("audio-toolbar", true);
        app.getBibleLibrary().getSettingsList().getSettings().add(new Setting("audio-repeat", "Repeat", "checkbox", ""));
        MainActivity activity = open(LINK + "?audio");
        assertTrue(panel().isShown());
        // Once the audio toolbar feature is on, the buttons are searched for in the whole activity
        // window instead of only the popup.
        View window = activity.getWindow().getDecorView();
        click(window, "Play");
        assertTrue(app.getAudioManager().isPlaying());
        click(window, "Settings");
        // Choosing the second item of the audio popup pauses playback and opens a dialog.
        activity.audioPopup.performItemClick(1);
        assertEquals(AudioState.PAUSED, app.getAudioManager().getState());
        // Picking item 2 of that dialog stores the speed as the string "1.5" in preferences and as
        // a float in the layout features.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("1.5", app.getPreferences().getString("audio-speed", null));
        assertEquals(1.5f, app.getBibleLibrary().getLayoutManager().getFeatures().getFloat("audio-speed"), 0f);
    }

    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Static, so the test can read it after the player is created; nothing here resets it
         * between tests.
         */
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    @Test
    @Config(shadows = SpeedShadow.class)
    public void playUsesTheStoredSpeed() throws Exception {
        // Committed synchronously before the activity opens, so playback starts with 0.75.
        app.getPreferences().edit().putString("audio-speed", "0.75").commit();
        open(LINK + "?audio");
        click(panel(), "Play");
        assertEquals(0.75f, SpeedShadow.speed, 0f);
    }

    @Test
    public void toolbarAndMenuFollowThePlayer() throws Exception {
        open(LINK);
        app.getBibleLibrary().getLayoutManager().getFeatures().setBoolean("audio-toolbar", true);
        // Opened again so the audio toolbar feature set above takes effect.
        MainActivity activity = open(LINK);
        View window = activity.getWindow().getDecorView();
        Menu menu = ((Toolbar) activity.findViewById(ResourceIds.toolbar)).getMenu();
        click(window, "Play");
        AppHarness.idle();
        // While playing, the toolbar shows Pause and the menu offers the hide item.
        assertTrue(AppHarness.texts(window).contains("Pause"));
        assertTrue(menu.findItem(ResourceIds.menu_hide_audio).isVisible());
        click(window, "Settings");
        // Opening Settings pauses playback, so the button reads Play again.
        assertTrue(AppHarness.texts(window).contains("Play"));
        click(window, "Play");
        activity.onOptionsItemSelected(menu.findItem(ResourceIds.menu_hide_audio));
        AppHarness.idle();
        // Hiding the panel during playback resets the button to Play and brings back the show
        // item.
        assertTrue(AppHarness.texts(window).contains("Play"));
        assertTrue(menu.findItem(ResourceIds.menu_show_audio).isVisible());
        click(window, "Play");
        // Playing through the 1000 ms track to its end also returns the button to Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppHarness.texts(window).contains("Play"));
        window = open("https://example.org/reader/C01.JON.1").getWindow().getDecorView();
        click(window, "Play");
        // For Jonah 1 the button still reads Play after a click, so playback does not start there.
        assertTrue(AppHarness.texts(window).contains("Play"));
    }

    @Test
    public void audioStateRules() {
        // A standalone manager, not the application's, so its state starts fresh.
        AudioManager audio = new AudioManager();
        Book book = new Book("JHN", "John", "John", "Jn", "f", BookType.NORMAL, BookFormat.SFM);
        audio.show();
        // Pausing before anything plays is allowed and does not throw.
        audio.pause();
        audio.play(app, book, new Chapter(2));
        // A book without an audio file makes play end in STOPPED instead of playing.
        assertEquals(AudioState.STOPPED, audio.getState());
        book.setAudioFile("audio/C01-JHN-1.wav");
        // With an audio file set, the same call starts playback.
        audio.play(app, book, new Chapter(2));
        assertTrue(audio.isPlaying());
    }

    @Test
    public void storageFindsMp3FilesPrimaryFirst() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "music").mkdirs();
        // Names with both letter cases test that the .mp3 extension is matched case-insensitively;
        // notes.txt must be left out.
        for (String name : new String[] {"b.mp3", "music/a.MP3", "notes.txt"}) {
            new File(root, name).createNewFile();
        }
        List<String> expected = Arrays.asList(root + "/b.mp3", root + "/music/a.MP3");
        // Read-only storage still counts as readable, so files in the primary storage root are
        // listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        List<String> files = StorageUtils.findMp3Files();
        // The primary storage files come first, the root file before the one in the subfolder.
        assertEquals(expected, files.subList(0, 2));
        // Whatever is left after the two primary files must come from other places.
        files.removeAll(expected);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With primary storage removed, only those other entries remain, and in the same order.
        assertEquals(files, StorageUtils.findMp3Files());
    }
}
