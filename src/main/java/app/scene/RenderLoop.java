/*
 * Contract for a render loop: start and stop tasks, two Handlers, pause and resume.
 */
package app.scene;

import android.os.Handler;

public abstract interface RenderLoop
{
    Runnable getStartTask();

    Handler getHandler();

    Handler getRenderHandler();

    void pause();

    Runnable getStopTask();

    void resume();
}
