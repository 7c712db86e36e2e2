/*
 * Represents a subtitle with one event at time 0. getCues returns the held cues, none or one, for
 * any non-negative time and an empty list before it.
 */
package subtitle;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

/**
 * A representation of a static subtitle.
 */
public final class StaticSubtitle implements Subtitle {

  /**
   * An empty static subtitle.
   */
  public static final StaticSubtitle EMPTY = new StaticSubtitle();

  public final List<Cue> cues;
  
  /**
   * Creates an empty static subtitle.
   */
  public StaticSubtitle() {
    cues = Collections.emptyList();
  }

  /**
   * @param cue The cue.
   */
  public StaticSubtitle(Cue cue) {
    cues = Collections.singletonList(cue);
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int index) {
    // Only index 0 exists, since getEventTimeCount returns 1.
    Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return (timeUs >= 0)? cues : Collections.<Cue>emptyList();
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // For negative times the only event, index 0, is still ahead; from 0 on none remains, so -1.
    return timeUs < 0 ? 0 : -1;
  }
  
}
