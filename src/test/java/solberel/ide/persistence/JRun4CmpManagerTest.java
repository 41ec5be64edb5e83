package solberel.ide.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.rules.TemporaryFolder;

import solberel.ide.DefaultIntegrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.CmpParam;
import solberel.ide.model.DBConnection;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.ui.JRunWizardUI;
import solberel.ide.util.Util;
import solberel.kernel.TestServerHome;

/** The last test stops the server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JRun4CmpManagerTest {

    @ClassRule
    public static TemporaryFolder homeDir = new TemporaryFolder();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static TestServerHome home;
    private File src;
    private JRunWizardManager wizmgr;

    @BeforeClass
    public static void startServer() throws Exception {
        home = new TestServerHome(homeDir.getRoot());
        System.setProperty("jrun.home", home.dir.getPath());
        System.setProperty("java.naming.security.principal", "admin");
        System.setProperty("java.naming.security.credentials", "admin");
    }

    @Before
    public void setUp() throws Exception {
        src = tmp.newFolder("src");
        wizmgr = reopen();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        home.stop();
        System.clearProperty("jrun.home");
        System.clearProperty("java.naming.security.principal");
        System.clearProperty("java.naming.security.credentials");
        setWizardManager(null);
    }

    /** a fresh shared wizard manager (the managers reach it through getJRunWizardManager) on the project in src */
    private JRunWizardManager reopen() throws Exception {
        setWizardManager(null);
        JRunWizardManager mgr = JRunWizardManager.getJRunWizardManager();
        mgr.setWizardUI((JRunWizardUI) Proxy.newProxyInstance(JRunWizardUI.class.getClassLoader(),
            new Class[] {JRunWizardUI.class}, (p, m, a) -> null));
        mgr.setIntegrator(new DefaultIntegrator("orders", src.getPath(), tmp.getRoot() + "/classes"));
        return mgr;
    }

    static void setWizardManager(JRunWizardManager mgr) throws Exception {
        Field f = JRunWizardManager.class.getDeclaredField("wizmgr");
        f.setAccessible(true);
        f.set(null, mgr);
    }

    private JRunEntityBean newEntity(String name, String version) throws Exception {
        JRunEntityBean bean = (JRunEntityBean) wizmgr.createEJB(EJBean.EJBTYPES[1]);
        bean.setEjbName(name);
        bean.setEjbClass("shop." + name + "Bean");
        bean.setHome("shop." + name + "Home");
        bean.setRemote("shop." + name);
        bean.setPersistentType(JRunEntityBean.PERSISTENTTYPES[1]);
        bean.setCmpVersion(version);
        wizmgr.setCurrentBean(bean);
        return bean;
    }

    @Test
    public void theServersSourceListsItsTablesAndColumnsWithJavaTypes() throws Exception {
        DBConnection[] sources = wizmgr.getCmpManager().listDataSources();
        assertEquals(1, sources.length);
        assertEquals("default/sample", sources[0].getServer().getName() + "/" + sources[0]);
        DBMetaDataManager.initTypeMappingMetaData(sources[0]);
        List tables = new ArrayList();
        ResultSet rs = DBMetaDataManager.getTables(sources[0]);
        while (rs.next())
            tables.add(rs.getString("TABLE_NAME"));
        assertTrue(tables.toString(), tables.contains("ORDERS"));
        List columns = new ArrayList();
        rs = DBMetaDataManager.getColumns(sources[0], "ORDERS");
        while (rs.next())
            columns.add(rs.getString("COLUMN_NAME") + ":" + DBMetaDataManager.getJavaTypeForSQLType(
                Util.getSQLType(rs.getInt("DATA_TYPE"))));
        assertEquals(Arrays.asList("ID:Integer", "CUSTOMER:String", "AMOUNT:java.math.BigDecimal",
            "ORDERED:java.sql.Date", "SHIPPED:Boolean"), columns);
    }

    @Test
    public void withTheServerStoppedNoSourceIsListed() throws Exception {
        home.stop();
        assertEquals(0, wizmgr.getCmpManager().listDataSources().length);
    }

    @Test
    public void cmp1FieldsAndCoreMethodsSaveAndReadBack() throws Exception {
        JRunEntityBean bean = newEntity("Order", JRunEntityBean.CMPVERSIONS[0]);
        CmpManager cmp = wizmgr.getCmpManager();
        CmpDBField id = new CmpDBField();
        id.setAttributes("id:Integer:ID:INTEGER:true:true:false");
        CmpDBField customer = new CmpDBField();
        customer.setAttributes("customer:String:CUSTOMER:VARCHAR:false:true:true");
        cmp.setCmpDBFields(bean, new CmpDBSource("default", "sample", "sample", "ORDERS"),
            new CmpDBField[] {id, customer});
        cmp.setCmpMethods(bean, cmp.generateCoreCmpMethods(bean));
        wizmgr.saveProject();

        wizmgr = reopen();
        JRunEntityBean read = (JRunEntityBean) wizmgr.getEJBProject().getEnterpriseBean("Order");
        cmp = wizmgr.getCmpManager();
        assertEquals("default:sample:sample:ORDERS", cmp.getCmpDBSource(read).toString());
        CmpDBField[] fields = cmp.getCmpDBFields(read);
        assertEquals("id:Integer:ID:INTEGER:true:true:false", fields[0].getXmlRepresentation());
        assertEquals("customer:String:CUSTOMER:VARCHAR:false:true:true", fields[1].getXmlRepresentation());
        assertEquals("id", read.getPrimaryKeyField());
        CmpMethod[] methods = cmp.getCmpMethods(read);
        assertEquals("[create, load, store, remove, findByPrimaryKey]", Arrays.asList(methods).toString());
        assertEquals("UPDATE ORDERS SET CUSTOMER = ? WHERE ID = ?", methods[2].getSql());
        assertEquals("sample", methods[2].getSource());
        assertEquals("customer", ((CmpParam) methods[2].getCmpParams().get(0)).getName());
    }

    @Test
    public void cmp2FinderWithEjbQlAndResultTypeSavesAndReadsBack() throws Exception {
        JRunEntityBean bean = newEntity("Customer", JRunEntityBean.CMPVERSIONS[1]);
        bean.setAbstractSchemaName("Customer");
        CmpMethod finder = new CmpMethod();
        finder.setName("findByName");
        finder.addCmpParam(new CmpParam("name", "java.lang.String"));
        finder.setSql("SELECT OBJECT(c) FROM Customer c WHERE c.name = ?1");
        finder.setResultTypeMapping(CmpMethod.RESULTTYPEMAPPING_VALUES[1]);
        wizmgr.getCmpManager().setCmpMethods(bean, new CmpMethod[] {finder});
        wizmgr.saveProject();

        wizmgr = reopen();
        CmpMethod[] read = wizmgr.getCmpManager().getCmpMethods(
            (JRunEntityBean) wizmgr.getEJBProject().getEnterpriseBean("Customer"));
        assertEquals(1, read.length);
        assertEquals("SELECT OBJECT(c) FROM Customer c WHERE c.name = ?1", read[0].getSql());
        assertEquals("Remote", read[0].getResultTypeMapping());
        assertEquals("java.lang.String", ((CmpParam) read[0].getCmpParams().get(0)).getType());
    }
}
