/*
 * Fills a VoiceRecognitionResult from a SAX stream using one shared text buffer. The buffer is
 * emptied at every start tag and read at end tags. command, button and phrase objects are created
 * when their elements start, filled by their child end tags, and attached when their own end tags
 * arrive. At the commands and availablePhrases end tags the gathered lists are handed to the
 * result. Nesting matters: a child's end tag writes into whichever command, button or phrase
 * object is current at that point.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.VoiceRecognitionAvailablePhrases;
import com.galbenix.model.VoiceRecognitionButton;
import com.galbenix.model.VoiceRecognitionCommand;
import com.galbenix.model.VoiceRecognitionResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VoiceRecognitionResultXmlHandler extends DefaultHandler {
    private VoiceRecognitionResult result;
    /**
     * Because it is emptied at each start tag, a leaf's end tag sees exactly that leaf's text,
     * while a parent's end tag sees its last child's text plus what followed it; only leaf values
     * are read.
     */
    private StringBuffer currentElementValue;
    /**
     * True between a command's start and end tags, so rawString inside a command goes to that
     * command and rawString outside goes to the result.
     */
    boolean isCommandRawString = false;
    /**
     * Commands are gathered here and handed to the result only when </commands> is reached.
     */
    ArrayList<VoiceRecognitionCommand> commandsList = new ArrayList<VoiceRecognitionCommand>();
    VoiceRecognitionCommand command = null;
    /**
     * Phrases are gathered here and handed to the result only when </availablePhrases> is reached.
     */
    ArrayList<VoiceRecognitionAvailablePhrases> availablePhrases = new ArrayList<VoiceRecognitionAvailablePhrases>();
    VoiceRecognitionAvailablePhrases phrase = null;
    VoiceRecognitionButton button = null;

    public VoiceRecognitionResultXmlHandler(VoiceRecognitionResult result) {
        this.result = result;
        currentElementValue = new StringBuffer();
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        currentElementValue.setLength(0);
        // "command" and "button" are matched case-sensitively, while "phrase" and all end tags are
        // matched case-insensitively.
        if (localName.equals("command")) {
            isCommandRawString = true;
            command = new VoiceRecognitionCommand();
        }
        if(localName.equals("button")) {
        	button = new VoiceRecognitionButton();
        }
        if (localName.equalsIgnoreCase("phrase")) {
            phrase = new VoiceRecognitionAvailablePhrases();
        }
    }

    public void characters(char ch[], int start, int length) {
        currentElementValue.append(ch, start, length);
    }

    public void ignorableWhitespace(char ch[], int start, int length) {
        currentElementValue.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("result")) {
            try {
                // Integer.parseInt does not trim, so text such as " 0", "abc" or an empty string
                // fails and the result falls back to 1.
                result.setResult(Integer.parseInt(currentElementValue.toString()));
            } catch (Exception e) {
                result.setResult(1);
            }
        } else if (localName.equalsIgnoreCase("rawString")) {
            if (isCommandRawString) {
                command.setRawString(currentElementValue.toString());
            } else {
                result.setRawString(currentElementValue.toString());
            }
        } else if (localName.equalsIgnoreCase("bestReco")) {
            result.setBestRecognition(currentElementValue.toString());
        } else if (localName.equalsIgnoreCase("commandName")) {
            command.setCommandName(currentElementValue.toString());
        } else if(localName.equalsIgnoreCase("type")) {
        	button.setType(Integer.parseInt(currentElementValue.toString()));
        } else if(localName.equalsIgnoreCase("subCommand")) {
        	button.setSubCommand(currentElementValue.toString());
        } else if(localName.equalsIgnoreCase("auxId1")) {
        	button.setAuxID1(currentElementValue.toString());
        } else if(localName.equalsIgnoreCase("auxId2")) {
        	button.setAuxID2(currentElementValue.toString());
        } else if(localName.equalsIgnoreCase("displayText")) {
        	button.setDisplayText(currentElementValue.toString());
        } else if(localName.equalsIgnoreCase("button")) {
        	// The button is attached when it closes; the same reference stays in button until the
        	// next button start replaces it.
        	command.setButton(button);
        } else if(localName.equalsIgnoreCase("command")) {
        	commandsList.add(command);
        	// Clearing the flag sends any later rawString, outside a command, to the result.
        	isCommandRawString = false;
        } else if(localName.equalsIgnoreCase("commands")) {
        	result.setCommands(commandsList);
        } else if(localName.equalsIgnoreCase("text")) {
        	phrase.setText(currentElementValue.toString());
        } else if(localName.equalsIgnoreCase("buttonType")) {
        	phrase.setButtonType(currentElementValue.toString());
        } else if(localName.equalsIgnoreCase("phrase")) {
        	// Each completed phrase is appended in document order; its text and buttonType were
        	// set by its child end tags.
        	availablePhrases.add(phrase);
        } else if(localName.equalsIgnoreCase("availablePhrases")) {
        	result.setAvailablePhrases(availablePhrases);
        } else if(localName.equalsIgnoreCase("helpString")) {
        	result.setHelpString(currentElementValue.toString());
        }
    }
}
