/*
 * Plays one classpath sound through a Mobile Media API Player and tracks whether it is stopped,
 * playing or paused. play builds a fresh Player each time. stop, a failed start or the end of a
 * one-shot sound close that Player and drop it. A static flag shared by all instances is raised by
 * play and lowered on those same paths. play does nothing while the flag is set, so no second
 * sound starts until the first stops or ends, even if the first is only paused.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class AudioPlayer
  implements PlayerListener
{
  public static final String MIME_BASIC = "audio/basic";
  public static final String MIME_MIDI = "audio/midi";
  public static final String MIME_MPEG = "audio/mpeg";
  public static final String MIME_TONE_SEQ = "audio/x-tone-seq";
  public static final String MIME_WAV = "audio/x-wav";
  public static final int STATE_PAUSED = 1;
  public static final int STATE_PLAYING = 0;
  public static final int STATE_STOPPED = 2;
  /**
   * Set while any instance has a started or paused sound; only stop, playerUpdate and a failed
   * play clear it.
   */
  private static boolean anyPlayerActive;
  private boolean loop;
  private String mimeType;
  private Player player;
  private String resourcePath;
  private int state;

  public AudioPlayer(String resourcePath, String mimeType, boolean loop)
  {
    this.resourcePath = resourcePath;
    this.mimeType = mimeType;
    this.loop = loop;
    this.state = STATE_STOPPED;
  }

  private void createPlayer()
  {
    try
    {
      // If creation throws MediaException or IOException, the error is dropped and player stays
      // null, so the prefetch call in play then throws and play's catch resets everything. A loop
      // count of -1 repeats the sound without end.
      this.player = Manager.createPlayer(getClass().getResourceAsStream(this.resourcePath), this.mimeType);
      if (this.loop)
        this.player.setLoopCount(-1);
      this.player.addPlayerListener(this);
    }
    catch (MediaException e)
    {
    }
    catch (IOException e)
    {
    }
  }

  private void release()
  {
    try
    {
      if (this.player != null)
      {
        // stop comes first, then the listener is removed so no further events reach playerUpdate,
        // and close frees the media before the reference is dropped.
        this.player.stop();
        this.player.removePlayerListener(this);
        this.player.close();
        this.player = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public synchronized int getState()
  {
    return this.state;
  }

  public synchronized void pause()
  {
    try
    {
      if (this.state == STATE_PLAYING)
      {
        // Player.stop keeps the media position, so resume's start continues from there; the shared
        // flag stays set while paused.
        this.player.stop();
        this.state = STATE_PAUSED;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public synchronized void play()
  {
    try
    {
      if ((!anyPlayerActive) && (this.state == STATE_STOPPED))
      {
        anyPlayerActive = true;
        createPlayer();
        this.state = STATE_PLAYING;
        this.player.prefetch();
        // Rewinds to the start before each playback.
        this.player.setMediaTime(0L);
        this.player.start();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A sound that cannot be played is stopped again, so it frees the shared flag.
      anyPlayerActive = false;
      release();
      this.state = STATE_STOPPED;
    }
  }

  /**
   * A one-shot sound frees the shared flag and its player when it ends, and is stopped again. A
   * looping one keeps both.
   */
  public synchronized void playerUpdate(Player player, String event, Object eventData)
  {
    if ((event == END_OF_MEDIA) && (!this.loop))
    {
      anyPlayerActive = false;
      release();
      this.state = STATE_STOPPED;
    }
  }

  public synchronized void resume()
  {
    try
    {
      // Resumes a paused player. A looping player that is stopped may also restart here while
      // nothing else plays; stop released its player, so it starts over through play.
      if ((this.state == STATE_PAUSED) || ((!anyPlayerActive) && (this.state == STATE_STOPPED) && (this.loop)))
      {
        if (this.state == STATE_STOPPED)
        {
          play();
          return;
        }
        this.player.start();
        this.state = STATE_PLAYING;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public synchronized void stop()
  {
    try
    {
      if (this.state != STATE_STOPPED)
      {
        anyPlayerActive = false;
        release();
        this.state = STATE_STOPPED;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
