/*
 * Timer task that ends the splash by calling its controller's close when it fires.
 */
package garnovia;

import java.util.TimerTask;

final class SplashTimeoutTask extends TimerTask
{
  private final CanvasController owner;
  public final void run()
  {
    this.owner.close();
  }

  SplashTimeoutTask(CanvasController controller) {
    owner = controller;
  }
}
