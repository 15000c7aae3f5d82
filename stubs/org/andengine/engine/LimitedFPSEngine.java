/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

/** An engine that runs at most pFramesPerSecond frames a second. */
public class LimitedFPSEngine extends Engine {
    public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
        super(pEngineOptions);
        mFrameMillis = 1000 / pFramesPerSecond;
    }
}
