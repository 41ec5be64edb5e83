/*
 * Drives JRunWizardManager on a small shop project. setUp builds and saves three beans under a
 * fresh temporary source directory: a session bean with a bean reference, an environment entry and
 * a JRun resource reference; a CMP 2.x entity bean with two mapped fields and a relation to
 * itself; and a message-driven bean. Each test then inspects the descriptors written to
 * src/META-INF, reads them back in a separate manager, or generates bean sources and compiles them
 * with javac in a child process. The manager comes from the static accessor and gets its UI and
 * integrator in setUp, before anything is saved.
 */
package solberel.ide.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.ide.DefaultIntegrator;
import solberel.ide.model.CMRField;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.CmpParam;
import solberel.ide.model.ContainerTransaction;
import solberel.ide.model.EJBMethod;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBReference;
import solberel.ide.model.EJBRelation;
import solberel.ide.model.EJBRelationshipRole;
import solberel.ide.model.EJBean;
import solberel.ide.model.EnvironmentEntry;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunMessageDrivenBean;
import solberel.ide.model.SecurityRole;
import solberel.ide.model.jrunejbjar.JRunResourceReference;
import solberel.ide.ui.JRunWizardUI;
import solberel.ide.util.Execute;
import solberel.ide.util.PumpStreamHandler;

public class JRunWizardManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldHome;
    private File src;
    private File out;
    private JRunWizardManager wizmgr;

    /**
     * A dynamic proxy that answers every call with null, so the manager can talk to its UI without
     * any window; it keeps no state, so all tests share it.
     */
    private static final JRunWizardUI UI = (JRunWizardUI) Proxy.newProxyInstance(
        JRunWizardUI.class.getClassLoader(), new Class[] {JRunWizardUI.class}, (p, m, a) -> null);

    @Before
    public void setUp() throws Exception {
        // This is kept so tearDown can restore the earlier value, or clear the property when there
        // was none.
        oldHome = System.getProperty("jrun.home");
        // the stand-in server home that the build copies to target/server-home
        System.setProperty("jrun.home", new File("stubs/server-home").getAbsolutePath());
        // Both folders sit in the per-test temporary folder, so each test starts from an empty
        // project; src receives the META-INF descriptors and generated sources, and out receives
        // compiled classes.
        src = new File(tmp.getRoot(), "src");
        out = new File(tmp.getRoot(), "classes");
        wizmgr = JRunWizardManager.getJRunWizardManager();
        wizmgr.setWizardUI(UI);
        // The integrator must be set before buildProject, because saveProject writes the
        // descriptors into its source directory, which the tests then read.
        wizmgr.setIntegrator(new DefaultIntegrator("shop", src.getPath(), out.getPath()));
        buildProject();
    }

    @After
    public void tearDown() {
        // System.setProperty rejects a null value, so a property that was absent before the test
        // is cleared instead.
        if (oldHome == null)
            System.clearProperty("jrun.home");
        else
            System.setProperty("jrun.home", oldHome);
    }

    /** a session bean, a CMP 2.x entity bean with fields and a relation, a message-driven bean */
    private void buildProject() throws Exception {
        // Index 0 is taken as a plain EJBean, while indexes 1 and 2 are cast below to the JRun
        // entity and message-driven classes.
        EJBean cart = newBean(EJBean.EJBTYPES[0], "Cart", "shop.CartBean");
        cart.setHome("shop.CartHome");
        cart.setRemote("shop.Cart");
        EJBReference ref = new EJBReference();
        ref.setName("ejb/Customer");
        ref.setType(EJBean.EJBTYPES[1]);
        ref.setHome("shop.CustomerHome");
        ref.setRemote("shop.Customer");
        // The link and the interfaces name the Customer bean created next, with the same home and
        // remote classes.
        ref.setEjbLink("Customer");
        cart.addEJBReference(ref);
        EnvironmentEntry env = new EnvironmentEntry();
        env.setName("maxItems");
        env.setValue("10");
        cart.addEnvEntry(env);
        JRunResourceReference jref = new JRunResourceReference();
        jref.setName("jdbc/shop");
        jref.setJndiName("shopdb");
        // The resource reference goes on the project's JRun view of the bean rather than on the
        // EJBean itself.
        wizmgr.getEJBProject().getJRunEnterpriseBean(cart).addJRunResourceReference(jref);
        // Each bean is saved before newBean makes the next one current.
        wizmgr.saveProject();

        JRunEntityBean customer = (JRunEntityBean) newBean(EJBean.EJBTYPES[1], "Customer", "shop.CustomerBean");
        customer.setHome("shop.CustomerHome");
        customer.setRemote("shop.Customer");
        customer.setLocalHome("shop.CustomerLocalHome");
        customer.setLocal("shop.CustomerLocal");
        customer.setPersistentType(JRunEntityBean.PERSISTENTTYPES[1]);
        customer.setCmpVersion(JRunEntityBean.CMPVERSIONS[1]);
        customer.setPrimaryKeyClass("java.lang.Integer");
        customer.setReentrant("False");
        customer.setAbstractSchemaName("Customer");
        // setAttributes parses a colon-separated string; the two strings differ in the name, type
        // and column parts and in the fifth and seventh flags.
        CmpDBField id = field("id:Integer:ID:INTEGER:true:true:false");
        CmpDBField name = field("name:String:NAME:VARCHAR:false:true:true");
        // This maps the two fields onto the CUSTOMERS table described by the CmpDBSource.
        wizmgr.getCmpManager().setCmpDBFields(customer,
            new CmpDBSource("default", "shopdb", "shopdb", "CUSTOMERS"), new CmpDBField[] {id, name});
        // Both roles have Customer as their source, so the relation joins Customer to itself; only
        // the Many role's CMR field gets a type, and the One role's is null.
        EJBRelation relation = new EJBRelation();
        relation.getRelationshipRoles().add(role("Customer", "One", "referrer", null));
        relation.getRelationshipRoles().add(role("Customer", "Many", "referrals", CMRField.CMRFIELDTYPE_VALUES[0]));
        wizmgr.getEJBProject().getRelationships().addEjbRelation(relation);
        wizmgr.saveProject();

        JRunMessageDrivenBean listener = (JRunMessageDrivenBean) newBean(EJBean.EJBTYPES[2], "OrderListener",
            "shop.OrderListener");
        listener.getMessageDrivenDestination().setDestinationType("javax.jms.Topic");
        listener.getMessageDrivenDestination().setSubscriptionDurability("Durable");
        SecurityRole role = new SecurityRole();
        role.setRoleName("buyer");
        wizmgr.getEJBProject().getAssemblyDescriptor().addSecurityRole(role);
        ContainerTransaction trans = new ContainerTransaction();
        // In the EJB descriptor, the method name "*" covers every method of Cart.
        EJBMethod all = new EJBMethod();
        all.setEjbName("Cart");
        all.setMethodName("*");
        trans.addMethod(all);
        trans.setTransactionAttribute("Required");
        wizmgr.getEJBProject().getAssemblyDescriptor().addContainerTransaction(trans);
        wizmgr.saveProject();
    }

    /**
     * The bean becomes the current one, which the later saveProject and generateTemplateFiles
     * calls in these tests work on.
     */
    private EJBean newBean(String type, String name, String ejbClass) throws Exception {
        EJBean bean = wizmgr.createEJB(type);
        bean.setEjbName(name);
        bean.setEjbClass(ejbClass);
        wizmgr.setCurrentBean(bean);
        return bean;
    }

    private static CmpDBField field(String attributes) {
        CmpDBField f = new CmpDBField();
        f.setAttributes(attributes);
        return f;
    }

    private static EJBRelationshipRole role(String bean, String multiplicity, String cmr, String type) {
        EJBRelationshipRole role = new EJBRelationshipRole();
        role.setSource(bean);
        role.setMultiplicity(multiplicity);
        CMRField field = new CMRField();
        field.setName(cmr);
        field.setType(type);
        role.setCmrField(field);
        return role;
    }

    /** the project's three descriptors as the model writes them */
    private static String descriptors(EJBProject proj) {
        // All three descriptors go into one string, so comparing two of these strings compares the
        // whole project as the model prints it, without reading any file.
        StringWriter sw = new StringWriter();
        PrintWriter prw = new PrintWriter(sw);
        proj.printDD(prw);
        proj.printJRunDD(prw);
        proj.printJRunToolDD(prw);
        prw.flush();
        return sw.toString();
    }

    @Test
    public void saveProjectWritesTheThreeDescriptors() throws Exception {
        File metainf = new File(src, "META-INF");
        String ejbjar = new String(java.nio.file.Files.readAllBytes(new File(metainf, "ejb-jar.xml").toPath()));
        // The EJB 2.0 header is required, and OrderListener, the bean saved last, must appear,
        // showing that the final save still wrote every bean.
        assertTrue(ejbjar.contains("DTD Enterprise JavaBeans 2.0"));
        assertTrue(ejbjar.contains("<ejb-name>OrderListener</ejb-name>"));
        assertTrue(new File(metainf, "jrun-ejb-jar.xml").isFile());
        assertTrue(new File(metainf, "jrun-ejb-tool.xml").isFile());
    }

    @Test
    public void freshManagerReadsTheSameProjectBack() throws Exception {
        EJBProject saved = wizmgr.getEJBProject();
        // A new instance rather than the shared accessor, so the project it returns can only have
        // come from the files that setUp saved.
        JRunWizardManager fresh = new JRunWizardManager();
        fresh.setWizardUI(UI);
        fresh.setIntegrator(new DefaultIntegrator("shop", src.getPath(), out.getPath()));
        EJBProject read = fresh.getEJBProject();
        // The three beans are Cart, Customer and OrderListener, with the one Customer relation.
        assertEquals(3, read.getEjbeans().size());
        assertEquals(1, read.getRelationships().getEjbRelations().size());
        // Comparing the printed descriptors catches any detail lost in reading that the counts
        // alone would miss.
        assertEquals(descriptors(saved), descriptors(read));
    }

    @Test
    public void generatedSourcesCompileAgainstTheEjbApi() throws Exception {
        ArrayList beans = wizmgr.getEJBProject().getEjbeans();
        for (int i = 0; i < beans.size(); i++) {
            wizmgr.setCurrentBean((EJBean) beans.get(i));
            // Each bean is made current before its templates are generated.
            wizmgr.generateTemplateFiles(true);
        }
        // Only the first bean's template directory is compiled, so the class-file checks for
        // Customer and OrderListener hold only if all three beans' sources land in that one
        // directory.
        compile(wizmgr.getTemplateDirectory((EJBean) beans.get(0)));
        assertTrue(new File(out, "shop/CustomerLocalHome.class").isFile());
        assertTrue(new File(out, "shop/OrderListener.class").isFile());
    }

    @Test
    public void localOnlyBeansGetOnlyLocalInterfaces() throws Exception {
        // A session bean and an entity bean are given only a local home and a local interface,
        // with no remote pair.
        for (String type : new String[] {EJBean.EJBTYPES[0], EJBean.EJBTYPES[1]}) {
            EJBean bean = newBean(type, "Local" + type, "local.Local" + type + "Bean");
            bean.setLocalHome("local.Local" + type + "Home");
            bean.setLocal("local.Local" + type);
            // Only the entity bean takes a primary key class; a JDK class means no further source
            // is needed to compile it.
            if (bean instanceof JRunEntityBean)
                ((JRunEntityBean) bean).setPrimaryKeyClass("java.lang.String");
            wizmgr.generateTemplateFiles(true);
        }
        compile(wizmgr.getTemplateDirectory(wizmgr.getCurrentBean()));
        // Six is two beans times three classes each (bean class, local home and local interface),
        // so any remote interface generated would raise the count.
        assertEquals(6, new File(out, "local").list().length);
    }

    @Test
    public void assemblyMethodsNameTheirInterfaceBeforeTheMethod() throws Exception {
        // The method is added to the first container transaction, the one setUp built for Cart.
        EJBMethod create = new EJBMethod();
        create.setEjbName("Cart");
        create.setMethodInterface("Home");
        create.setMethodName("create");
        ((ContainerTransaction) wizmgr.getEJBProject().getAssemblyDescriptor().getContainerTransactions().get(0))
            .addMethod(create);
        wizmgr.saveProject();
        String ejbjar = new String(java.nio.file.Files.readAllBytes(new File(src, "META-INF/ejb-jar.xml").toPath()));
        // (?s) lets . cross line breaks and \s* allows any whitespace between the elements; the
        // message is the whole file, so a failure shows what was written.
        assertTrue(ejbjar, ejbjar.matches("(?s).*<method-intf>Home</method-intf>\\s*<method-name>create</method-name>.*"));
    }

    @Test
    public void homeFindersDeclareTheirExceptions() throws Exception {
        JRunEntityBean customer = (JRunEntityBean) wizmgr.getEJBProject().getEnterpriseBean("Customer");
        CmpMethod finder = new CmpMethod();
        finder.setName("findByName");
        CmpParam name = new CmpParam();
        name.setType("String");
        finder.addCmpParam(name);
        // The parameter has a type but no name; the generated signatures call it param1.
        wizmgr.getCmpManager().setCmpMethods(customer, new CmpMethod[] {finder});
        wizmgr.setCurrentBean(customer);
        wizmgr.generateTemplateFiles(true);
        File dir = new File(wizmgr.getTemplateDirectory(customer));
        String home = new String(java.nio.file.Files.readAllBytes(new File(dir, "CustomerHome.java").toPath()));
        String localHome = new String(java.nio.file.Files.readAllBytes(new File(dir, "CustomerLocalHome.java").toPath()));
        // The remote home's finder must also throw RemoteException, while the local home declares
        // only FinderException, as EJB 2.0 requires.
        assertTrue(home, home.contains("findByName( String param1) throws RemoteException, FinderException;"));
        assertTrue(localHome, localHome.contains("findByName( String param1) throws FinderException;"));
        compile(dir.getPath());
    }

    /**
     * Runs javac from the running JDK in a child process, writing classes to out; its output is
     * collected in log, which becomes the assertion message, so a failed compile shows the javac
     * errors.
     */
    private void compile(String dir) throws Exception {
        String sep = File.pathSeparator;
        // The classpath takes the jars that provide javax.ejb and javax.jms from wherever they
        // were loaded in this JVM, plus out, so classes compiled earlier in the same test can
        // resolve.
        String cp = new File(javax.ejb.EJBHome.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + sep + new File(javax.jms.Message.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + sep + out.getAbsolutePath() + sep;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Execute exe = new Execute(new PumpStreamHandler(log));
        // Every file in the template directory is passed to javac by path.
        ArrayList cmd = new ArrayList(java.util.Arrays.asList(System.getProperty("java.home") + "/bin/javac", "-d",
            out.getPath(), "-classpath", cp));
        for (File f : new File(dir).listFiles())
            cmd.add(f.getPath());
        exe.setCommandline((String[]) cmd.toArray(new String[0]));
        exe.execute();
        assertEquals(log.toString(), 0, exe.getExitValue());
    }
}
