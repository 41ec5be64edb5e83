package solberel.ide.util;

import java.util.ArrayList;

import solberel.ide.model.BeanMethod;
import solberel.ide.model.EJBMethod;

/**
 * Matches the methods of a compiled bean interface (BeanMethod) with the method entries of the
 * assembly descriptor (EJBMethod).
 */
public class EJBUtil {

    /**
     * With wildCard, true when the entry stands for all methods ("*"). Otherwise true for the same
     * name, a matching interface (none given matches any) and, when the entry lists parameters,
     * the same parameter types.
     */
    public static boolean methodsAreEqual(BeanMethod bm, EJBMethod em, boolean wildCard) {
        if (wildCard)
            return "*".equals(em.getMethodName());
        if (bm == null || !bm.getMethod().getName().equals(em.getMethodName()))
            return false;
        if (!Util.isNullString(em.getMethodInterface()) && !Util.isNullString(bm.getMethodIntf())
            && !em.getMethodInterface().equals(bm.getMethodIntf()))
            return false;
        if (em.getMethodParams() == null || em.getMethodParams().size() == 0)
            return true;
        return em.getMethodParams().equals(paramTypes(bm));
    }

    /**
     * Fills the entry from the bean method: "*" with wildCard, else name, interface and, for an
     * overloaded method, its parameter types.
     */
    public static void copyMethod(BeanMethod bm, EJBMethod em, boolean wildCard) {
        if (wildCard) {
            em.setMethodName("*");
            return;
        }
        em.setMethodName(bm.getMethod().getName());
        em.setMethodInterface(bm.getMethodIntf());
        if (bm.isOverLoaded())
            em.setMethodParams(paramTypes(bm));
    }

    /** the parameter types as the descriptor spells them, arrays as "int[]" */
    private static ArrayList paramTypes(BeanMethod bm) {
        ArrayList types = new ArrayList();
        Class[] params = bm.getMethod().getParameterTypes();
        for (int i = 0; i < params.length; i++)
            types.add(params[i].getCanonicalName());
        return types;
    }
}
