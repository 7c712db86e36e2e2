package com.melvizo.tvapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.task.XmlFetcher;

/**
 * TextView that reschedules itself every 300 ms while it is attached to a window.
 */
public class SubtitleView extends TextView implements Runnable {

    public MediaPlayer player;

    /**
     * SubRip cues of the current source, each {start ms, end ms} with its text at the same index.
     */
    private volatile List<long[]> cueTimes = new ArrayList<>();
    private volatile List<String> cueTexts = new ArrayList<>();

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first tick comes 300 ms after attach.
        postDelayed(this, 300);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Without this, the loop would keep posting itself after the view is detached.
        removeCallbacks(this);
    }

    @Override
    public final void run() {
        // Each run posts the next one, so only removeCallbacks stops the loop.
        MediaPlayer player = this.player;
        List<long[]> times = cueTimes;
        List<String> texts = cueTexts;
        if (player != null && !times.isEmpty()) {
            try {
                long position = player.getCurrentPosition();
                String text = "";
                for (int i = 0; i < times.size(); i++) {
                    if (position >= times.get(i)[0] && position < times.get(i)[1]) {
                        text = texts.get(i);
                        break;
                    }
                }
                if (!text.contentEquals(getText())) {
                    setText(text);
                }
            } catch (IllegalStateException released) {
                // The player was released by a reload; the next one comes through setPlayer.
            }
        }

        // Schedule next run after 300ms
        postDelayed(this, 300);
    }

    /**
     * "off" clears the subtitles. Any other value is the address of a SubRip file
     * ("application/x-subrip"), fetched in the background and then shown in step with the player.
     */
    public void setSubtitleSource(final String url, String mimeType) {
        cueTimes = new ArrayList<>();
        cueTexts = new ArrayList<>();
        setText("");
        if (url.equals("off")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseSubRip(new XmlFetcher().fetch(url));
            }
        }).start();
    }

    /**
     * Blocks of "index / hh:mm:ss,mmm --> hh:mm:ss,mmm / text lines", separated by blank lines.
     */
    private void parseSubRip(String srt) {
        List<long[]> times = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        String[] lines = srt.replace("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].contains("-->")) {
                continue;
            }
            String[] ends = lines[i].split("-->");
            StringBuilder text = new StringBuilder();
            int j = i + 1;
            while (j < lines.length && !lines[j].trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(lines[j].trim());
                j++;
            }
            times.add(new long[]{toMillis(ends[0]), toMillis(ends[1])});
            texts.add(text.toString());
            i = j;
        }
        cueTimes = times;
        cueTexts = texts;
    }

    private static long toMillis(String time) {
        String[] parts = time.trim().split("[:,]");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
                + Long.parseLong(parts[3]);
    }
}
