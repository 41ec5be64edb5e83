/*
 * Models the destination of a message-driven bean as two strings, the JMS destination type and the
 * subscription durability, which are read from and written to ejb-jar.xml.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The message-driven-destination of a message-driven bean. The subscription durability is
 * written for a topic only.
 */
public class MessageDrivenDestination implements DeploymentDescriptor {

    public static final String[] DESTINATIONTYPE_VALUES = {"javax.jms.Queue", "javax.jms.Topic"};
    public static final String[] DURABILITY_VALUES = {"Durable", "NonDurable"};

    private String destinationType = DESTINATIONTYPE_VALUES[0];
    /**
     * Starts empty rather than at a DURABILITY_VALUES entry.
     */
    private String subscriptionDurability = "";

    public void printDD(PrintWriter prw) {
        prw.println("<message-driven-destination>");
        ParserUtils.printTag(prw, "destination-type", destinationType, false);
        // The comparison is written as DESTINATIONTYPE_VALUES[1].equals(...), so a null
        // destinationType gives false instead of an exception. Example: with javax.jms.Queue the
        // block holds only destination-type, and a durability that was set stays in the model but
        // is not written.
        if (DESTINATIONTYPE_VALUES[1].equals(destinationType))
            ParserUtils.printTag(prw, "subscription-durability", subscriptionDurability, true);
        prw.println("</message-driven-destination>");
    }

    public void importEJBXml(Element element) throws Exception {
        destinationType = ParserUtils.getChildElementData(element, "destination-type");
        // Durability is read whatever the type, so a queue element that carries one keeps it in
        // the model.
        subscriptionDurability = ParserUtils.getChildElementData(element, "subscription-durability");
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    public String getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(String destinationType) {
        this.destinationType = destinationType;
    }

    public String getSubscriptionDurability() {
        return subscriptionDurability;
    }

    public void setSubscriptionDurability(String subscriptionDurability) {
        this.subscriptionDurability = subscriptionDurability;
    }
}
