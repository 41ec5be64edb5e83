/*
 * Models a session bean entry. importEJBXml lets the base class read the shared fields, then reads
 * session-type and transaction-type. printDD writes a session element and takes both types through
 * their getters, so missing values are written as "Stateless" and the first TRANSACTIONTYPES
 * entry. The inherited reference lists follow in the same order as for the other bean kinds.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;

import org.w3c.dom.Element;

public class JRunSessionBean extends EJBean {

    public JRunSessionBean(EJBProject proj) {
        super(proj);
    }

    /**
     * Index 0 of the inherited EJBTYPES table marks the session kind.
     */
    public String getType() {
        return EJBTYPES[0];
    }

    //values for session type.
    public static final String[] SESSIONTYPES = {"Stateless", "Stateful"};

    /**
     * Stored as read or set; defaults are applied only when the getters read the value, never
     * stored back.
     */
    private String sessionType = "";
    private String transactionType = "";


    //getter and setter methods.
    public String getSessionType() {
        // Example: after an import with no session-type child, this returns "Stateless" and
        // printDD writes that value.
        if (Util.isNullString(this.sessionType))
            return SESSIONTYPES[0];
        else
            return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getTransactionType() {
        if (Util.isNullString(this.transactionType))
            return TRANSACTIONTYPES[0];
        else
            return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * Children are written in a fixed order: identity and interfaces, then session and transaction
     * types, then the inherited lists.
     */
    public void printDD(PrintWriter prw) {
        prw.println("<" + "session" + ">");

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
        // The getters are used here instead of the raw fields, so an empty type is never written.
        ParserUtils.printTag(prw, "session-type", getSessionType(), false);
        ParserUtils.printTag(prw, "transaction-type", getTransactionType(), false);

        //env entry.
        Iterator iter = envEntries.iterator();

        // envEntries and the lists below come from EJBean and are printed in their stored order.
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

        prw.println("</" + "session" + ">");
    }

    /**
     * Runs after the base import, so only the two session-specific fields are set here.
     */
    public void importEJBXml(Element element) throws Exception {
        super.importEJBXml(element);

        //session type.
        sessionType = ParserUtils.getChildElementData(element, "session-type");

        //transaction type
        transactionType = ParserUtils.getChildElementData(element, "transaction-type");
    }
}
