/*
 * Lists the audio of the current book and downloads a chapter's main track when its "I-n" link is
 * tapped. download resolves the track's source, joins its base URL and file name, enqueues a
 * DownloadManager request into the app's external "audio" folder and records the URL with the
 * application. It then starts a TrackDownloadTask with the download id, the URL and the folder
 * path; the task supplies the dialog texts and shows a toast on success.
 */
package org.renvaren.app.android.scripture.fragments;

import android.app.DownloadManager;
import android.net.Uri;

import java.io.File;

import org.renvaren.app.lib.common.styles.AudioSource;
import org.renvaren.app.lib.common.styles.AudioSources;
import org.renvaren.app.lib.common.styles.AudioTrack;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.DownloadsPage;
import org.renvaren.app.lib.publication.AudioChapter;
import org.renvaren.app.lib.publication.Book;

// The downloads screen (DownloadsPage): the audio of the current book; a link "I-n" downloads the audio of chapter n
public class DownloadsFragment extends ScripturePageFragment {
    private Book getBook() {
        return getPublication().getCurrentBook();
    }

    @Override
    protected void refreshContent() {
        Book book = getBook();
        // With no current book, nothing is loaded.
        if (book != null)
            getContent().loadHtml(new DownloadsPage(getPublication()).generateDownloads(book));
    }

    @Override
    protected void onLinkClicked(String url) {
        String link = StringUtil.getLinkTarget(url);
        Book book = getBook();
        // Links without "I-" give no chapter; chapters without audio are ignored at the next step.
        AudioChapter chapter = (book != null && link.startsWith("I-"))
                ? book.getSectionByNumber(StringUtil.parseIntOrZero(link.substring(2))) : null;
        if (chapter != null && chapter.hasAudio())
            download(chapter.getMainTrack());
    }

    // The project's audio source with that id, else its default source
    private AudioSource findSource(String id) {
        AudioSources sources = getProject().getConfig().getAudioSources();
        // A track whose source is null matches no id, because String.equals(null) is false, so it
        // gets the default source.
        for (AudioSource source : sources) {
            if (source.getId().equals(id))
                return source;
        }
        // The default source may be null, and download then does nothing.
        return sources.getDefaultSource();
    }

    // The DownloadManager fetches the track's file (its source's base URL + file name) into the audio folder,
    // where the task looks for it
    private void download(AudioTrack track) {
        AudioSource source = findSource(track.getSource());
        if (source == null)
            return;
        String url = toUrl(source, track.getFilename());
        // The same folder is the request's destination and is passed to the task as its path, so
        // both point at the same file.
        File folder = activity.getExternalFilesDir("audio");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(track.getFilename());
        // The track's file name is both the notification title and the name of the file in the
        // folder.
        request.setDestinationUri(Uri.fromFile(new File(folder, track.getFilename())));
        // The id returned by enqueue identifies this download and is handed to the task through
        // getDownloadId.
        long downloadId = getDownloadManager().enqueue(request);
        getApplication().addDownload(url);
        new TrackDownloadTask(source, downloadId, track.getFilename()).execute(url, folder.getPath());
    }

    /**
     * Holds one download's id and file name for AudioDownloadTask, which asks for them through the
     * overrides below.
     */
    private class TrackDownloadTask extends AudioDownloadTask {
        private long downloadId;
        private String filename;

        TrackDownloadTask(AudioSource source, long downloadId, String filename) {
            super(source);
            this.downloadId = downloadId;
            this.filename = filename;
        }

        @Override
        protected long getDownloadId() {
            return downloadId;
        }

        @Override
        protected String getTitle() {
            // The title is a localized text, while the message is the file name, so the user can
            // tell which track is loading.
            return localize("Audio_Download_Title");
        }

        @Override
        protected String getMessage() {
            return filename;
        }

        @Override
        protected void onDownloadSuccess() {
            showToast(localize("Audio_Download_Done"));
        }
    }
}
