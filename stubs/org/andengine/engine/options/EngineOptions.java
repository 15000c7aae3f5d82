/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
    public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation,
            final RatioResolutionPolicy pResolutionPolicy, final Camera pCamera) {
    }
}
