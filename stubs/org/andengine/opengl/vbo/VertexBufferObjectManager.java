/* Stand-in for the AndEngine game engine, which no registry serves: it keeps what the app reads back and renders nothing. */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
