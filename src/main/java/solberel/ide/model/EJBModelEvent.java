package solberel.ide.model;

/**
 * Tells the model listeners which part of the project changed: 1 bean list, 2 env entries,
 * 3 resource refs, 4 security-role refs, 5 EJB refs, 6 security roles, 9 CMP fields,
 * 12 EJB local refs, 13 resource-env refs.
 */
public class EJBModelEvent {

    private int changeType;

    public EJBModelEvent(int changeType) {
        this.changeType = changeType;
    }

    public int getChangeType() {
        return changeType;
    }
}
