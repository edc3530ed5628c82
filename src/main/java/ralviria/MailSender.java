/*
 * Sends new messages, replies and forwards over SMTP using the settings and the logged-in account.
 * Each send method builds a mixed MIME multipart whose first part is the body wrapped in a UTF-8
 * HTML page. addAttachment then appends one part per attachment path. Finally the method connects
 * a transport with the configured protocol, host and port, sends, and closes the transport in a
 * finally block. Recipients arrive as an Object array whose elements must be address strings.
 * sendMail lets MessagingException escape, while sendReply and sendForward print failures and
 * return false.
 */
package ralviria;

import com.sun.mail.smtp.SMTPMessage;

import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import ralviria.config.Settings;

public final class MailSender
 {
   /**
    * Settings properties; the mail.transport.protocol, mail.smtp.host and mail.smtp.port keys are
    * read from them on every send.
    */
   private Properties properties;
   private Session session;
   private String fromAddress;
   private String password;
   
   public MailSender ()
    {
      properties = Settings.getProperties();
      // getDefaultInstance returns the process-wide default session, so once that session exists,
      // properties passed by later calls are ignored.
      session = Session.getDefaultInstance (properties);
      // The address and password are captured once here, so a later credential change needs a new
      // MailSender.
      this.fromAddress = MailService.getCredentials().getAddress();
      this.password = MailService.getCredentials().getPassword();
    }
   
   public final boolean sendMail (String subject, Object recipients[], String body, Set<String> attachments) throws MessagingException
    {
      SMTPMessage message = new SMTPMessage(session);
      InternetAddress replyTo = new InternetAddress (fromAddress);
      InternetAddress from = new InternetAddress (fromAddress);
      // Each element is cast to String, so a non-String element throws ClassCastException and a
      // malformed address throws AddressException, both before any connection is made.
      InternetAddress addresses[] = new InternetAddress[recipients.length];
      for (int i = 0; i < recipients.length; i++)
       {
        addresses[i] = new InternetAddress ((String)recipients[i]);
       }
      // Reply-To, From and the SMTP envelope sender are all the account address, so replies and
      // bounces return to it.
      message.setReplyTo(new InternetAddress[]{replyTo});
      message.setFrom(from);
      message.setRecipients (Message.RecipientType.TO, addresses);
      message.setEnvelopeFrom(fromAddress);
      message.setSubject (subject);
      MimeMultipart content = new MimeMultipart ("mixed");
      BodyPart htmlPart = new MimeBodyPart ();
      StringBuilder builder = new StringBuilder();
      builder.append("<html>");
      builder.append("<head>");
      builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
      builder.append("</head>");
      builder.append("<body>");
      builder.append("<span>");
      // The body is inserted as-is and is read as HTML markup, so a plain-text newline does not
      // start a new line.
      builder.append(body);
      builder.append("</span>");
      builder.append("</body>");
      builder.append("</html>");
      htmlPart.setContent(builder.toString(), "text/html; charset=\"UTF-8\"");
      // Setting this header makes the HTML part go out as quoted-printable instead of an encoding
      // JavaMail would pick.
      htmlPart.setHeader("Content-Transfer-Encoding", "quoted-printable");
      content.addBodyPart(htmlPart);
      // attachments must not be null; an empty set leaves only the HTML part.
      if (attachments.size () > 0)
       {
         for (String filePath : attachments)
          {
            addAttachment(content, filePath);
          }
       }
      message.setContent(content);
      Transport transport = session.getTransport(properties.getProperty ("mail.transport.protocol"));
      // A missing or non-numeric port property throws NumberFormatException out of this method.
      transport.connect (properties.getProperty ("mail.smtp.host"), Integer.parseInt (properties.getProperty ("mail.smtp.port")), fromAddress, password);
      try
       {
         // Sends only to the TO addresses built above.
         transport.sendMessage (message, addresses);
       }
      finally
       {
         // close runs even when sending throws, so the connection is released; the exception still
         // propagates.
         transport.close ();
       }
      // Failures surface as exceptions, so this method never returns false.
      return true;
    }
  
   public final boolean sendReply (String subject, Object recipients[], Message reply, String body, Set<String> attachments)
    {
      try
       {
         // reply(false) creates a message addressed only to the original sender, with a reply
         // subject and threading headers; the From, subject and TO values set next override those
         // parts.
         Message message = reply.reply (false);
         message.setFrom(new InternetAddress (MailService.getCredentials().getAddress()));
         message.setSubject(subject);
         InternetAddress addresses[] = new InternetAddress[recipients.length];
         for (int i = 0; i < recipients.length; i++)
          {
           addresses[i] = new InternetAddress ((String)recipients[i]);
          } 
         message.setRecipients(Message.RecipientType.TO, addresses);
         MimeMultipart content = new MimeMultipart ("mixed");
         BodyPart htmlPart = new MimeBodyPart ();
         // Formats the original's sent date as day/month/year with a 12-hour clock and an AM/PM
         // marker for the quote line.
         SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy 'at' hh:mm aa");
         String date = formatter.format(reply.getSentDate ());
         String style = "padding-left: 1ex;border-left: 1px #CCC solid;";
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("<head>");
         builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
         builder.append("</head>");
         builder.append("<body>");
         builder.append("<span>");
         builder.append(body);
         builder.append("<br>On ");
         builder.append(date);
         builder.append(" &lt;");
         // Uses the first From address of the original, so the original must have at least one.
         builder.append(reply.getFrom()[0]);
         builder.append("&gt; wrote:<br>");
         builder.append("<blockquote style=\"");
         builder.append(style);
         builder.append("\">");
         // The original's content comes from MailService.getMessageContent with a null second
         // argument and is shown inside a left-bordered blockquote.
         builder.append(MailService.getMessageContent(reply, null));
         builder.append("</blockquote>");
         builder.append("</span>");
         builder.append("</body>");
         builder.append("</html>");
         htmlPart.setContent(builder.toString(), "text/html; charset=\"UTF-8\"");
         htmlPart.setHeader("Content-Transfer-Encoding", "quoted-printable");
         content.addBodyPart(htmlPart);
         if (attachments.size () > 0)
          {
            for (String filePath : attachments)
             {
               addAttachment(content, filePath);
             }
          }
         message.setContent(content);
         Transport transport = session.getTransport (properties.getProperty ("mail.transport.protocol"));
         // Only MessagingException is caught in this method, so a bad port value throws
         // NumberFormatException to the caller instead of returning false.
         transport.connect(properties.getProperty ("mail.smtp.host"), Integer.parseInt (properties.getProperty ("mail.smtp.port")), fromAddress, password);
         // getAllRecipients includes TO, CC and BCC on the reply, not just the addresses above.
         try
          {
            transport.sendMessage (message, message.getAllRecipients());
          }
         finally
          {
            transport.close();
          }
       }
      catch (MessagingException e)
       {
         e.printStackTrace();
         return false;
       }
      return true;
    }
   
   public final boolean sendForward (String subject, Object recipients[], Message forward, String body, Set<String> attachments)
    {
      try
       {
         SMTPMessage message = new SMTPMessage(session);
         message.setSubject(subject);
         message.setReplyTo(new InternetAddress[]{new InternetAddress(fromAddress)});
         message.setFrom (new InternetAddress (fromAddress));
         message.setEnvelopeFrom(fromAddress);
         InternetAddress addresses[] = new InternetAddress[recipients.length];
         for (int i = 0; i < recipients.length; i++)
          {
           addresses[i] = new InternetAddress((String)recipients[i]);
          }
         message.setRecipients(Message.RecipientType.TO, addresses);
         MimeMultipart content = new MimeMultipart ("mixed");
         BodyPart htmlPart = new MimeBodyPart ();
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("<head>");
         builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
         builder.append("</head>");
         builder.append("<body>");
         builder.append("<span>");
         builder.append(body);
         builder.append("</span>");
         builder.append("</body>");
         builder.append("</html>");
         htmlPart.setContent(builder.toString(), "text/html; charset=\"UTF-8\"");
         htmlPart.setHeader("Content-Transfer-Encoding", "quoted-printable");
         content.addBodyPart(htmlPart);
         if (attachments.size () > 0)
          {
            for (String filePath : attachments)
             {
               addAttachment(content, filePath);
             }
          }
         try
          {
           MimeBodyPart messageBody = new MimeBodyPart();
           // Embeds the whole original message as a message/rfc822 part after the attachments, so
           // it arrives as an attached email.
           messageBody.setDataHandler(new DataHandler (forward, "message/rfc822"));
           content.addBodyPart(messageBody);
          } 
         catch (Exception e)
          {
            // If building this part throws, the error is printed and the forward is sent without
            // the original.
            e.printStackTrace();
          }
         message.setContent(content);
         Transport transport = session.getTransport (properties.getProperty ("mail.transport.protocol"));
         transport.connect(properties.getProperty ("mail.smtp.host"), Integer.parseInt (properties.getProperty ("mail.smtp.port")), fromAddress, password);
         try
          {
            transport.sendMessage (message, addresses);
          }
         finally
          {
            transport.close ();
          }
      }
     catch (Exception e)
      {
        // Every exception is caught here, including a bad port number, so any failure is reported
        // as false.
        e.printStackTrace();
        return false;
      }
    return true;
   }
   
   private static void addAttachment (Multipart multipart, String filePath) throws MessagingException
    {
      MimeBodyPart bodyPart = new MimeBodyPart();
      bodyPart.setDisposition(Part.ATTACHMENT);
      // FileDataSource reads the file only when the message is written during sending, so a bad
      // path fails at send time, not here.
      FileDataSource fileDataSource = new FileDataSource (filePath);
      bodyPart.setDataHandler(new DataHandler (fileDataSource));
      // The attachment takes the last path component as its name, so a path ending in report.pdf
      // is named report.pdf.
      bodyPart.setFileName(fileDataSource.getName());
      multipart.addBodyPart(bodyPart);
    } 
 }
