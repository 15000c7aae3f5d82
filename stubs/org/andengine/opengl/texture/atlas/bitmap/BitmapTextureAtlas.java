/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {
    public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
            final TextureOptions pTextureOptions) {
    }

    /** Nothing to upload: the stand-in renders nothing. */
    public void load() {
    }
}
