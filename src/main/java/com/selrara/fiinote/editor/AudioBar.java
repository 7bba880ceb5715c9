/*
 * Shows a playback bar for a recorded audio file and ties playback to note pages. openAudio
 * inflates the bar once, loads page timestamps stored beside or inside the file, prepares a
 * MediaPlayer and starts it. A clock handler then calls updateProgress to move the seek bar and a
 * page-time label. pageDates and pageOffsets are parallel lists, and previousPage, nextPage and
 * seekToTime map between audio seconds and page times through them. hide releases the player and
 * hides the bar, with or without a shrink animation.
 */
package com.selrara.fiinote.editor;


import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AudioBar
{
    /**
     * Set by openAudio just before prepareMedia, which reads it as the player data source.
     */
    private String audioPath;
    MediaPlayer player;
    View barView;
    SeekBar progressBar;
    ImageButton rewindButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    ImageButton ffwdButton;
    TextView timeText;
    ImageView closeButton;
    /**
     * Start time of each page in milliseconds, formatted as a Date by formatTime; index-aligned
     * with pageOffsets.
     */
    List pageDates = new ArrayList();
    /**
     * Audio position in seconds where each page starts, built as running sums from 0; after
     * loading it is either empty or the same length as pageDates.
     */
    public List pageOffsets = new ArrayList();
    /**
     * Track length in whole seconds and also the seek bar maximum, so bar progress is measured in
     * seconds.
     */
    public int duration;
    private int seekSeconds = 0;
    /**
     * Zero-based page shown in the label; the label prints it plus one.
     */
    public int pageIndex = 0;
    /**
     * Page whose start exactly matched the last tick's second, or -1 when the tick fell between
     * page starts.
     */
    int currentIndex;
    int playState = 0; // 1=paused, 2=playing
    boolean isPlaying = false;
    public int progress = 0;
    /**
     * The label shows baseTime plus offsetMs; baseTime jumps to a page's start time and offsetMs
     * counts the milliseconds since then.
     */
    long baseTime;
    long offsetMs = 0;
    /**
     * togglePlayback sends this handler message 1 when playback starts.
     */
    Handler progressHandler = new ClockTickHandler(this);
    boolean unusedFlag;
    /**
     * True while the shrink animation of hide(true) runs, so isShowing already reports the bar as
     * gone.
     */
    boolean hiding;
    /**
     * When true, autoHide does nothing; openAudio clears it.
     */
    public boolean autoHideDisabled;
    final FiiNote owner;

    public AudioBar(FiiNote note)
    {
        this.owner = note;
    }

    /**
     * Formats an absolute time in milliseconds with the app's shared date-time format.
     */
    private static String formatTime(long ms)
    {
        return AppSettings.dateTimeFormat.format(new Date(ms));
    }

    // Called on each clock tick: syncs the seek bar and the page time label with the player position.
    static int updateProgress(AudioBar bar)
    {
        int position = 0;
        // Returns 0 before the bar has been inflated, since the player and views do not exist yet.
        if(bar.barView == null)
        {
            return position;
        }
        position = bar.player.getCurrentPosition();
        // Whole seconds, matching the seek bar scale and the offsets list; e.g. 30999 ms gives 30.
        int seconds = position / 1000;
        bar.progressBar.setProgress(seconds);
        bar.progress = bar.progressBar.getProgress();
        int index = -1;
        // Only an exact second match counts as reaching a page start: with offsets [0, 30], a
        // position of 30 s selects page 1, while 31 s selects none.
        for(int i = 0; i < bar.pageOffsets.size(); i++)
        {
            if((int)((Long)bar.pageOffsets.get(i)).longValue() == seconds)
            {
                index = i;
                break;
            }
        }
        bar.currentIndex = index;
        if(bar.currentIndex != -1)
        {
            bar.pageIndex = bar.currentIndex;
            if(bar.pageIndex != 0)
            {
                // Once past the first page the rewind button becomes usable.
                bar.rewindButton.setEnabled(bar.pageDates.size() > 0);
            }
            // On the last page there is nothing to skip forward to.
            if(bar.pageIndex == bar.pageDates.size() - 1)
            {
                bar.ffwdButton.setEnabled(false);
            }
            if(bar.pageDates.size() > 0 && bar.currentIndex <= bar.pageDates.size() - 1)
            {
                long pageTime = ((Long)bar.pageDates.get(bar.currentIndex)).longValue();
                // When the page's start time formats to the same text as the current base, the
                // label keeps counting on; otherwise it jumps to the page start.
                if(formatTime(bar.baseTime).equalsIgnoreCase(formatTime(pageTime)))
                {
                    bar.timeText.setText((new StringBuilder(String.valueOf(formatTime(bar.baseTime + bar.offsetMs)))).append(" (").append(bar.pageIndex + 1).append("/").append(bar.pageDates.size()).append(")").toString());
                    // The label advances one second per call, independent of the player's actual
                    // position.
                    bar.offsetMs += 1000;
                } else
                {
                    bar.baseTime = pageTime;
                    bar.offsetMs = 0;
                    bar.timeText.setText((new StringBuilder(String.valueOf(formatTime(bar.baseTime)))).append(" (").append(bar.pageIndex + 1).append("/").append(bar.pageDates.size()).append(")").toString());
                }
            }
        } else
        {
            // Between page starts the label just counts on from the last base.
            bar.timeText.setText((new StringBuilder(String.valueOf(formatTime(bar.baseTime + bar.offsetMs)))).append(" (").append(bar.pageIndex + 1).append("/").append(bar.pageDates.size()).append(")").toString());
            bar.offsetMs += 1000;
        }
        return position;
    }

    /**
     * Clears both page lists and refills them from the file's timestamp data. Returns true
     * whenever the file exists, even with no timestamps found, and false before inflation or for a
     * missing path.
     */
    private boolean loadTimestamps(String path)
    {
        if(barView == null)
        {
            return false;
        }
        pageDates.clear();
        pageOffsets.clear();
        if(path != null && AppUtils.toFile(path).exists())
        {
            String firData = "";
            // Only .mp3 paths are searched: first a sibling file with the extension swapped to
            // .fir, then the file's ID3v2 comment.
            if(path.toLowerCase().endsWith(".mp3"))
            {
                // E.g. /a/rec.mp3 becomes /a/rec.fir.
                String firPath = (new StringBuilder(String.valueOf(path.substring(0, path.length() - 4)))).append(".fir").toString();
                File firFile = AppUtils.toFile(firPath);
                if(firFile.exists())
                {
                    java.io.FileReader reader = null;
                    java.io.BufferedReader bufReader = null;
                    try
                    {
                        reader = new java.io.FileReader(firFile);
                        bufReader = new java.io.BufferedReader(reader);
                        String line;
                        // Lines are joined with no separator, so line breaks in the file do not
                        // matter.
                        while((line = bufReader.readLine()) != null)
                        {
                            firData = (new StringBuilder(String.valueOf(firData))).append(line).toString();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(reader != null)
                        {
                            try {reader.close();}
                            catch(IOException e) {e.printStackTrace();}
                        }
                        if(bufReader != null)
                        {
                            try {bufReader.close();}
                            catch(IOException e) {e.printStackTrace();}
                        }
                    }
                } else
                {
                    firData = readFirComment(path);
                }
            }
            if(firData != null && firData != "")
            {
                // Dates and offsets are separated by one ';'; any other number of parts leaves the
                // lists empty.
                String parts[] = firData.split(";");
                if(parts.length == 2)
                {
                    try
                    {
                        parsePageDates(parts[0]);
                        parsePageOffsets(parts[1]);
                    }
                    catch(Exception e)
                    {
                        // A bad number in either half empties both lists, so no partial page table
                        // survives.
                        pageDates.clear();
                        pageOffsets.clear();
                    }
                }
            }
            // Offsets carry a leading 0, so n durations give n+1 entries and the extra last one is
            // dropped. E.g. '1000,2000;30,45' gives dates [1000, 2000] and offsets [0, 30, 75],
            // trimmed to [0, 30].
            if(pageOffsets.size() > pageDates.size())
            {
                pageOffsets.remove(pageOffsets.size() - 1);
            }
            // Any remaining length mismatch disables page navigation by emptying both lists.
            if(pageOffsets.size() != pageDates.size())
            {
                pageDates.clear();
                pageOffsets.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the mp3's ID3v2 comment with the mp3agic library and returns the text after a 'FIR:'
     * prefix. Returns null when the bar is not inflated, the file is missing, there is no such tag
     * or prefix, or parsing throws.
     */
    private String readFirComment(String path)
    {
        if(barView == null)
        {
            return null;
        }
        try
        {
            File audioFile = com.selrara.fiinote.io.AppUtils.toFile(path);
            if(!audioFile.exists())
            {
                return null;
            }
            com.mpatric.mp3agic.Mp3File mp3 = new com.mpatric.mp3agic.Mp3File(audioFile, 65536, false);
            if(mp3.hasId3v2Tag())
            {
                String comment = mp3.getId3v2Tag().getComment();
                if(comment != null && comment.startsWith("FIR:"))
                {
                    return comment.substring(4);

                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends each comma-separated value as a long; a malformed value throws
     * NumberFormatException, which loadTimestamps catches.
     */
    private void parsePageDates(String datesStr)
    {
        if(barView == null || datesStr == null)
        {
            return;
        }
        String parts[] = datesStr.split(",");
        for(int i = 0; i < parts.length; i++)
        {
            pageDates.add(Long.valueOf(Long.parseLong(parts[i])));
        }

    }

    /**
     * Turns per-page durations into start offsets: a leading 0 followed by running sums, so
     * '30,45' adds 0, 30 and 75.
     */
    private void parsePageOffsets(String offsetsStr)
    {
        if(barView == null || offsetsStr == null)
        {
            return;
        }
        String parts[] = offsetsStr.split(",");
        long offset = 0;
        pageOffsets.add(Long.valueOf(offset));
        for(int i = 0; i < parts.length; i++)
        {
            offset += Integer.parseInt(parts[i]);
            pageOffsets.add(Long.valueOf(offset));
        }

    }

    /**
     * Creates a fresh player, resets the bar to paused on page 0, and prepares the file
     * synchronously. On failure it shows an error toast, hides the bar without animation and
     * returns false.
     */
    private boolean prepareMedia()
    {
        if(barView == null)
        {
            return false;
        }
        player = new MediaPlayer();
        // resetPlayer reads pageDates, so timestamps must already be loaded here.
        resetPlayer();
        player.setOnCompletionListener(new AudioCompletionListener(this));
        player.setOnErrorListener(new AudioErrorListener(this));
        boolean loaded = true;
        try
        {
            player.setDataSource(audioPath);
            player.prepare();
        }
        catch(Exception e)
        {
            owner.showToast(owner.getString(R.string.prompt_restore_err), Toast.LENGTH_SHORT);
            hide(false);
            return false;
        }
        duration = player.getDuration() / 1000;
        progressBar.setMax(duration);
        return loaded;
    }

    /**
     * Starts a paused player or pauses a playing one and swaps the play and pause buttons; any
     * other playState does nothing.
     */
    final void togglePlayback()
    {
        if(barView == null)
        {
            return;
        }
        if(playState == 1)
        {
            player.start();
            rewindButton.setEnabled(pageDates.size() > 0);
            isPlaying = true;
            // Clearing pending ticks first keeps a single tick chain when playback resumes.
            progressHandler.removeMessages(1);
            progressHandler.sendEmptyMessage(1);
            playState = 2;
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else
        if(playState == 2)
        {
            player.pause();
            playState = 1;
            isPlaying = false;
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns state and views to the start: paused, page 0, zero progress, and the label at the
     * first page time, or blank with no pages. The views must be inflated.
     */
    final void resetPlayer()
    {
        playState = 1;
        currentIndex = 0;
        offsetMs = 0;
        isPlaying = false;
        pageIndex = 0;
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progress = progressBar.getProgress();
        rewindButton.setEnabled(false);
        ffwdButton.setEnabled(pageDates.size() > 0);
        if(pageDates.size() > 0)
        {
            baseTime = ((Long)pageDates.get(0)).longValue();
            timeText.setText((new StringBuilder(String.valueOf(formatTime(baseTime)))).append(" (").append(pageIndex + 1).append("/").append(pageDates.size()).append(")").toString());
        } else
        {
            timeText.setText("");
        }
    }

    /**
     * Frees the player if there is one and marks playback as paused and stopped.
     */
    private void releasePlayer()
    {
        if(player != null)
        {
            player.release();
            player = null;
        }
        playState = 1;
        isPlaying = false;
    }

    /**
     * Seeks to the start of the previous page, or restarts at 0 s when on the first page, and
     * shows that page's start time. Does nothing without page data.
     */
    public final void previousPage()
    {
        if(barView == null || pageDates.size() == 0)
        {
            return;
        }
        if(pageIndex - 1 < 0)
        {
            pageIndex = 0;
            baseTime = ((Long)pageDates.get(pageIndex)).longValue();
            offsetMs = 0;
            timeText.setText((new StringBuilder(String.valueOf(formatTime(baseTime)))).append(" (").append(pageIndex + 1).append("/").append(pageDates.size()).append(")").toString());
            seekSeconds = 0;
            progressBar.setProgress(seekSeconds);
            if(player != null)
            {
                player.seekTo(seekSeconds * 1000);
            }
        } else
        {
            if(pageIndex != 0)
            {
                pageIndex--;
            }
            // Offsets are in seconds while the player seeks in milliseconds, hence the
            // multiplication below.
            seekSeconds = (int)((Long)pageOffsets.get(pageIndex)).longValue();
            progressBar.setProgress(seekSeconds);
            if(player != null)
            {
                player.seekTo(seekSeconds * 1000);
            }
            baseTime = ((Long)pageDates.get(pageIndex)).longValue();
            offsetMs = 0;
            timeText.setText((new StringBuilder(String.valueOf(formatTime(baseTime)))).append(" (").append(pageIndex + 1).append("/").append(pageDates.size()).append(")").toString());
            // Back on the first page there is nothing earlier, so rewind is disabled.
            if(pageIndex == 0)
            {
                rewindButton.setEnabled(false);
            }
            ffwdButton.setEnabled(pageDates.size() > 0);
        }
    }

    /**
     * Updates only the page index and label for a position in seconds; the player itself is not
     * moved.
     */
    public final void seekToTime(int time)
    {
        if(barView == null)
        {
            return;
        }
        // Times before the last page start are searched here. Other times fall through to the last
        // page below.
        if(pageOffsets.size() <= 0 || time < ((Long)pageOffsets.get(pageOffsets.size() - 1)).longValue())
        {
            for(int i = 0; i < pageOffsets.size(); i++)
            {
                if(((Long)pageOffsets.get(i)).longValue() > time)
                {
                    // The page is the one before the first start past the time: with offsets [0,
                    // 30, 75] and time 40, i is 2, so page 1 is chosen.
                    pageIndex = i - 1;
                    long startMs = ((Long)pageDates.get(pageIndex)).longValue();
                    // Label time is the page start plus the seconds elapsed into it: page 1 starts
                    // at 30 s, so time 40 gives its date plus 10000 ms.
                    baseTime = (int)(time - ((Long)pageOffsets.get(pageIndex)).longValue()) * 1000 + startMs;
                    timeText.setText((new StringBuilder(String.valueOf(formatTime(baseTime)))).append(" (").append(pageIndex + 1).append("/").append(pageDates.size()).append(")").toString());
                    return;
                }
            }
            return;
        }
        // Times at or after the last start belong to the last page.
        pageIndex = pageOffsets.size() - 1;
        long startMs = ((Long)pageDates.get(pageIndex)).longValue();
        baseTime = (int)(time - ((Long)pageOffsets.get(pageOffsets.size() - 1)).longValue()) * 1000 + startMs;
        timeText.setText((new StringBuilder(String.valueOf(formatTime(baseTime)))).append(" (").append(pageIndex + 1).append("/").append(pageDates.size()).append(")").toString());
    }

    public final void openAudio(String path)
    {
        // The views come from a ViewStub inflated on the first call only; later calls reuse the
        // same views and listeners.
        if(barView == null)
        {
            ((ViewStub)owner.findViewById(R.id.audio_bar_stub)).inflate();
            barView = owner.findViewById(R.id.audio_bar);
            progressBar = (SeekBar)owner.findViewById(R.id.audio_progress);
            rewindButton = (ImageButton)owner.findViewById(R.id.audio_rew);
            rewindButton.setOnClickListener(new ActionClickListener2(this));
            playButton = (ImageButton)owner.findViewById(R.id.audio_play);
            pauseButton = (ImageButton)owner.findViewById(R.id.audio_pause);
            ToolbarClickListener playPauseListener = new ToolbarClickListener(this);
            playButton.setOnClickListener(playPauseListener);
            pauseButton.setOnClickListener(playPauseListener);
            ffwdButton = (ImageButton)owner.findViewById(R.id.audio_ffwd);
            ffwdButton.setOnClickListener(new ShareActionListener(this));
            closeButton = (ImageView)owner.findViewById(R.id.audio_close);
            closeButton.setOnClickListener(new AudioToggleListener(this));
            timeText = (TextView)owner.findViewById(R.id.audio_time_current);
            progressBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
        }
        owner.editor.decorationRenderer.hide(false);
        owner.editor.keyNavigator.setBarVisible(false);
        // A visible bar only drops its current player; a hidden or hiding bar has any running
        // animation cancelled.
        if(isShowing())
        {
            releasePlayer();
        } else
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            Animation anim = barView.getAnimation();
            if(anim != null)
            {
                anim.cancel();
            }
            hiding = false;
        }
        autoHideDisabled = false;
        closeButton.setImageResource(R.drawable.audio_pin);
        // A bar that was not visible grows in vertically over 70 ms.
        if(!isShowing())
        {
            Animation anim = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F);
            anim.setDuration(70);
            barView.startAnimation(anim);
        }
        hiding = false;
        barView.setVisibility(View.VISIBLE);
        // Timestamps and the path must be in place before prepareMedia, which reads both.
        loadTimestamps(path);
        audioPath = path;
        if(player != null)
        {
            player.release();
            player = null;
        }
        if(prepareMedia())
        {
            // prepareMedia leaves the state paused, so this toggle starts playback.
            togglePlayback();
        }
    }

    /**
     * Stops and frees the player, then hides the bar at once or after a 70 ms vertical shrink
     * handed to AudioAnimationListener.
     */
    public final void hide(boolean animate)
    {
        if(!isShowing())
        {
            return;
        }
        releasePlayer();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            Animation anim = barView.getAnimation();
            if(anim != null)
            {
                anim.cancel();
            }
            hiding = false;
        }
        if(animate)
        {
            // Set before the animation starts so isShowing already returns false while it runs.
            hiding = true;
            Animation anim = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F);
            anim.setDuration(70);
            barView.startAnimation(anim);
            anim.setAnimationListener(new AudioAnimationListener(this));
        } else
        {
            barView.setVisibility(View.GONE);
            hiding = false;
            // The editor lays out again because a GONE bar no longer takes space.
            owner.editor.requestLayout();
        }
    }

    /**
     * Seeks to the start of the next page and shows its start time; does nothing without pages or
     * when already on the last page.
     */
    public final void nextPage()
    {
        if(barView == null || pageDates.size() == 0 || pageIndex + 1 > pageDates.size() - 1)
        {
            return;
        }
        if(pageIndex != pageDates.size() - 1)
        {
            pageIndex++;
        }
        seekSeconds = (int)((Long)pageOffsets.get(pageIndex)).longValue();
        progressBar.setProgress(seekSeconds);
        if(player != null)
        {
            player.seekTo(seekSeconds * 1000);
        }
        baseTime = ((Long)pageDates.get(pageIndex)).longValue();
        offsetMs = 0;
        timeText.setText((new StringBuilder(String.valueOf(formatTime(baseTime)))).append(" (").append(pageIndex + 1).append("/").append(pageDates.size()).append(")").toString());
        // Reaching the last page disables forward skip; rewind becomes usable after any step
        // forward.
        if(pageIndex == pageDates.size() - 1)
        {
            ffwdButton.setEnabled(false);
        }
        rewindButton.setEnabled(pageDates.size() > 0);
    }

    /**
     * The bar counts as shown only when inflated, visible and not in the middle of hiding.
     */
    public final boolean isShowing()
    {
        return barView != null && barView.getVisibility() == View.VISIBLE && !hiding;
    }

    public final void autoHide()
    {
        if(!autoHideDisabled)
        {
            hide(true);
        }
    }

}
