/*
 * Builds a list of MessageBox objects from message box XML. A messageBox start creates the current
 * box. Each message inside it takes its id, subject, date and status from attributes and its body
 * from the element's text, and is added to the box at its end tag. The box joins the list when it
 * closes.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.messages.Message;
import com.galbenix.model.messages.MessageBox;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the list of message boxes for a guest.
 * 
 */
public class MessagesXmlHandler extends DefaultHandler {

	private MessageBox currentMessageBox;
	private Message currentMessage;
	private List<MessageBox> obj;
	/**
	 * Holds the body of the current message; it is reset when a message starts.
	 */
	private StringBuilder tagValue;

	private String currentTag;

	public MessagesXmlHandler(List<MessageBox> modelObj) {
		obj = modelObj;
		tagValue = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) {
		// <messageBox
		// 	ID="11298"
		// 	name="Entertainment">
		//  <message
		//    messageID="9095"
		//    subject="drgsgsddtgd"
		//    date="2013-10-09T12:00:00 "
		//    status="USED"></message>
		// </messageBox>
		if (localName.equalsIgnoreCase("messageBox")) {
			String name = attrs.getValue("name");
			currentMessageBox = new MessageBox();
			currentMessageBox.setId(attrs.getValue("ID"));
			currentMessageBox.setName(name);
		} else if (localName.equalsIgnoreCase("message") && currentMessageBox != null) {
			currentMessage = new Message();
			currentMessage.setId(attrs.getValue("messageID"));
			currentMessage.setSubject(attrs.getValue("subject"));
			currentMessage.setDate(attrs.getValue("date"));
			currentMessage.setStatus(attrs.getValue("status"));
			
			tagValue.setLength(0);
		}
		
		currentTag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (currentMessageBox != null)
		{
			// End tags here must match the exact case messageBox and message, while start tags are
			// compared ignoring case.
			if (localName.equals("messageBox"))
			{
				obj.add(currentMessageBox);
				currentMessageBox = null;
			}
			else if (localName.equals("message"))
			{
				currentMessage.setText(tagValue.toString());
				currentMessageBox.add(currentMessage);
				currentMessage = null;
			}
		}

		currentTag = null;
	}
	
	@Override
    public void characters (char ch[], int start, int length) throws SAXException
	{
	    // Text is kept only while the most recently started tag is message. Any end tag clears
	    // currentTag, so text after a nested element inside the message is not collected.
	    if ( (currentTag != null) && currentTag.equalsIgnoreCase("message"))
	    {
	    	tagValue.append(ch, start, length);
	    }
	}
}
