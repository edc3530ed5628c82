package ralviria;

/**
 * Runnable that opens a new ComposeFrame, centered on the screen and bound to the tray icon
 * reached through the task owner's frame.
 */
final class MainWindowShowSettingsAction implements Runnable
 {
   private RefreshTask task;
   
   MainWindowShowSettingsAction (RefreshTask task)
    {
      this.task = task;
    }
   
   public final void run ()
    {
      ComposeFrame compose = new ComposeFrame (this.task.owner.frame.trayIcon);
      compose.setLocationRelativeTo(null);
      compose.setVisible(true);
    }
 }
