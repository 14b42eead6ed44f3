/*
 * Stand-in for libVLC's MediaPlayer. It decodes nothing: it keeps the state that calls set
 * (media, playing, time, volume, rate, tracks and added slaves, delays, scale, aspect ratio,
 * renderer, recording, video output) and reports it back, lists the video tracks that the host
 * gave its media, and tells its listener when playback starts, pauses or stops.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.net.Uri;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public final LibVLC libVlc;
    public final Vout vout = new Vout();
    public boolean videoTrackEnabled;
    public boolean released;
    public int snapshots;
    public String recordingPath;
    public RendererItem renderer;
    private Media media;
    private EventListener listener;
    private boolean playing;
    private long time;
    private int volume = 100;
    private float rate = 1f;
    private float scale;
    private String aspectRatio;
    private long audioDelay;
    private long spuDelay;
    private final Tracks audio = new Tracks();
    private final Tracks spu = new Tracks();
    private final Tracks video = new Tracks();

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public void setMedia(Media media) {
        this.media = media;
        time = 0;
        video.tracks.clear();
        video.current = -1;
    }

    public Media getMedia() {
        return media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    private void fireEvent(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }

    public void play() {
        if (media != null) {
            playing = true;
            // The Playing event fires synchronously inside play(), whereas libVLC reports it
            // later, once playback has actually started.
            fireEvent(Event.Playing);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            fireEvent(Event.Paused);
        }
    }

    public void stop() {
        playing = false;
        time = 0;
        fireEvent(Event.Stopped);
    }

    public void release() {
        playing = false;
        released = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        // Seekable whenever media is set, while libVLC decides from the media itself.
        return media != null;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public long getLength() {
        // The length is whatever duration the host gave the media, not one read from the stream.
        return media == null ? -1 : media.duration;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public int getVolume() {
        return volume;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public boolean setAudioDelay(long delay) {
        // Any delay is accepted and reported as set.
        audioDelay = delay;
        return true;
    }

    public long getAudioDelay() {
        return audioDelay;
    }

    public boolean setSpuDelay(long delay) {
        spuDelay = delay;
        return true;
    }

    public long getSpuDelay() {
        return spuDelay;
    }

    /** Type 0 adds a subtitle track, type 1 an audio track, named after the slave's file. */
    public boolean addSlave(int type, Uri uri, boolean select) {
        (type == 0 ? spu : audio).add(uri.getLastPathSegment(), select);
        return true;
    }

    public TrackDescription[] getAudioTracks() {
        return audio.list();
    }

    public int getAudioTracksCount() {
        return audio.tracks.size();
    }

    public int getAudioTrack() {
        return audio.current;
    }

    public boolean setAudioTrack(int id) {
        return audio.select(id);
    }

    public TrackDescription[] getSpuTracks() {
        return spu.list();
    }

    public int getSpuTracksCount() {
        return spu.tracks.size();
    }

    public int getSpuTrack() {
        return spu.current;
    }

    public boolean setSpuTrack(int id) {
        return spu.select(id);
    }

    /** The video tracks, with those that the host has given the media since the last look added. */
    private Tracks video() {
        for (int index = Math.max(0, video.tracks.size() - 1); media != null && index < media.videoTracks.size(); index++) {
            video.add(media.videoTracks.get(index), false);
        }
        return video;
    }

    public TrackDescription[] getVideoTracks() {
        return video().list();
    }

    public int getVideoTracksCount() {
        return video().tracks.size();
    }

    public int getVideoTrack() {
        return video().current;
    }

    public boolean setVideoTrack(int id) {
        return video().select(id);
    }

    public void setVideoTrackEnabled(boolean enabled) {
        videoTrackEnabled = enabled;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public int setRenderer(RendererItem item) {
        // Any renderer, null included, is accepted with 0, without the checks libVLC's native side
        // makes.
        renderer = item;
        return 0;
    }

    /** A directory starts recording, null stops it; there is nothing to record without media. */
    public boolean record(String directory) {
        if (media == null) {
            return false;
        }
        // Nothing is written; the directory is only kept for inspection.
        recordingPath = directory;
        return true;
    }

    public void takeSnapshot() {
        // Counted only; no image is produced, unlike libVLC.
        snapshots++;
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A track list: the first added track brings the "Disable" entry with id -1, as libVLC lists it. */
    private static class Tracks {
        final List<TrackDescription> tracks = new ArrayList<>();
        int current = -1;

        void add(String name, boolean select) {
            if (tracks.isEmpty()) {
                tracks.add(new TrackDescription(-1, "Disable"));
            }
            TrackDescription track = new TrackDescription(tracks.size() - 1, name);
            tracks.add(track);
            if (select) {
                current = track.id;
            }
        }

        boolean select(int id) {
            for (TrackDescription track : tracks) {
                if (track.id == id) {
                    current = id;
                    return true;
                }
            }
            return false;
        }

        TrackDescription[] list() {
            return tracks.isEmpty() ? null : tracks.toArray(new TrackDescription[0]);
        }
    }

    public static class Vout implements IVLCVout {
        public int width;
        public int height;
        public SurfaceTexture surface;

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void setVideoSurface(SurfaceTexture surfaceTexture) {
            surface = surfaceTexture;
        }
    }

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
