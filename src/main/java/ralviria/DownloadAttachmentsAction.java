/*
 * Saves every attachment of the inbox's open message into the download folder named in the
 * settings, then reports in a dialog how many files were written and where. getMessageContent is
 * called only to collect the attachment parts; the body it returns is ignored. Any failure while
 * reading or writing is printed and also reported in a dialog.
 */
package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.swing.JOptionPane;

import ralviria.config.Settings;

final class DownloadAttachmentsAction implements ActionListener
 {
   private InboxFrame frame;
  
   DownloadAttachmentsAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Saves the open message's attachments into the folder that mail.download.folder names, and
    * tells where.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      if (frame.currentMessage == null)
       {
         return;
       }
      InboxFrame.ensureConnected();
      // A relative setting is resolved against the working directory.
      File folder = new File (Settings.getProperties().getProperty("mail.download.folder")).getAbsoluteFile();
      try
       {
         List<Part> attachments = new ArrayList<Part>();
         MailService.getMessageContent(frame.currentMessage, attachments);
         // Creates the folder and any missing parents, and does nothing if it already exists.
         folder.mkdirs();
         for (Part attachment : attachments)
          {
            ((MimeBodyPart) attachment).saveFile(new File (folder, new File (attachment.getFileName()).getName()));
          }
         // Also reached with zero attachments, which reports that 0 files were saved.
         JOptionPane.showMessageDialog(frame, attachments.size() + " attachment(s) saved in " + folder);
       }
      catch (Exception e)
       {
         e.printStackTrace();
         JOptionPane.showMessageDialog(frame, "The attachments could not be saved: " + e.getMessage());
       }
    }
 }
