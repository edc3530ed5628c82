package ralviria;

import javax.swing.SwingUtilities;

/**
 * Started by the Compose button's RefreshAction; hands the opening of the compose window to the
 * event thread.
 */
final class RefreshTask extends Thread
 {
   RefreshAction owner;
   
   RefreshTask (RefreshAction owner)
    {
      this.owner = owner;
    }
   
   public final void run ()
    {
      SwingUtilities.invokeLater(new MainWindowShowSettingsAction (this));
    }
 }
