/*
 * Polls a mailbox over POP3 or IMAP, using host, port, login and security options from
 * IRemoteConnectSettings. It scans every multipart message in INBOX for named attachment parts
 * ending in ".response.txt" or ".response", parses each with ContentParser and passes it to the
 * callback. A message the callback accepts is flagged deleted, and closing the folder with expunge
 * removes it. Connection or reading errors go to the callback through sendErrorText and make Check
 * return false; closeQuietly then releases whatever is still open.
 */
package ru.jalberen.mail;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;

import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.response_delivery.ContentParser;
import ru.jalberen.response_delivery.IDeliveryChecker;
import ru.jalberen.response_delivery.IDeliveryCheckerCallback;
import ru.jalberen.response_delivery.McResponseExamInfo;
import ru.jalberen.settings.IRemoteConnectSettings;

public class EMailChecker implements IDeliveryChecker {
	
	private IRemoteConnectSettings checkerSettings;
	
	public EMailChecker(IRemoteConnectSettings conf)
	{
		setCheckerSettings(conf);
	}

	@Override
	public boolean Check(List<McRequest> listOfRequests, IDeliveryCheckerCallback callback) {
		boolean result = true;
	
		//register the content handlers on the default mailcap map before reading messages
		MailcapCommandMap mc = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
		
		// These handlers let message.getContent() return a Multipart object for the attachment
		// loop below.
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html"); 
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		
		boolean IMAP = getCheckerSettings().isImap();
		String login = getCheckerSettings().getLogin();
		String password = getCheckerSettings().getPassword();
		String popPort = getCheckerSettings().getPopPort();
		boolean sslEnabled = getCheckerSettings().isPopSSLEnabled();
		boolean tlsEnabled = getCheckerSettings().isPopStartTLSEnabled();
		String host = getCheckerSettings().getPopHost();
		
		// This is the JVM-wide properties object, so every setting below changes global system
		// properties and persists across calls.
		Properties props = System.getProperties();
		props.put("mail.pop3.host", host);
	    props.put("mail.pop3s.host", host);
		props.put("mail.pop3.port", popPort);
	    props.put("mail.pop3s.port", popPort);
		// One port value serves all four protocols; the host is passed explicitly to connect, so
		// IMAP does not depend on the pop3 host keys.
		props.put("mail.imap.port", popPort);
		props.put("mail.imaps.port", popPort);
	    props.setProperty("mail.pop3s.socketFactory.fallback", "false");
		props.setProperty("mail.pop3.socketFactory.fallback", "false");
		props.setProperty("mail.pop3s.socketFactory.port", String.valueOf(popPort));
		props.setProperty("mail.pop3.socketFactory.port", String.valueOf(popPort));
		props.put("mail.pop3.ssl.enable", sslEnabled);
		props.put("mail.pop3s.ssl.enable", sslEnabled);
		props.put("mail.pop3s.starttls.enable", tlsEnabled);
		props.put("mail.pop3.starttls.enable", tlsEnabled);
		
		
		String protocol;
		// For example, SSL on with IMAP selects "imaps", and SSL off without IMAP selects "pop3";
		// the same name picks the store.
		if(sslEnabled)
			protocol = (IMAP?"imaps":"pop3s");
		else
			protocol = (IMAP?"imap":"pop3");
		
		props.put("mail.transport.protocol", protocol);
		props.put("mail.debug", "true");

		Store store = null;
		Folder folder = null;
		try{
			// getDefaultInstance returns the process-wide session, so properties changed after it
			// was first created may not take effect.
			Session emailSession = Session.getDefaultInstance(props);
			store = emailSession.getStore(protocol);
			store.connect(host, login, password);
			folder = store.getFolder("INBOX");
			// Write access is needed to set the DELETED flag on processed messages.
			folder.open(Folder.READ_WRITE);
			
			javax.mail.Message[] messages = folder.getMessages();
						
			for (javax.mail.Message message : messages) {
				// A substring test, so any multipart subtype is scanned.
				if (!message.getContentType().contains("multipart")) continue;
				Multipart multipart = (Multipart) message.getContent();

				int numberOfParts = multipart.getCount();
				for (int partCount = 0; partCount < numberOfParts; partCount++) {
					MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(partCount);
					
					String fileName = part.getFileName();
					// Parts without a file name, such as the body text, are not attachments of
					// interest.
					if (fileName == null) continue;
						
					processMailAttachment(message, part, fileName, callback);
				}
			}
			// Passing true expunges the messages flagged deleted during processing.
			if(folder.isOpen()) folder.close(true);

			store.close();
		}
		catch(NoSuchProviderException ex){
			sendErrorText(ex, callback);
			return false;
		}
		catch(MessagingException ex){
			sendErrorText(ex, callback);
			return false;
		}
		catch(IOException ex){
			sendErrorText(ex, callback);
			return false;
		}
		finally{
			closeQuietly(folder, store);
		}

		return result;
	}
	
	protected void processMailAttachment(javax.mail.Message message, MimeBodyPart part, String fileName, IDeliveryCheckerCallback callback) throws MessagingException, IOException
	{
		boolean isAttachment = false;
		boolean isInterpretation = false;
		boolean isDelivery = false;
		// A name ending in ".response.txt" cannot also end in ".response", so at most one of the
		// two kinds is set.
		if (fileName.toLowerCase().endsWith(".response.txt"))
		{
			isAttachment = "attachment".equalsIgnoreCase(part.getDisposition());
			isInterpretation = true;
		}
		if (fileName.toLowerCase().endsWith(".response"))
		{
			isAttachment = "attachment".equalsIgnoreCase(part.getDisposition());
			isDelivery = true;
		}
		// Inline parts and other file names are ignored and their message is left in the mailbox.
		if(!isAttachment || !(isInterpretation || isDelivery))
			return;

		InputStream input = part.getInputStream();
		McResponseExamInfo response = ContentParser.readResponseFile(input);

		// Interpretation files go to processInterpretation and delivery files to processDelivery.
		// The whole message is deleted once any one of its attachments is accepted, even if other
		// attachments were not.
		if(response != null && (
				(!isInterpretation && callback.processDelivery(response)) || 
				(isInterpretation && callback.processInterpretation(response))))
		{
			//close stream before setting the DELETED flag
			input.close();
			message.setFlag(Flags.Flag.DELETED, true);
		}
	}
	
	/**
	 * Close errors are printed and swallowed, so they do not replace the method's result. The
	 * isOpen and isConnected checks skip objects already closed after a normal run.
	 */
	private void closeQuietly(Folder folder, Store store)
	{
		try {
			if(folder != null && folder.isOpen()) folder.close(true);
		} catch(MessagingException ex) {
			ex.printStackTrace();
		}
		try {
			if(store != null && store.isConnected()) store.close();
		} catch(MessagingException ex) {
			ex.printStackTrace();
		}
	}

	protected void sendErrorText(Exception ex, IDeliveryCheckerCallback callback)
	{
		ex.printStackTrace();
		if(callback != null){
			// The first argument is the short message; the second adds host:port, the localized
			// message and the full stack trace for detail.
			callback.onErrorText(ex.getMessage(),
					getCheckerSettings().getPopHost()+
					":"+getCheckerSettings().getPopPort()+
					"\n"+ex.getLocalizedMessage()+
					"\n"+Log.getStackTraceString(ex));
		}		
	}

	public IRemoteConnectSettings getCheckerSettings() {
		return checkerSettings;
	}

	public void setCheckerSettings(IRemoteConnectSettings checkerSettings) {
		this.checkerSettings = checkerSettings;
	}
}
