/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import java.util.ArrayList;
import java.util.List;

/** Runs frames on the main looper once started: each frame updates its own handlers, then the scene's. */
public class Engine {
    private final TextureManager mTextureManager = new TextureManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private boolean mRunning;
    /** The length of a frame: a display's 60 frames per second unless a subclass limits it. */
    protected long mFrameMillis = 1000 / 60;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            onUpdate(mFrameMillis / 1000f);
            mHandler.postDelayed(this, mFrameMillis);
        }
    };

    public Engine(final EngineOptions pEngineOptions) {
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(final Scene pScene) {
        mScene = pScene;
    }

    public void onUpdate(final float pSecondsElapsed) {
        for (IUpdateHandler updateHandler : mUpdateHandlers) {
            updateHandler.onUpdate(pSecondsElapsed);
        }
        if (mScene != null) {
            mScene.onUpdate(pSecondsElapsed);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mFrame, mFrameMillis);
        }
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
    }
}
