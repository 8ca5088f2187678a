package wavprocess;

import wavio.WaveData;

/**
 * One step of a WaveProcessor.
 */
public interface WaveFilter {

    WaveData apply(WaveData in);
}
