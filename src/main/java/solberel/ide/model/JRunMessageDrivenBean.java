/*
 * Models a message-driven bean entry. importEJBXml lets the base class read the shared fields,
 * then reads description, transaction type, message selector, acknowledge mode and an optional
 * message-driven-destination child. printDD writes these inside a message-driven element, followed
 * by the inherited reference lists. printJRunDD wraps the base class's JRun output in the same
 * element name. equals treats two beans as equal when they share a non-empty ejb class and the
 * same type string.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;

import org.w3c.dom.Element;

public class JRunMessageDrivenBean extends EJBean {

    public JRunMessageDrivenBean(EJBProject proj) {
        super(proj);
    }

    /**
     * Index 2 of the inherited EJBTYPES table, which equals compares as the bean kind.
     */
    public String getType() {
        return EJBTYPES[2];
    }

    /**
     * getAcknowledgeMode returns index 0 whenever the stored mode is missing.
     */
    public static final String[] ACKNOWLEDGEMODE_VALUES = {"Auto-acknowledge", "Dups-ok-acknowledge"};

    /**
     * Hides the inherited description field that the other bean kinds print; printDD and the
     * accessors here use this copy, which importEJBXml fills after super.importEJBXml.
     */
    private String description = "";
    /**
     * getTransactionType supplies a default for an empty value, but printDD passes this raw field
     * to printTag.
     */
    private String transactionType = "";
    private String messageSelector = "";
    private String acknowledgeMode = "";
    /**
     * Created up front so that importEJBXml can fill it in place; only a null passed to the setter
     * makes printDD skip it.
     */
    private MessageDrivenDestination messageDrivenDestination = new MessageDrivenDestination();

    /**
     * Output order: identity and interfaces, transaction and message settings, destination, then
     * the inherited lists in the same order as the other bean kinds.
     */
    public void printDD(PrintWriter prw) {
        prw.println("<" + "message-driven" + ">");

        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "display-name", displayName, true);
        ParserUtils.printTag(prw, "small-icon", smallIcon, true);
        ParserUtils.printTag(prw, "large-icon", largeIcon, true);
        ParserUtils.printTag(prw, "ejb-name", ejbName, false);
        ParserUtils.printTag(prw, "home", home, true);
        ParserUtils.printTag(prw, "remote", remote, true);
        ParserUtils.printTag(prw, "local-home", localHome, true);
        ParserUtils.printTag(prw, "local", local, true);
        ParserUtils.printTag(prw, "ejb-class", ejbClass, false);
        ParserUtils.printTag(prw, "transaction-type", transactionType, false);
        ParserUtils.printTag(prw, "message-selector", messageSelector, true);
        ParserUtils.printTag(prw, "acknowledge-mode", acknowledgeMode, true);

        //Message-driven destination.
        if (messageDrivenDestination != null) {
            messageDrivenDestination.printDD(prw);
        }

        //env entry.
        Iterator iter = envEntries.iterator();

        while (iter.hasNext()) {

            EnvironmentEntry newentry = (EnvironmentEntry) iter.next();
            newentry.printDD(prw);
        }

        //ejb ref.
        Iterator iter1 = ejbRefs.iterator();

        while (iter1.hasNext()) {

            EJBReference newentry = (EJBReference) iter1.next();
            newentry.printDD(prw);
        }

        //ejb local ref
        Iterator iter2 = ejbLocalRefs.iterator();

        while (iter2.hasNext()) {

            EJBLocalReference newentry = (EJBLocalReference) iter2.next();
            newentry.printDD(prw);
        }

        //securityrole ref
        Iterator iter3 = securityRoleRefs.iterator();

        while (iter3.hasNext()) {

            SecurityRoleReference newentry = (SecurityRoleReference) iter3.next();
            newentry.printDD(prw);
        }

        //securityidentity
        if (securityIdentity != null)
            securityIdentity.printDD(prw);

        //resource ref.
        Iterator iter4 = resourceRefs.iterator();

        while (iter4.hasNext()) {

            ResourceReference newentry = (ResourceReference) iter4.next();
            newentry.printDD(prw);
        }

        //resource env ref.
        Iterator iter5 = resourceEnvRefs.iterator();

        while (iter5.hasNext()) {
            ResourceEnvReference newentry = (ResourceEnvReference) iter5.next();
            newentry.printDD(prw);
        }

        prw.println("</" + "message-driven" + ">");
    }

    /**
     * The base import runs first, so values read here replace any fields the two share.
     */
    public void importEJBXml(Element element) throws Exception {
        super.importEJBXml(element);

        //Description
        description = ParserUtils.getChildElementData(element, "description");

        //transaction type
        transactionType = ParserUtils.getChildElementData(element, "transaction-type");

        //message selector
        messageSelector = ParserUtils.getChildElementData(element, "message-selector");

        //acknowledge mode
        acknowledgeMode = ParserUtils.getChildElementData(element, "acknowledge-mode");

        //message-driven destination.

        Element mddElem = ParserUtils.getOptionalChild(element, "message-driven-destination");

        // When the child is absent, the existing destination object keeps whatever values it
        // already held.
        if (mddElem != null) {
            messageDrivenDestination.importEJBXml(mddElem);
        }
    }


    public void importJRunXml(Element element) throws Exception {
        super.importJRunXml(element);
    }

    /**
     * The opening tag is printed before the super call, so the base class's JRun output ends up
     * nested inside the message-driven element.
     */
    public void printJRunDD(PrintWriter prw) {

        prw.println("<" + "message-driven" + ">");

        super.printJRunDD(prw);

        prw.println("</" + "message-driven" + ">");
    }

    //getter and setter methods.
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Falls back to the first TRANSACTIONTYPES entry, which is declared in EJBean.
     */
    public String getTransactionType() {
        if (Util.isNullString(this.transactionType))
            return TRANSACTIONTYPES[0];
        else
            return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getMessageSelector() {
        return messageSelector;
    }

    public void setMessageSelector(String messageSelector) {
        this.messageSelector = messageSelector;
    }

    public String getAcknowledgeMode() {
        if (Util.isNullString(this.acknowledgeMode))
            return ACKNOWLEDGEMODE_VALUES[0];
        else
            return acknowledgeMode;
    }

    public void setAcknowledgeMode(String acknowledgeMode) {
        this.acknowledgeMode = acknowledgeMode;
    }

    public MessageDrivenDestination getMessageDrivenDestination() {
        return messageDrivenDestination;
    }

    public void setMessageDrivenDestination(MessageDrivenDestination messageDrivenDestination) {
        this.messageDrivenDestination = messageDrivenDestination;
    }

    /**
     * Example: two message-driven beans whose ejb class is "a.B" are equal; an entity bean with
     * "a.B" is not, because its type differs; a bean with a missing ejb class is not even equal to
     * itself.
     */
    public boolean equals(Object o) {
        //1.If it isn't an instance of EJBean.
        if (!(o instanceof EJBean))
            return false;

        EJBean bean = (EJBean) o;

        //2.Compare the ejb class.
        if (Util.isNullString(this.getEjbClass()) || !this.getEjbClass().equals(bean.getEjbClass()))
            return false;

        //3.Compare the bean type.
        if (!this.getType().equals(bean.getType()))
            return false;

        return true;
    }
}
