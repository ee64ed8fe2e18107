/*
 * Reads two integer settings from XML with a SAX parser. Each "item" element whose first attribute
 * equals "userkey0" or "userkey1", ignoring case, has its second attribute parsed as hexadecimal
 * into the upgrade behaviour or the confirmation method. The handler is an inner class, so its
 * callbacks write straight into the fields of the instance whose load method created it. Both load
 * overloads build a fresh parser on every call, switch off external entities before parsing, and
 * report success as a boolean. The getters then return whatever the last parse or setter left.
 */
package com.brirafen.monstax.OTAU;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UserKeyConfiguration {
    /**
     * Both fields start at the Unknown value 0 and keep it when the XML has no matching item or
     * its value fails to parse.
     */
    private int mUpgradeBehaviour = UpgradeMethodUnknown;
    private int mConfirmationMethod = ConfirmationMethodUnknown;

    /**
     * These constants are not checked during parsing: any hex text is stored as read, so a value
     * of "A" yields 10.
     */
    public static final int UpgradeMethodUnknown = 0x0;
    public static final int UpgradeMethod1 = 0x1;
    public static final int UpgradeMethod2 = 0x2;
    public static final int UpgradeMethod3 = 0x3;
    public static final int UpgradeMethod4 = 0x4;

    public static final int ConfirmationMethodUnknown = 0x0;
    public static final int ConfirmationMethod1 = 0x1;
    public static final int ConfirmationMethod2 = 0x2;
    public static final int ConfirmationMethod3 = 0x3;
    public static final int ConfirmationMethod4 = 0x4;

    public int getUpgradeBehaviour() {
        return mUpgradeBehaviour;
    }

    public void setUpgradeBehaviour(int upgradeBehaviour) {
        this.mUpgradeBehaviour = upgradeBehaviour;
    }

    public int getConfirmationMethod() {
        return mConfirmationMethod;
    }

    public void setConfirmationMethod(int confirmationMethod) {
        this.mConfirmationMethod = confirmationMethod;
    }

    // Keep the parser from resolving external entities; readers that lack these features are left as they are
    private static void disableExternalEntities(XMLReader xmlR) {
        try {
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
    }

    /**
     * Returns false when the file is missing or parsing fails; values already parsed before a
     * failure are kept. The stream opened here is closed before it returns.
     */
    public boolean load(String filepath) {
        try {
            File file = new File(filepath);
            // exists() is also true for a directory; opening one then throws an IOException, which
            // is caught below and gives false.
            if (file.exists() == true)
            {
                SAXParserFactory saxPF = SAXParserFactory.newInstance();
                SAXParser saxP = saxPF.newSAXParser();
                XMLReader xmlR = saxP.getXMLReader();
                disableExternalEntities(xmlR);

                ConfigXMLHandler PListXMLHandler = new ConfigXMLHandler();
                xmlR.setContentHandler(PListXMLHandler);
                // Begin reading the XML in
                try (FileInputStream fInput = new FileInputStream(file)) {
                    xmlR.parse(new InputSource(fInput));
                }
            } else {
                return false;
            }
        } catch (ParserConfigurationException pce) {
            Log.e("UserConfiguration", "sax parse error", pce);
            return false;
        } catch (SAXException se) {
            Log.e("UserConfiguration", "sax error", se);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * A null stream returns false without building a parser. This overload never closes the stream
     * it is given, so the caller keeps ownership and must close it.
     */
    public boolean load(InputStream fInput) {
        if (fInput == null) {
            return false;

        }
        try {

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            disableExternalEntities(xmlR);

            ConfigXMLHandler PListXMLHandler = new ConfigXMLHandler();
            xmlR.setContentHandler(PListXMLHandler);


            xmlR.parse(new InputSource(fInput));
        } catch (ParserConfigurationException pce) {
            Log.e("UserConfiguration", "sax parse error", pce);
            return false;
        } catch (SAXException se) {
            Log.e("UserConfiguration", "sax error", se);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public class ConfigXMLHandler extends DefaultHandler {

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes atts) throws SAXException {

            if (qName.equals("item")) {
                // Attributes are read by position, not by name: index 0 is the key and index 1 the
                // value, so their order in the XML matters. getValue returns null for an index
                // past the end, so an item with no attributes skips both checks.
                if (atts.getValue(0) != null) {
                    if (atts.getValue(0).equalsIgnoreCase("userkey0")) {

                        try {
                            // Example: an item with attributes userkey0 and "1F" sets 31. A
                            // missing second attribute or non-hex text throws here, is printed,
                            // and leaves the field as it was, and parsing goes on. If the key
                            // appears twice, the last valid one wins.
                            mUpgradeBehaviour = Integer.parseInt(atts.getValue(1), 16);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Tests the same attribute as the check above, so one item can set at most one of
                // the two fields.
                if (atts.getValue(0) != null) {
                    if (atts.getValue(0).equalsIgnoreCase("userkey1")) {

                        try {
                            mConfirmationMethod = Integer.parseInt(atts.getValue(1), 16);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
        }

    }

}
