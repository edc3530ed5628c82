/*
 * Loads the message for the selected table row on a worker thread. It formats the sender, subject
 * and date into an HTML header and converts the body to HTML, collecting the attachment parts as
 * it goes. On the event thread, done then publishes all of it to the inbox frame together: the
 * open message, the header label, the browser text and the attachment list. If anything fails, the
 * frame keeps what it showed before.
 */
package ralviria;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.swing.SwingWorker;

/**
 * Reads the selected row's message off the event thread and shows it: its details, its body and
 * the names of its attachments.
 */
final class MessageFetcher extends SwingWorker<String, Object>
 {
   private InboxFrame frame;
   private Message message;
   private List<Part> attachments = new ArrayList<Part>();
   private String details;
   
   MessageFetcher (InboxFrame frame) throws MessagingException, IOException
    {
      this.frame = frame;
      // Rows run newest first from frame.index downward. For example, with 20 messages on the
      // first page, index is 19, so row 2 maps to messages[17].
      this.message = frame.messages[frame.index - frame.mailTable.getSelectedRow()];
    }
   
   /**
    * Runs off the event thread; it only fills fields that done reads afterwards.
    */
   protected final String doInBackground () throws Exception
    {
      String[] row = MessageLoader.describe(message);
      details = "<html><b style='color:" + frame.colorYellow + "'>"
         + MailService.escape(row[1]) + "</b><br>From: <span style='color:"
         + frame.colorBlue + "'>" + MailService.escape(row[0])
         + "</span><br>Date: <span style='color:" + frame.colorGreen + "'>" + row[2] + "</span></html>";
      // Fills attachments as a side effect of the same walk that builds the body.
      return MailService.getMessageContent(message, attachments);
    }
   
   protected final void done ()
    {
      try
       {
         // get rethrows any failure from doInBackground. Because of that, currentMessage and the
         // view change only after a successful load.
         String body = get();
         frame.currentMessage = message;
         frame.titleLabel.setText(details);
         frame.getBrowser().setText(body);
         frame.attachmentModel.clear();
         for (Part attachment : attachments)
          {
            frame.attachmentModel.addElement(attachment.getFileName());
          }
         // A collapsed side (its button shows the right arrow) stays collapsed.
         frame.attachmentPanel.setVisible(!attachments.isEmpty() && "\u25C4".equals(frame.collapseButton.getText()));
         // Lays out the parent again, since showing or hiding the side panel changes the space its
         // siblings get.
         frame.attachmentPanel.getParent().revalidate();
       }
      catch (Exception exception)
       {
         exception.printStackTrace();
       }
    }
 }
