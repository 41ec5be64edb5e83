package solberel.ide.webservices.ui;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.BeanMethod;
import solberel.ide.model.EJBMethod;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBModelListener;
import solberel.ide.model.EJBean;
import solberel.ide.ui.JRunWizard;
import solberel.ide.util.Util;
import solberel.util.RB;

import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTypeMapping;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.TypeMappingRegistryImpl;

/**
 * Panel managing the edition of a EJBModel's TypeMappingsList within each
 * individual distinct panel of an EJBWSMWizard's UI.
 *
 */
public class TypeMappingsPanel extends JPanel implements EJBModelListener, TableModelListener {



  private JRunWizard wizardui = null;
  private JRunWizardManager wizmgr = null;

  // Table building objects to list components of a SOAP Service
  private TypeMappingTableModel tableModel = null;
  private JTable typeMappingsTable = new JTable();

  // Default axis mapped Object De/Serializers
  static final String defaultSer = "org.apache.axis.encoding.ser.BeanSerializerFactory";
  static final String defaultDeser = "org.apache.axis.encoding.ser.BeanDeserializerFactory";
  static final String defaultEncoding = "http://schemas.xmlsoap.org/soap/encoding/";

 // The types mapped in the table UI
  private ArrayList namesOfDisplayedTypeMappings = new ArrayList();

  // A memory cache for all edited TypeMapping values
  private Hashtable cachedTabledTypeMappings = new Hashtable();

  // All the types required by ALL the checked Bean Methods
  private Hashtable beansTypeMappings = new Hashtable();

  // All the methods mapping to all the types required by those methods
  private Hashtable vectorsOfTmNamesPerMethodName = new Hashtable();


  public TypeMappingsPanel (JRunWizard ui, JRunWizardManager mgr) {
     // setup
     wizardui = ui;
     wizmgr = mgr;

    tableModel = new TypeMappingTableModel() ;
    typeMappingsTable.setModel(tableModel);
    // The model reports String.class for every column, so this one editor serves all six columns.
    typeMappingsTable.setDefaultEditor(String.class,
        new TypeMappingCellEditor(typeMappingsTable, this));
    // The column order set here fixes the row layout used by every row vector in this class: 0
    // QName local part, 1 namespace, 2 Java type name, 3 serializer, 4 deserializer, 5 encoding.
    tableModel.addColumn(RB.getString(TypeMappingTableModel.class, "UI_TYPEMAPPINGS_COL_QNAME_LOCAL")) ;
    tableModel.addColumn(RB.getString(TypeMappingTableModel.class, "UI_TYPEMAPPINGS_COL_NS_DEF")) ;
    tableModel.addColumn(RB.getString(TypeMappingTableModel.class, "UI_TYPEMAPPINGS_COL_TYPE")) ;
    tableModel.addColumn(RB.getString(TypeMappingTableModel.class, "UI_TYPEMAPPINGS_COL_SER")) ;
    tableModel.addColumn(RB.getString(TypeMappingTableModel.class, "UI_TYPEMAPPINGS_COL_DESER")) ;
    tableModel.addColumn(RB.getString(TypeMappingTableModel.class, "UI_TYPEMAPPINGS_COL_ENC")) ;

    setLayout( new BoxLayout(this, BoxLayout.Y_AXIS ) ) ;
    typeMappingsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    typeMappingsTable.setRowSelectionAllowed(false);
    JScrollPane scrollPane = new JScrollPane(typeMappingsTable);
    scrollPane.getHorizontalScrollBar().setBorder(BorderFactory.createRaisedBevelBorder());
    scrollPane.getVerticalScrollBar().setBorder(BorderFactory.createRaisedBevelBorder());

    // Set the column width
    TableColumn column = null;
    for (int i = 0; i < typeMappingsTable.getColumnCount(); i++) {
      column = typeMappingsTable.getColumnModel().getColumn(i);
      if (i < 3) {
        column.setPreferredWidth(100);
      } else {
        column.setPreferredWidth(150);
      }
    }

    // Setup panel layout
    add(scrollPane);
    // Listen for model changes.
    wizmgr.addModelListener(this);
 }


 public void modelChanged (EJBModelEvent ejbe) {
   // todo: Should update the cached type mappings and on next show
   //       execution of TypeMappings panel match removing the edited
   //       types again if needed.
} 

   /**
    * Copies each displayed row into the cache, keyed by its Java type name in column 2. The copy
    * keeps the cached row apart from the table's row vector. A later row with the same type
    * replaces an earlier one.
    */
   void updateCachedTypeMappings() {
  for (int i = 0; i < tableModel.getRowCount(); i++) {
      Vector vectorOfRows = tableModel.getDataVector() ;
      String typeName = (String)((Vector)vectorOfRows.elementAt(i)).elementAt(2) ;
      cachedTabledTypeMappings.put(typeName, ((Vector)vectorOfRows.elementAt(i)).clone() ) ;
  }
}

  /**
   * Unlike cacheAndClearTable, this also discards the cache and the per-bean and per-method maps.
   * Editing is stopped before the rows go, so no open editor still refers to a removed row.
   */
  void clearAllTypeMappingData() {

    typeMappingsTable.getDefaultEditor(String.class).stopCellEditing();
    tableModel.removeAllRows();
    cachedTabledTypeMappings.clear();
    namesOfDisplayedTypeMappings.clear() ;
    beansTypeMappings.clear() ;
    vectorsOfTmNamesPerMethodName.clear() ;
  }

  /**
   * Builds a list per method name of the Java types that the return value and parameters need,
   * plus one default row per type. Types that Axis's default type mapping already maps, and void,
   * are skipped. Rows already in beansTypeMappings are never replaced.
   */
  void loadBeansRequiredTypeMappings(EJBean currentBean) {
    List allPossibleMethods = getCurrentBeanMethods(currentBean) ;

    // Instantiate a default type mapping registry to cross check the
    // types collected. Any type not previously mapped will need to be mapped.
    TypeMappingRegistry defaultTypeMappingRegistry = new TypeMappingRegistryImpl() ;
    TypeMapping defaultTypeMapping = (TypeMapping)defaultTypeMappingRegistry.getDefaultTypeMapping() ;

    ArrayList tmNamesForThisMethodName ;

    for (int i = 0; i < allPossibleMethods.size(); i++) {
        BeanMethod nextBeanMethod = (BeanMethod)allPossibleMethods.get(i);
        String nextBeanMethodName = nextBeanMethod.getMethod().getName();

        // The key is the method name alone, so overloaded methods share one list.
        if (vectorsOfTmNamesPerMethodName.containsKey(nextBeanMethodName)) {
            tmNamesForThisMethodName = (ArrayList)vectorsOfTmNamesPerMethodName.get(nextBeanMethodName) ;
        }
        else {
            tmNamesForThisMethodName = new ArrayList() ;
            vectorsOfTmNamesPerMethodName.put(nextBeanMethodName, tmNamesForThisMethodName) ;
        }

        // Need to get the actual java.lang.reflect.Method
        Method method = nextBeanMethod.getMethod();

        // Collect types from Method return and ALL Method signature args
        Class[] sigTypes = method.getParameterTypes();
        Class returnType = method.getReturnType() ;
        Vector allTypes = new Vector() ;
        allTypes.add(returnType);
        for (int j = 0; j < sigTypes.length; j ++) {
            allTypes.add(sigTypes[j]);
        }

        // Check if anything is missing and if so add it to the Typemapings table
        for (int j = 0; j < allTypes.size(); j ++) {
            Class aClass = (Class)allTypes.elementAt(j) ;
            String typeName = aClass.getName() ;
            Vector datarow = new Vector() ;
            // void.class is named "void"; it has no mapping and needs none.
            if (! typeName.equals("void") && null == defaultTypeMapping.getTypeQName(aClass)) {
                // A type is listed once per method. A type used by two methods appears in both
                // lists but gets only one row.
                if (! tmNamesForThisMethodName.contains(typeName) ) {
                    // Something new is required for some exposed method. Save it and
                    // and setup the initial table entry data to be added to the table on the fly
                    // (it may get added and then removed if the user de-selects it)
                    tmNamesForThisMethodName.add(typeName) ;
                    if (! beansTypeMappings.containsKey(typeName) ) {
                        String shortTypeName = Util.getLastSubString(typeName,".");
                        String namespace = Util.getLastSubString(currentBean.getEjbClass(),".");
                        datarow.clear();
                        datarow.add(shortTypeName);   // default the QNameLocal to the unqualified type name
                        datarow.add(namespace);    // default the namespace to the unqualified bean class name
                        datarow.add(typeName);  // the fully qualified java class of this type
                        datarow.add(defaultSer);
                        datarow.add(defaultDeser);
                        datarow.add(defaultEncoding);
                        // A copy is stored, so the map's row is independent of the local vector.
                        beansTypeMappings.put(typeName,datarow.clone()) ;
                    }
                }
            }
        }
    }
  }

  /**
   * Get the `checked' methods from a Bean.
   * @return a List<String> of method names
   */
  public List getCurrentBeanMethodNames (EJBean currentBean) {
      // Methods are checked ....(UI_INTERFACE_REMOTE)
      List methods = getCurrentBeanMethods(currentBean);
      List result = new ArrayList();

      // Overloaded methods give repeated names in the result.
      for (Iterator i = methods.iterator(); i.hasNext();) {
          BeanMethod method = (BeanMethod)i.next();
          String name = method.getMethod().getName();
          result.add(name);
      }

      return result;
  }

  /**
   * Get the `checked' methods from a Bean.
   * @return a List<BeanMethod>
   */
  public List getCurrentBeanMethods (EJBean currentBean) {
    // Returns only methods whose interface equals EJBMethod.METHODINTERFACES[1]. A null bean gives
    // an empty list. An exception from the manager or from a method is swallowed, leaving whatever
    // was collected before it, possibly nothing.
    List result = new ArrayList();
    if (currentBean != null) {
          try {
            BeanMethod[] allmethods = wizmgr.getBeanMethods(currentBean);
            Vector datarow = null;
            // @see solberel.ide.webservices.ui.WebServicesMethodChecklistPanel
            // Methods are checked ....(UI_INTERFACE_REMOTE)
            for (int i = 0; i < allmethods.length; i++) {
              BeanMethod nextBeanMethod = allmethods[i];
              if (nextBeanMethod.getMethodIntf().equals(EJBMethod.METHODINTERFACES[1])) {
                result.add(nextBeanMethod);
              }
            }
          }
          catch (Exception e) {
          }
    }

    return result;
  }

  /**
   * Rows are copied into the cache before they are removed, so user edits come back on the next
   * showRelevantTypeMappings. The bean and per-method maps are kept.
   */
  void cacheAndClearTable() {
   // First cache and clear the panel for this target destination service
   updateCachedTypeMappings() ;
   typeMappingsTable.getDefaultEditor(String.class).stopCellEditing();

   // In both cases the table is loaded by rows which have to be added individually
   tableModel.removeAllRows();
   namesOfDisplayedTypeMappings.clear() ;
    }

  /**
   * The iterator yields method names. Shows one row per distinct type those methods need. The
   * table is always cleared first, so a null bean leaves it empty and returns false. Required
   * types are computed only while beansTypeMappings is empty. Returns whether any row is shown.
   */
  boolean showRelevantTypeMappings(Iterator i, EJBean currentBean) {
    cacheAndClearTable() ;

    if (null == currentBean) {
         return false ;
    }

    // For each new service selected in the tree the typemappings are known.
    // The methods to be exposed by the new destination service also known.
    // For each exposed method, display the typemappings as required.
    // All modifications to the panel must be cached by each of the table panels.
    // This will augment the cached entries producing the list of all required
    // typemappings.
    try {
      // Computing only once lets rows loaded by loadCurrentWsdd stay in place.
      if( beansTypeMappings.isEmpty() ) {
          loadBeansRequiredTypeMappings(currentBean) ;
      }

      // Now use the Typenames per method name to see what table entries
      // are needed for the current show task (per service or all services).
      // The Methods needing the typemappings is determined by the calling method
      // it's result is passed in here
      while (i.hasNext()) {
          String methodName = (String)i.next();

          ArrayList typesForThisMethod = (ArrayList)vectorsOfTmNamesPerMethodName.get(methodName) ;
          TypeMappingData typeMappingData = null;
          for (int j = 0; j < typesForThisMethod.size(); j++) {
              String typeName = (String)typesForThisMethod.get(j);
              if (! namesOfDisplayedTypeMappings.contains(typeName) ) {
                  Vector datarow = new Vector() ;
                  // A cached, possibly edited row takes precedence over the bean default, so edits
                  // persist when another service is selected.
                  if (cachedTabledTypeMappings.containsKey(typeName)) {
                      datarow = (Vector)cachedTabledTypeMappings.get(typeName);
                      tableModel.addRow(datarow) ;
                      namesOfDisplayedTypeMappings.add(typeName) ;
                  }
                  else if (beansTypeMappings.containsKey(typeName)) {
                      datarow = (Vector)beansTypeMappings.get(typeName);
                      tableModel.addRow(datarow) ;
                      namesOfDisplayedTypeMappings.add(typeName) ;
                  }
                  else {
                      String message = RB.getString(TypeMappingsPanel.class, "UI_TYPEMAPPINGS_INVALIDTYPE", typeName);
                      // Caught below and shown to the user. Rows added before this type stay in
                      // the table.
                      throw new Exception(message);
                  }
              }
          }
      }

    } catch (Exception e) {
       e.printStackTrace();
       wizardui.showMessage(e.getLocalizedMessage());
    }

    modified = false;
    return (tableModel.getRowCount() > 0) ;
  }

   /**
    * Commits an open cell edit and caches the current rows first. Fails if any of the six fields in
    * any displayed row is flagged by Util.isNullString. An empty table passes.
    */
   boolean checkTypeMappings() {
     typeMappingsTable.getDefaultEditor(String.class).stopCellEditing();
     updateCachedTypeMappings() ;
     Iterator typeMappings = getTabledTypeMappings() ;
     while(typeMappings.hasNext()) {
        TypeMappingData typeMappingData = (TypeMappingData)typeMappings.next();
        if (
           Util.isNullString(typeMappingData.getQnameLocalPart()) ||
           Util.isNullString(typeMappingData.getType()) ||
           Util.isNullString(typeMappingData.getNamespace()) ||
           Util.isNullString(typeMappingData.getSer()) ||
           Util.isNullString(typeMappingData.getDeser()) ||
           Util.isNullString(typeMappingData.getEnc())
           )
           return false ;
    }
    return true ;
  }

  /**
   * Builds new TypeMappingData objects from the current rows. Later table edits do not change what
   * this returns. Column indexes must match the order set in the constructor.
   */
  Iterator getTabledTypeMappings() {

      ArrayList typemappings = new ArrayList();
      for (int i = 0; i < tableModel.getRowCount(); i++) {
        Vector rows = tableModel.getDataVector();
        Vector row = (Vector)rows.elementAt(i);
        String qnameLocalPart = (String)row.elementAt(0) ;
        String namespace = (String)row.elementAt(1) ;
        String type = (String)row.elementAt(2) ;
        String ser = (String)row.elementAt(3) ;
        String deser = (String)row.elementAt(4) ;
        String enc = (String)row.elementAt(5) ;
        TypeMappingData typeMappingData = new TypeMappingData(qnameLocalPart, namespace, type, ser, deser, enc);
        typemappings.add(typeMappingData) ;
      }
    return typemappings.iterator() ;
  }

  /**
   * Puts the WSDD's values for types the bean needs into both the default map and the cache, so
   * they show on the next showRelevantTypeMappings. beansTypeMappings must already be loaded: any
   * type missing from it is treated as unneeded and reported. A type whose class cannot be loaded
   * is reported on its own and skipped.
   */
  void loadCurrentWsdd(WSDDService theWsddService) {
     // mapped types are added here as they are encountered @see below
     // if new entries are then they must be deployed so ProxyGen can run
     // otherwise revert to error from ProxyGen but this may not be an
     // unrecoverable situation
     ArrayList badTypemappings = new ArrayList() ;
      // @see solberel.ide.ejb.model.EJBModelListner impl.
      // The wsdd file may have been modified outside this IDE or deleted.
      // May still be able to run proxygen if the required types have been
      // previously pre-defined.
      // Should also consider loading new types into the table from
      // old deployed wsdd if some methods have been added;  (Hence, for those
      // methods they'd appear as unedited defaults.
      Vector typemappings = theWsddService.getTypeMappings();
      Iterator iterator = typemappings.iterator();
      Vector datarow = new Vector();
      // Simply clear the typemappings cache and the table and start over
      // Not including types for not to be exposed methods
      cacheAndClearTable() ;

      String text;
      while (iterator.hasNext()) {
          WSDDTypeMapping wsddTypeMapping =
                  (WSDDTypeMapping) iterator.next();
          String type;
          try {
          type = wsddTypeMapping.getLanguageSpecificType().getName();
          }
          catch (ClassNotFoundException cnfe) {
             Util.debug(cnfe);
             text = RB.getString(WebServicesMethodChecklistPanel.class,
                  "UI_BAD_WSDD_TYPE_CLASS", wsddTypeMapping.toString());
             wizardui.showMessage(text);
             continue;
          }
          /*** Don't include typemappings for which there are no exposed methods */
          if (!beansTypeMappings.containsKey(type)) {
              badTypemappings.add(type) ;
              continue ;
          }

          String qnameLocalPart = wsddTypeMapping.getQName().getLocalPart();
          String namespace = wsddTypeMapping.getQName().getNamespaceURI();
          String ser = wsddTypeMapping.getSerializerName();
          String deser = wsddTypeMapping.getDeserializerName();
          String enc = wsddTypeMapping.getEncodingStyle();
          // datarow is reused for every entry. Each put stores its own copy, so the two maps and
          // later entries do not share a vector.
          datarow.clear();
          datarow.add(qnameLocalPart);
          datarow.add(namespace);
          datarow.add(type);
          datarow.add(ser);
          datarow.add(deser);
          datarow.add(enc);
          beansTypeMappings.put(type, datarow.clone());
          cachedTabledTypeMappings.put(type, datarow.clone());
      }
      // Unneeded types are reported once, together, after all entries are read.
      if (! badTypemappings.isEmpty()) {
         text = RB.getString(WebServicesMethodChecklistPanel.class,
                  "UI_BAD_WSDD_TYPEMAPPINGS", badTypemappings.toString());
             wizardui.showMessage(text);
      }
 }

  private boolean modified = false;

  /**
   * @param e a table event
   */
  public void tableChanged(TableModelEvent e) {
   }

  public boolean isModified() {
    return modified;
  }

}
