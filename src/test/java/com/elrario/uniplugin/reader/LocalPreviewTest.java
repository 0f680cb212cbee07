/*
 * Opens local files in PreviewActivity under Robolectric and checks what each kind gets. Documents
 * go to WpsFragment under the file name or the given name, pictures to an ImageFragment loaded by
 * Glide, and audio and video to a VideoFragment with its own title bar, while a missing file
 * closes the preview. It also checks the watermark, screenshot-blocking, delete-file and back
 * options. Every test builds its files and activities through the Previews helpers.
 */
package com.elrario.uniplugin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.elrario.uniplugin.reader.ui.ImageFragment;
import com.elrario.uniplugin.reader.ui.VideoFragment;
import com.elrario.uniplugin.reader.ui.WpsFragment;
import com.elrario.uniplugin.reader.view.videoview.HLMediaController;
import com.elrario.uniplugin.reader.view.videoview.HLVideoView;
import com.elrario.uniplugin.reader.watermark.WatermarkDrawable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalPreviewTest {
    private static String title(PreviewActivity activity) {
        // The activity's own title; a video hides it and shows one inside the fragment.
        return ((TextView) activity.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void aDocumentIsShownByTheReaderEngineUnderItsName() throws Exception {
        // Twelve zero bytes, so the engine view's size line reads 12 B.
        String path = Previews.file("report.docx", new byte[12]).getPath();
        PreviewActivity activity = Previews.open(path, "{}", null).get();
        assertTrue(Previews.shown(activity) instanceof WpsFragment);
        assertEquals("report.docx", title(activity));
        // The engine draws into a view tagged ReaderEngineImpl inside the container, whose text is
        // the file name and size.
        TextView engineView = activity.findViewById(R.id.fl_container).findViewWithTag("ReaderEngineImpl");
        assertEquals("report.docx\n12 B", engineView.getText().toString());

        // showName overrides the file name in the title.
        assertEquals("Quarterly", title(Previews.open(path, "{\"showName\":\"Quarterly\"}", null).get()));
    }

    @Test
    public void imagesAndGifsAreShownByGlide() throws Exception {
        // Real PNG and GIF files are needed because Glide decodes them; the GIF must end up as a
        // GifDrawable and the PNG must not.
        for (File file : new File[]{Previews.image("photo.png", "png"), Previews.image("anim.gif", "gif")}) {
            PreviewActivity activity = Previews.open(file.getPath(), "{}", null).get();
            ImageView view = (ImageView) ((ImageFragment) Previews.shown(activity)).getView();
            // Glide loads off the calling thread, so the drawable is awaited, and the file name
            // labels any failure.
            assertNotNull(file.getName(), Previews.until(view::getDrawable));
            assertEquals(file.getName().endsWith(".gif"), view.getDrawable() instanceof GifDrawable);
        }
    }

    @Test
    public void theTypeIsChosenByExtensionWhateverItsCase() throws Exception {
        // Upper-case extensions still choose the type, as the lookup lowercases them.
        PreviewActivity image = Previews.open(Previews.image("PHOTO.JPG", "jpg").getPath(), "{}", null).get();
        assertTrue(Previews.shown(image) instanceof ImageFragment);
        // Eight zero bytes are enough, since only the extension decides the fragment.
        PreviewActivity audio = Previews.open(Previews.file("Song.MP3", new byte[8]).getPath(), "{}", null).get();
        // Audio has no fragment of its own and plays in the video fragment.
        assertTrue(Previews.shown(audio) instanceof VideoFragment);
    }

    @Test
    public void aVideoFillsThePreviewAndItsTitleBarFollowsPlayback() throws Exception {
        String path = Previews.file("clip.mp4", new byte[8]).getPath();
        PreviewActivity activity = Previews.open(path, "{}", null).get();
        VideoFragment fragment = (VideoFragment) Previews.shown(activity);
        // A video hides the activity's title bar and divider, leaving the fragment's bar as the
        // only one.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_line).getVisibility());

        View root = fragment.getView();
        View titleBar = root.findViewById(R.id.title_bar);
        HLVideoView videoView = root.findViewById(R.id.videoView);
        // A local file is handed over as a path, not a URI.
        assertEquals(path, shadowOf(videoView).getVideoPath());
        assertEquals("clip.mp4", ((TextView) root.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, titleBar.getVisibility());
        HLMediaController controller = root.findViewById(R.id.media_controller);
        // what VideoView does once its player is open (Robolectric's VideoView opens none)
        controller.setMediaPlayer(videoView);
        // setAnchorView builds the title view, filled from the title the fragment set earlier.
        controller.setAnchorView(videoView);
        controller.show();
        // Runs posted work once, including the first refresh.
        Previews.until(() -> true);
        assertTrue(controller.isShowing());
        // The first child of the controls container is the title that setAnchorView inserted.
        assertEquals("clip.mp4", ((TextView) ((ViewGroup) controller.getChildAt(0)).getChildAt(0)).getText().toString());
        // Pausing shows the fragment's title bar and starting hides it again, through the video
        // view's callback.
        videoView.pause();
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        videoView.start();
        assertEquals(View.GONE, titleBar.getVisibility());
        // Completion also brings the title bar back, so it is visible when playback ends.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, titleBar.getVisibility());

        // The fragment's back button closes the whole activity.
        root.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingLocalVideoOrPathCloses() throws Exception {
        // A null path finishes during set-up itself, with no wait needed.
        assertTrue(Previews.open(null, "{}", null).get().isFinishing());
        PreviewActivity activity = Previews.open("/no/such/clip.mp4", "{}", null).get();
        // A missing local video is noticed later, so finishing is awaited, followed by a toast
        // saying the file does not exist.
        assertTrue(Previews.until(activity::isFinishing));
        assertEquals("视频文件不存在!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWatermarkIsDrawnOverThePreviewOnlyWithText() throws Exception {
        String path = Previews.file("a.txt", new byte[1]).getPath();
        // With text, the container's foreground becomes the watermark drawable.
        FrameLayout marked = Previews.open(path, "{\"watermark\":{\"showText\":\"secret\"}}", null).get().findViewById(R.id.fl_container);
        assertTrue(marked.getForeground() instanceof WatermarkDrawable);
        FrameLayout empty = Previews.open(path, "{\"watermark\":{\"showText\":\"\"}}", null).get().findViewById(R.id.fl_container);
        // Empty text leaves no foreground at all.
        assertNull(empty.getForeground());
    }

    @Test
    public void disableScreenMakesTheWindowSecure() throws Exception {
        String path = Previews.file("a.txt", new byte[1]).getPath();
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        // FLAG_SECURE is masked out of the window flags: set with disableScreen and clear without
        // it.
        assertEquals(secure, Previews.open(path, "{\"disableScreen\":true}", null).get().getWindow().getAttributes().flags & secure);
        assertEquals(0, Previews.open(path, "{}", null).get().getWindow().getAttributes().flags & secure);
    }

    @Test
    public void deleteFileDeletesTheShownFileOnClose() throws Exception {
        File kept = Previews.file("kept.txt", new byte[1]);
        // Without deleteFile the file survives the whole lifecycle; with it, the file is gone
        // after destroy.
        Previews.open(kept.getPath(), "{}", null).pause().stop().destroy();
        assertTrue(kept.exists());
        File deleted = Previews.file("deleted.txt", new byte[1]);
        Previews.open(deleted.getPath(), "{\"deleteFile\":true}", null).pause().stop().destroy();
        assertFalse(deleted.exists());
    }

    @Test
    public void theBackControlClosesThePreview() throws Exception {
        Previews.Recorder closeCallback = new Previews.Recorder();
        ActivityController<PreviewActivity> controller = Previews.open(Previews.file("a.txt", new byte[1]).getPath(), "{}", closeCallback);
        // group_back is the activity's own back control, and destroy afterwards still sends the
        // close callback once.
        controller.get().findViewById(R.id.group_back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, closeCallback.data.size());
    }
}
