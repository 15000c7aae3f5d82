/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
