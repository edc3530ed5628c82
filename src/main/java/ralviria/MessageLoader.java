package ralviria;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.swing.SwingWorker;

/**
 * Opens a folder off the event thread and reads one page of its messages, nine to a page, newest
 * first. A null folder name means the inbox.
 */
final class MessageLoader extends SwingWorker<List<String[]>, Object>
 {
   private InboxFrame frame;
   private String folderName;
   
   MessageLoader (InboxFrame frame, String folderName)
    {
      this.frame = frame;
      this.folderName = folderName;
    }
   
   /**
    * Each row holds the sender, the subject and the date of one message.
    */
   protected final List<String[]> doInBackground () throws Exception
    {
      // The inbox is the kept folder that InboxFrame.ensureConnected reopens after a dropped connection.
      Folder folder = folderName == null || folderName.equals("INBOX") ? MailService.getInbox() : MailService.getStore().getFolder(folderName);
      if (!folder.isOpen())
       {
         folder.open(Folder.READ_WRITE);
       }
      MailService.setCurrentFolder(folder);
      if (frame.messages == null)
       {
         frame.messages = folder.getMessages();
         frame.index = frame.messages.length - 1 - frame.pageIndex * 9;
         frame.pageCount = (frame.messages.length + 8) / 9;
       }
      List<String[]> rows = new ArrayList<String[]>();
      for (int i = frame.index; i >= Math.max(frame.index - 8, 0); i--)
       {
         rows.add(describe(frame.messages[i]));
       }
      return rows;
    }
   
   /**
    * The sender, the subject (empty when there is none) and the sent date of a message.
    */
   static String[] describe (Message message) throws MessagingException
    {
      String date = message.getSentDate() == null ? "" : DateFormat.getDateTimeInstance().format(message.getSentDate());
      String subject = message.getSubject() == null ? "" : message.getSubject();
      return new String[] {InternetAddress.toString(message.getFrom()), subject, date};
    }
   
   protected final void done ()
    {
      try
       {
         if (frame.pageModel.getSize() == 0)
          {
            for (int page = 1; page <= frame.pageCount; page++)
             {
               frame.pageModel.addElement(page);
             }
          }
         for (String[] row : get())
          {
            frame.tableModel.addRow(new Object[] {row});
          }
       }
      catch (Exception exception)
       {
         exception.printStackTrace();
       }
      frame.getProgressBar().setIndeterminate(false);
      if (frame.getFolderSelector().isEnabled())
       {
         frame.getNextButton().setEnabled(true);
         frame.getPrevButton().setEnabled(true);
         frame.getPageSelector().setEnabled(true);
       }
      if (frame.folderModel.getSize() == 0)
       {
         frame.loadFolders();
       }
    }
 }
