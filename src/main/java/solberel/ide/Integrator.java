package solberel.ide;

import java.io.File;

/**
 * Joins the EJB Wizard to the environment that holds the project (an IDE, or a plain set of
 * directories): the current project, its directories and the files the wizard generates.
 */
public interface Integrator {

    public void createProject(String name) throws IntegratorException;

    /** tells the environment about a file the wizard generated */
    public void addFile(File f) throws IntegratorException;

    public String getCurrentProject() throws IntegratorException;

    public void refreshProject(String name) throws IntegratorException;

    public File getOutputDirectory() throws IntegratorException;

    public File getSourceDirectory() throws IntegratorException;

    public File getMetaInfDirectory() throws IntegratorException;
}
