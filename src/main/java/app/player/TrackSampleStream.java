/*
 * Serves the samples of one track group of an HLS period to a renderer. bindSampleQueue must run
 * once before any reads: it maps the group to a sample queue index, or to a negative marker, and
 * enables that queue. isReady, skipData and readData then read the period's shared state
 * (sampleQueues, sampleQueuesEnabled, mediaChunks, loadingFinished, pending reset). readData drops
 * media chunks no enabled queue still reads and tells listeners of track format changes. It then
 * returns a format or a sample, parsing any per-sample encryption header and copying bytes out of
 * allocation nodes. maybeThrowError raises loader, chunk source and playlist refresh errors.
 */
package app.player;

import android.media.MediaCodec;

import chunk.Chunk;

import common.Assertions;

import core.Format;

import decoder.DecoderInputBuffer;
import decoder.SampleCryptoInfo;

import extractor.TrackOutput;

import manifest.MasterPlaylist;

import playlist.EventCallback;
import playlist.EventRunnable;
import playlist.PlaylistException;
import playlist.SampleQueue;
import playlist.SampleStream;
import playlist.SampleTrack;

import upstream.Allocation;

import util.ByteArrayReader;
import util.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class TrackSampleStream implements SampleStream {
    public final HlsPeriod period;
    public final int trackGroupIndex;
    // -1: not bound, -2: track group has no sample queue, -3: optional track group without a sample queue
    public int sampleQueueIndex;

    /**
     * Starts unbound at -1, so until bindSampleQueue runs, the stream reports not ready, skips
     * nothing and reads nothing.
     */
    public TrackSampleStream(HlsPeriod period, int trackGroupIndex) {
        this.period = period;
        this.trackGroupIndex = trackGroupIndex;
        this.sampleQueueIndex = -1;
    }

    public final void bindSampleQueue() {
        // A second bind fails this check, so each stream binds exactly once.
        Assertions.checkState(this.sampleQueueIndex == -1);
        HlsPeriod period = this.period;
        int[] indices = period.sampleQueueIndices;
        int trackGroupIndex = this.trackGroupIndex;
        int index = indices[trackGroupIndex];
        // -1 in sampleQueueIndices means the group has no sample queue. Optional groups become -3,
        // which isReady treats as always ready. Other groups become -2, which makes
        // maybeThrowError throw.
        if (index == -1) {
            if (period.optionalTrackGroups.indexOf(period.trackGroups.groups[trackGroupIndex]) != -1) {
                index = -3;
            } else {
                index = -2;
            }
        } else {
            boolean[] enabled = period.sampleQueuesEnabled;
            // Only the first stream to bind a queue enables it; a later stream binding the same
            // queue gets -2 and fails in maybeThrowError.
            if (!enabled[index]) {
                enabled[index] = true;
            } else {
                index = -2;
            }
        }
        this.sampleQueueIndex = index;
    }

    @Override
    public final boolean isReady() {
        int n = this.sampleQueueIndex;
        boolean bl = true;
        // -3 returns true. -1 and -2 return false. A bound queue is ready once loading has
        // finished, or when no reset is pending and a sample is queued.
        if (n != -3) {
            if (n != -1 && n != -3 && n != -2) {
                HlsPeriod period = this.period;
                if (period.loadingFinished
                        || !period.isPendingReset() && period.sampleQueues[n].metadataQueue.hasNextSample()) {
                    return bl;
                }
            }
            bl = false;
        }
        return bl;
    }

    @Override
    public final void maybeThrowError() {
        try {
            int n = this.sampleQueueIndex;
            HlsPeriod period = this.period;
            if (n == -2) {
                // The exception names the mime type of the group's first format.
                throw new PlaylistException(period.trackGroups.groups[this.trackGroupIndex].formats[0].mimeType);
            }
            // Errors are raised in order: loader, then the chunk source's fatal error, then a
            // refresh error for the pending playlist, the last only while pendingPlaylistActive is
            // set.
            period.loader.maybeThrowError();
            ChunkSource chunkSource = period.chunkSource;
            PlaylistException fatalError = chunkSource.fatalError;
            if (fatalError != null) {
                throw fatalError;
            }
            MasterPlaylist.VariantUrl pendingPlaylist = chunkSource.pendingPlaylist;
            if (pendingPlaylist != null && chunkSource.pendingPlaylistActive) {
                chunkSource.playlistTracker.maybeThrowRefreshError(pendingPlaylist);
            }
        } catch (Throwable thrown) {
            // The throws clause of maybeThrowError declares no checked exceptions, so they are
            // rethrown unchecked.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int skipData(long l) {
        int n = this.sampleQueueIndex;
        int n2 = 0;
        if (n != -1 && n != -3 && n != -2) {
            HlsPeriod period = this.period;
            if (!period.isPendingReset()) {
                SampleTrack sampleTrack = period.sampleQueues[n];
                // When loading is done and the target lies past every queued timestamp, the read
                // position jumps to the end under the queue lock. For example, length 10 and
                // readPosition 4 skip 6 samples.
                if (period.loadingFinished && l > sampleTrack.largestQueuedTimestampUs()) {
                    // Skip everything that is queued.
                    SampleQueue metadata = sampleTrack.metadataQueue;
                    synchronized (metadata) {
                        int length = metadata.length;
                        n2 = length - metadata.readPosition;
                        metadata.readPosition = length;
                    }
                } else {
                    // advanceTo returns -1 when it cannot move, which is reported as 0 samples
                    // skipped.
                    int n3 = sampleTrack.advanceTo(l, true);
                    if (n3 != -1) {
                        n2 = n3;
                    }
                }
            }
        }
        return n2;
    }

    // Returns -5 when a format was read, -4 when a buffer was read and -3 when nothing was read.
    @Override
    public final int readData(android.support.v4.app.h_2 formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
        int sampleQueueIndex = this.sampleQueueIndex;
        if (sampleQueueIndex == -1 || sampleQueueIndex == -3 || sampleQueueIndex == -2) {
            return -3;
        }
        HlsPeriod period = this.period;
        if (period.isPendingReset()) {
            return -3;
        }
        if (!period.mediaChunks.isEmpty()) {
            // Drop leading chunks that no enabled sample queue reads from any more.
            int discardCount;
            // The bound of size - 1 always keeps at least one chunk. With three chunks where only
            // the second is still read, discardCount stops at 1 and the first chunk is cleared.
            for (discardCount = 0; discardCount < period.mediaChunks.size() - 1; discardCount++) {
                int uid = period.mediaChunks.get(discardCount).uid;
                int length = period.sampleQueues.length;
                boolean stillRead = false;
                for (int queue = 0; queue < length; queue++) {
                    if (period.sampleQueuesEnabled[queue]) {
                        SampleQueue metadata = period.sampleQueues[queue].metadataQueue;
                        int relative = metadata.relativeIndex(metadata.readPosition);
                        // A queue's current source is the source id of its next sample, or its
                        // upstream source id once it is drained.
                        if ((metadata.hasNextSample() ? metadata.sourceIds[relative] : metadata.upstreamSourceId) == uid) {
                            stillRead = true;
                            break;
                        }
                    }
                }
                if (stillRead) {
                    break;
                }
            }
            ArrayList<SegmentChunk> mediaChunks = period.mediaChunks;
            int sdkVersion = Util.sdkVersion;
            if (discardCount > mediaChunks.size() || discardCount < 0) {
                throw new IllegalArgumentException();
            }
            if (discardCount != 0) {
                mediaChunks.subList(0, discardCount).clear();
            }
            Chunk currentChunk = period.mediaChunks.get(0);
            Format trackFormat = currentChunk.trackFormat;
            // Listeners hear only about a change from downstreamTrackFormat. Each gets an event of
            // kind 2, posted to its handler or run directly by postOrRun.
            if (!trackFormat.equals(period.downstreamTrackFormat)) {
                EventCallback.EventDispatcher dispatcher = period.eventDispatcher;
                Object selectionData = currentChunk.trackSelectionData;
                dispatcher.adjustMediaTime(currentChunk.startTimeUs);
                EventCallback.LoadData loadData = new EventCallback.LoadData(selectionData);
                for (EventCallback.EventDispatcher.ListenerEntry entry : dispatcher.listeners) {
                    EventCallback listener = entry.listener;
                    EventRunnable runnable = new EventRunnable(dispatcher, listener, loadData, 2);
                    EventCallback.EventDispatcher.postOrRun(entry.handler, runnable);
                }
            }
            // Recording the format stops the same chunk format from being reported on every read.
            period.downstreamTrackFormat = trackFormat;
        }
        SampleTrack sampleTrack = period.sampleQueues[sampleQueueIndex];
        boolean loadingFinished = period.loadingFinished;
        // Samples earlier than the last seek position are flagged below so they are decoded but
        // not shown.
        long decodeOnlyUntilUs = period.lastSeekPositionUs;
        SampleQueue metadata = sampleTrack.metadataQueue;
        Format downstreamFormat = sampleTrack.downstreamFormat;
        SampleQueue.ExtrasHolder extras = sampleTrack.extrasHolder;
        int result;
        read: {
            // Queue reads happen under the queue's lock, as in skipData, so readPosition and the
            // sample arrays are read consistently.
            synchronized (metadata) {
                Format format;
                if (!metadata.hasNextSample()) {
                    if (loadingFinished) {
                        // With the queue drained and loading finished, the buffer carries only
                        // flag 4 and no data, returned as a buffer read.
                        buffer.flags = 4;
                        result = -4;
                        break read;
                    }
                    format = metadata.upstreamFormat;
                    // Nothing is reported when no upstream format is known yet, or when it matches
                    // the renderer's format and no format was required.
                    if (format == null || !formatRequired && format == downstreamFormat) {
                        result = -3;
                        break read;
                    }
                } else {
                    int relative = metadata.relativeIndex(metadata.readPosition);
                    // The next sample is read only if its format is the one already given
                    // downstream. Otherwise its format is returned first without moving
                    // readPosition, so the next call reads that sample.
                    if (!formatRequired && metadata.formats[relative] == downstreamFormat) {
                        // A buffer with null data and replacementMode 0 takes no sample, and
                        // readPosition stays put.
                        if (buffer.data == null && buffer.replacementMode == 0) {
                            result = -3;
                            break read;
                        }
                        buffer.timeUs = metadata.timesUs[relative];
                        buffer.flags = metadata.flags[relative];
                        extras.size = metadata.sizes[relative];
                        extras.offset = metadata.offsets[relative];
                        extras.cryptoData = metadata.cryptoDatas[relative];
                        metadata.readPosition++;
                        result = -4;
                        break read;
                    }
                    format = metadata.formats[relative];
                }
                formatHolder.e = format;
                result = -5;
            }
        }
        int status;
        // -5 makes the format the track's downstream format. -4 may decrypt and copy data. -3
        // passes through. Any other result throws IllegalStateException.
        if (result != -5) {
            if (result != -4) {
                if (result != -3) {
                    throw new IllegalStateException();
                }
                status = -3;
            } else {
                // Buffers flagged 4 carry no sample bytes, so decryption and copying are skipped.
                if (!buffer.hasFlag(4)) {
                    if (buffer.timeUs < decodeOnlyUntilUs) {
                        buffer.flags |= 0x80000000;
                    }
                    // When this flag is set, the sample bytes begin with an encryption header that
                    // is parsed here and then excluded from the copy.
                    if (buffer.hasFlag(1073741824)) {
                        // Read the encryption data that precedes the sample.
                        SampleQueue.ExtrasHolder sampleExtras = sampleTrack.extrasHolder;
                        long offset = sampleExtras.offset;
                        ByteArrayReader scratch = sampleTrack.scratch;
                        scratch.reset(1);
                        sampleTrack.readData(1, offset, (byte[]) scratch.data);
                        long position = offset + 1L;
                        // In the signal byte, the top bit selects subsample encryption and the low
                        // seven bits give the IV size. For example, 0x88 means subsamples and an
                        // 8-byte IV.
                        byte signalByte = ((byte[]) scratch.data)[0];
                        boolean subsampleEncryption = (signalByte & 0x80) != 0;
                        int ivSize = signalByte & 0x7f;
                        SampleCryptoInfo cryptoInfo = buffer.cryptoInfo;
                        if (cryptoInfo.iv == null) {
                            // The IV array is allocated once per buffer and reused on later reads.
                            cryptoInfo.iv = new byte[16];
                        }
                        sampleTrack.readData(ivSize, position, cryptoInfo.iv);
                        position += ivSize;
                        int subsampleCount;
                        if (subsampleEncryption) {
                            scratch.reset(2);
                            sampleTrack.readData(2, position, (byte[]) scratch.data);
                            position += 2L;
                            subsampleCount = scratch.readUnsignedShort();
                        } else {
                            // Without subsamples, one entry covers the whole remaining sample.
                            subsampleCount = 1;
                        }
                        SampleCryptoInfo info = buffer.cryptoInfo;
                        int[] clearBytes = info.numBytesOfClearData;
                        // The clear and encrypted count arrays are reused when long enough and
                        // replaced otherwise.
                        if (clearBytes == null || clearBytes.length < subsampleCount) {
                            clearBytes = new int[subsampleCount];
                        }
                        int[] encryptedBytes = info.numBytesOfEncryptedData;
                        if (encryptedBytes == null || encryptedBytes.length < subsampleCount) {
                            encryptedBytes = new int[subsampleCount];
                        }
                        if (subsampleEncryption) {
                            // Each subsample entry takes 6 bytes: a 2-byte clear count and a
                            // 4-byte encrypted count. Three subsamples read 18 bytes.
                            int subsampleDataLength = subsampleCount * 6;
                            scratch.reset(subsampleDataLength);
                            sampleTrack.readData(subsampleDataLength, position, (byte[]) scratch.data);
                            position += (long) subsampleDataLength;
                            scratch.setPosition(0);
                            for (int k = 0; k < subsampleCount; k++) {
                                clearBytes[k] = scratch.readUnsignedShort();
                                encryptedBytes[k] = scratch.readInt();
                            }
                        } else {
                            clearBytes[0] = 0;
                            // Everything after the header is encrypted. With size 100 and a 1-byte
                            // signal plus an 8-byte IV, position is 9 past offset, so 91 bytes are
                            // encrypted.
                            encryptedBytes[0] = sampleExtras.size - (int) (position - sampleExtras.offset);
                        }
                        TrackOutput.CryptoData cryptoData = sampleExtras.cryptoData;
                        byte[] key = cryptoData.encryptionKey;
                        byte[] iv = info.iv;
                        info.numBytesOfClearData = clearBytes;
                        info.numBytesOfEncryptedData = encryptedBytes;
                        info.iv = iv;
                        int mode = cryptoData.cryptoMode;
                        int encryptedBlocks = cryptoData.encryptedBlocks;
                        int clearBlocks = cryptoData.clearBlocks;
                        int sdkVersion = Util.sdkVersion;
                        // The framework CryptoInfo is filled only from API 16, and the block
                        // pattern is set only from API 24.
                        if (sdkVersion >= 16) {
                            MediaCodec.CryptoInfo frameworkInfo = info.frameworkCryptoInfo;
                            frameworkInfo.numSubSamples = subsampleCount;
                            frameworkInfo.numBytesOfClearData = clearBytes;
                            frameworkInfo.numBytesOfEncryptedData = encryptedBytes;
                            frameworkInfo.key = key;
                            frameworkInfo.iv = iv;
                            frameworkInfo.mode = mode;
                            if (sdkVersion >= 24) {
                                SampleCryptoInfo.PatternHolder patternHolder = info.patternHolder;
                                MediaCodec.CryptoInfo.Pattern pattern = patternHolder.pattern;
                                pattern.set(encryptedBlocks, clearBlocks);
                                patternHolder.cryptoInfo.setPattern(pattern);
                            }
                        }
                        // Offset and size move past the header so that only the payload is copied.
                        // A 9-byte header turns offset 1000 and size 100 into 1009 and 91.
                        long sampleOffset = sampleExtras.offset;
                        int bytesRead = (int) (position - sampleOffset);
                        sampleExtras.offset = sampleOffset + bytesRead;
                        sampleExtras.size -= bytesRead;
                    }
                    // The buffer is grown to the payload size before the copy.
                    buffer.ensureSpace(sampleTrack.extrasHolder.size);
                    // Copy the sample data out of the allocation nodes.
                    SampleQueue.ExtrasHolder holder = sampleTrack.extrasHolder;
                    long readOffset = holder.offset;
                    ByteBuffer target = buffer.data;
                    int remaining = holder.size;
                    // Nodes that end at or before readOffset are skipped, so readNode holds the
                    // first payload byte.
                    while (true) {
                        SampleTrack.AllocationNode node = sampleTrack.readNode;
                        if (readOffset < node.endPosition) {
                            break;
                        }
                        sampleTrack.readNode = node.next;
                    }
                    while (remaining > 0) {
                        // Each copy stops at the node end, then moves to the next node. For
                        // example, end 4096, readOffset 4000 and 300 bytes remaining copy 96
                        // bytes, then 204 from the next node.
                        int toCopy = Math.min(remaining, (int) (sampleTrack.readNode.endPosition - readOffset));
                        SampleTrack.AllocationNode node = sampleTrack.readNode;
                        Allocation allocation = node.allocation;
                        target.put(allocation.data, (int) (readOffset - node.startPosition) + allocation.offset, toCopy);
                        remaining -= toCopy;
                        readOffset += (long) toCopy;
                        SampleTrack.AllocationNode current = sampleTrack.readNode;
                        if (readOffset == current.endPosition) {
                            sampleTrack.readNode = current.next;
                        }
                    }
                }
                status = -4;
            }
        } else {
            sampleTrack.downstreamFormat = (Format) formatHolder.e;
            status = -5;
        }
        // For the primary queue, a format result is merged with the format of the media chunk that
        // supplies the current sample, or with fallbackTrackFormat when no chunk uid matches.
        if (status == -5 && sampleQueueIndex == period.primarySampleQueueIndex) {
            SampleQueue primaryMetadata = period.sampleQueues[sampleQueueIndex].metadataQueue;
            int relative = primaryMetadata.relativeIndex(primaryMetadata.readPosition);
            int sourceId = primaryMetadata.hasNextSample() ? primaryMetadata.sourceIds[relative] : primaryMetadata.upstreamSourceId;
            int chunkIndex;
            for (chunkIndex = 0; chunkIndex < period.mediaChunks.size() && period.mediaChunks.get(chunkIndex).uid != sourceId; chunkIndex++) {}
            Format manifestFormat = chunkIndex < period.mediaChunks.size()
                    ? period.mediaChunks.get(chunkIndex).trackFormat
                    : period.fallbackTrackFormat;
            formatHolder.e = ((Format) formatHolder.e).withManifestInfo(manifestFormat);
            return status;
        }
        return status;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the RuntimeException return type lets callers write throw
        // sneakyThrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
