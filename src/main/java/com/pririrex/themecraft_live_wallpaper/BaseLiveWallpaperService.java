/*
 * Hosts a game-engine scene as a live wallpaper. Each wallpaper engine creates the game engine
 * from the subclass's options in onCreate. When its surface appears, it runs the subclass's
 * resource, scene and populate steps in that order. It forwards size changes once a scene is set
 * and starts or stops the game engine with visibility, and the accessors read the one game engine
 * kept in the service field.
 */
package com.pririrex.themecraft_live_wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

/**
 * Joins Android's {@link WallpaperService} to the game engine: the wallpaper engine creates the game
 * engine, builds the game's resources and scene once its surface exists, passes surface changes on
 * and runs frames only while the wallpaper is visible.
 */
public abstract class BaseLiveWallpaperService extends WallpaperService implements IGameInterface {

    /**
     * Fully qualified because Engine inside this class means WallpaperService.Engine. Null until
     * the first wallpaper engine is created, and each one's onCreate replaces it.
     */
    private org.andengine.engine.Engine mEngine;

    public org.andengine.engine.Engine getEngine() {
        return mEngine;
    }

    /**
     * Precondition: a wallpaper engine has been created, or mEngine is null.
     */
    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }

    /**
     * Called when the surface changes size once the scene exists.
     */
    public void onSurfaceChanged(final GLState pGLState, final int pWidth, final int pHeight) {
    }

    @Override
    public Engine onCreateEngine() {
        return new GameWallpaperEngine();
    }

    private class GameWallpaperEngine extends Engine {
        private final GLState mGLState = new GLState();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // onCreateEngine(EngineOptions) is the game interface's factory, separate from the
            // no-argument onCreateEngine above.
            mEngine = onCreateEngine(onCreateEngineOptions());
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            try {
                onCreateResources(new OnCreateResourcesCallback() {
                    @Override
                    public void onCreateResourcesFinished() {
                    }
                });
                onCreateScene(new OnCreateSceneCallback() {
                    @Override
                    public void onCreateSceneFinished(Scene pScene) {
                        mEngine.setScene(pScene);
                    }
                });
                // Populate reads the scene right after onCreateScene returns, so the subclass must
                // call its callback before returning, or populate gets whatever scene was set
                // before.
                onPopulateScene(mEngine.getScene(), new OnPopulateSceneCallback() {
                    @Override
                    public void onPopulateSceneFinished() {
                    }
                });
            } catch (Exception e) {
                // Rethrown unchecked because this override declares no checked exceptions.
                throw new IllegalStateException("Failed creating the scene", e);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Size changes before a scene exists are dropped, and mGLState belongs to this
            // wallpaper engine.
            if (mEngine.getScene() != null)
                BaseLiveWallpaperService.this.onSurfaceChanged(mGLState, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible)
                mEngine.start();
            else
                mEngine.stop();
        }

        @Override
        public void onDestroy() {
            // The game engine stops before the framework tears down the wallpaper engine.
            mEngine.stop();
            super.onDestroy();
        }
    }
}
