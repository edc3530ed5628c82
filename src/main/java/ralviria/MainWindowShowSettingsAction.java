package ralviria;

final class MainWindowShowSettingsAction implements Runnable
 {
   private RefreshTask frame;
   
   MainWindowShowSettingsAction (RefreshTask frame)
    {
      this.frame = frame;
    }
   
   /**
    * Despite the class name, this opens a compose window centred on screen and tied to the tray
    * icon.
    */
   public final void run ()
    {
      ComposeFrame compose = new ComposeFrame (this.frame.owner.frame.trayIcon);
      compose.setLocationRelativeTo(null);
      compose.setVisible(true);
    }
 }
