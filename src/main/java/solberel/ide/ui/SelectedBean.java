/*
 * Pairs a bean with a check state that starts unchecked, for CheckBoxListRenderer, which shows the
 * bean's ejb-name through toString.
 */
package solberel.ide.ui;

import solberel.ide.model.EJBean;

/**
 * A bean in a check-box list, with its check state.
 */
public class SelectedBean {
    private EJBean bean;
    private boolean selected = false;

    public SelectedBean(EJBean bean) {
        this.bean = bean;
    }

    public EJBean getBean() {
        return bean;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String toString() {
        // A null bean throws NullPointerException here.
        return bean.getEjbName();
    }
}
