/*
 * Drops skipFrames frames from the start of 16-bit PCM and holds the newest bufferFrames frames in
 * pendingInput until input ends. queueInput discards skip bytes first. It then emits only the
 * bytes that overflow the hold-back array, oldest first, and getOutput hands that result out once.
 * After queueEndOfStream, getOutput drains the held tail, so those last frames appear only at end
 * of stream. configure must run before queueInput, because it sets the frame size and allocates
 * the array.
 */
package audio;

import android.media.AudioFormat;

import util.AudioUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Drops a configured number of frames from the start of 16-bit PCM input and holds back a
 * configured number of frames at its end until the input has ended.
 */
public final class PcmProcessor implements AudioProcessor {
  public int channelCount;
  public int sampleRate;
  public int skipFrames;
  public int bufferFrames;

  /**
   * Holds the newest input bytes, at most bufferFrames frames; the first pendingBytes bytes are
   * valid, oldest first.
   */
  public byte[] pendingInput;
  public int pendingBytes;

  /**
   * Creates a new, unconfigured audio processor.
   */
  public PcmProcessor() {
    channelCount = -1;
    sampleRate = -1;
    pendingInput = AudioUtil.EMPTY_BYTES;
    pendingOutput = AudioProcessor.EMPTY_BUFFER;
    outputBuffer = pendingOutput;
  }

  /**
   * Output queued by queueInput, or EMPTY_BUFFER once getOutput has taken it.
   */
  public ByteBuffer pendingOutput;
  public ByteBuffer outputBuffer;
  public boolean inputEnded;

  public boolean active;
  public int bytesPerSample;
  public boolean inputReceived;
  public int remainingSkipBytes;
  /**
   * Counts frames skipped at the start, plus held frames dropped when configure runs again.
   */
  public long consumedFrames;

  @Override
  public boolean configure(int sampleRate, int channelCount, int encoding)
      throws UnhandledFormatException {
    if (encoding != AudioFormat.ENCODING_PCM_16BIT) {
      throw new UnhandledFormatException(sampleRate, channelCount, encoding);
    }
    // Held bytes are discarded below, so they are counted here with the old frame size, before
    // bytesPerSample changes.
    if (pendingBytes > 0) {
      consumedFrames += (pendingBytes / bytesPerSample);
    }
    this.channelCount = channelCount;
    this.sampleRate = sampleRate;
    bytesPerSample = AudioUtil.getPcmFrameSize(AudioFormat.ENCODING_PCM_16BIT, channelCount);
    pendingInput = new byte[bufferFrames * bytesPerSample];
    pendingBytes = 0;
    remainingSkipBytes = skipFrames * bytesPerSample;
    boolean wasActive = active;
    active = skipFrames != 0 || bufferFrames != 0;
    inputReceived = false;
    // True only when the processor switched between active and inactive.
    return wasActive != active;
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public int getSampleRate() {
    return sampleRate;
  }

  @Override
  public int getOutputChannelCount() {
    return this.channelCount;
  }

  @Override
  public int getEncoding() {
    return AudioFormat.ENCODING_PCM_16BIT;
  }

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    int position = inputBuffer.position();
    int limit = inputBuffer.limit();
    int size = limit - position;
    if (size == 0) {
      return;
    }
    inputReceived = true;
    // Example: remainingSkipBytes 40 and size 100 drop 40 bytes and continue with 60; size 30
    // drops all 30 and returns with 10 still to skip.
    int skipBytes = Math.min(size, remainingSkipBytes);
    consumedFrames += (skipBytes / bytesPerSample);
    remainingSkipBytes -= skipBytes;
    inputBuffer.position(position + skipBytes);
    if (remainingSkipBytes > 0) {
      return;
    }
    size -= skipBytes;

    // Bytes beyond what the hold-back array can keep, negative when everything fits. Example:
    // length 400, pendingBytes 400 and size 100 give 100, all taken from held bytes; pendingBytes
    // 0 and size 1000 give 600 from the input, leaving 400 held.
    int availableOutputBytes = pendingBytes + size - pendingInput.length;
    if (outputBuffer.capacity() < availableOutputBytes) {
      outputBuffer = ByteBuffer.allocateDirect(availableOutputBytes).order(ByteOrder.nativeOrder());
    } else {
      outputBuffer.clear();
    }

    int pendingOutputBytes = AudioUtil.clamp(availableOutputBytes, 0, pendingBytes);
    outputBuffer.put(pendingInput, 0, pendingOutputBytes);

    int inputOutputBytes = AudioUtil.clamp(availableOutputBytes - pendingOutputBytes, 0, size);
    // Narrows the limit so put copies only inputOutputBytes, then restores it so the rest can go
    // to pendingInput.
    inputBuffer.limit(inputBuffer.position() + inputOutputBytes);
    outputBuffer.put(inputBuffer);
    inputBuffer.limit(limit);

    // Compact pendingInput and append the remaining input to it.
    int remainingInputBytes = size - inputOutputBytes;

    // Reduced first so the copy moves just the retained bytes to the front.
    pendingBytes -= pendingOutputBytes;
    System.arraycopy(pendingInput, pendingOutputBytes, pendingInput, 0, pendingBytes);

    inputBuffer.get(pendingInput, pendingBytes, remainingInputBytes);
    pendingBytes += remainingInputBytes;
    outputBuffer.flip();
    pendingOutput = outputBuffer;
  }

  @Override
  public void queueEndOfStream() {
    inputEnded = true;
  }

  @Override
  public ByteBuffer getOutput() {
    ByteBuffer outputBuffer = pendingOutput;
    // Held bytes are drained only after queued output has been taken, so the tail follows earlier
    // output.
    if (inputEnded && pendingBytes > 0 && outputBuffer == EMPTY_BUFFER) {
      // We are ending processing. Write remaining data to output.
      if (this.outputBuffer.capacity() < pendingBytes) {
        this.outputBuffer =
                ByteBuffer.allocateDirect(pendingBytes).order(ByteOrder.nativeOrder());
      } else {
        this.outputBuffer.clear();
      }
      this.outputBuffer.put(pendingInput, 0, pendingBytes);
      pendingBytes = 0;
      this.outputBuffer.flip();
      outputBuffer = this.outputBuffer;
    }
    pendingOutput = EMPTY_BUFFER;
    return outputBuffer;
  }

  @Override
  public boolean isEnded() {
    return inputEnded && pendingOutput == EMPTY_BUFFER && pendingBytes == 0;
  }

  @Override
  public void flush() {
    pendingOutput = EMPTY_BUFFER;
    inputEnded = false;
    if (inputReceived) {
      // A flush before any input since configure keeps the remaining start skip.
      remainingSkipBytes = 0;
    }
    pendingBytes = 0;
  }

  @Override
  public void reset() {
    flush();
    outputBuffer = EMPTY_BUFFER;
    channelCount = -1;
    sampleRate = -1;
    pendingInput = AudioUtil.EMPTY_BYTES;
  }
}
