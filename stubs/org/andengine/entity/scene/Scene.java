/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.entity.scene;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

public class Scene {
    private final List<Sprite> mChildren = new ArrayList<>();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();

    public void attachChild(final Sprite pChild) {
        mChildren.add(pChild);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void onUpdate(final float pSecondsElapsed) {
        for (IUpdateHandler updateHandler : mUpdateHandlers) {
            updateHandler.onUpdate(pSecondsElapsed);
        }
    }
}
