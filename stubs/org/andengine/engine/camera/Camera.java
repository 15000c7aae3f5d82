/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.engine.camera;

public class Camera {
    public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
    }
}
