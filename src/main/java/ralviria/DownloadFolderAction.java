/*
 * Lets the user pick a download folder with the frame's chooser, then records its absolute path
 * under mail.download.folder in the shared settings and saves all settings to settings.properties.
 */
package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

import ralviria.config.Settings;

final class DownloadFolderAction implements ActionListener
 {
   private InboxFrame frame;
   
   DownloadFolderAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public final void actionPerformed (ActionEvent ae)
    {
      int selected = frame.downloadChooser.showOpenDialog (this.frame);
      if (selected == JFileChooser.APPROVE_OPTION)
       {
         File file = frame.downloadChooser.getSelectedFile();
         // The property is changed in memory first, so it stays in effect for this run even if the
         // save below fails.
         Settings.getProperties().setProperty("mail.download.folder", file.getAbsolutePath ());
         // The relative name resolves against the working directory, and the stream replaces the
         // file's whole contents with every current property.
         try (FileOutputStream fileOut = new FileOutputStream ("settings.properties"))
          {
            Settings.getProperties().store(fileOut, null);
            fileOut.flush();
          }
         catch (FileNotFoundException exception)
          {
            exception.printStackTrace();
          }
         catch (IOException e)
          {
            e.printStackTrace();
          }
       }
    }
 }
