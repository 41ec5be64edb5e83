/*
 * Holds a standalone project's name, source directory, output directory and an order number. A
 * project can be built from a comma-separated property value. compareTo sorts by the order number,
 * and toString shows the name in lists.
 */
package solberel.ide.ui;

import java.util.StringTokenizer;

import solberel.util.RB;

class StandaloneProject
  implements Comparable
{
  private String name;
  private String sourceDir;
  private String outputDir;
  /**
   * Sort key read by compareTo; it is set only in the constructors.
   */
  private int order;
  
  public StandaloneProject(int order, String name, String sourceDir, String outputDir)
  {
    this.order = order;
    this.name = name;
    this.sourceDir = sourceDir;
    this.outputDir = outputDir;
  }
  
  /**
   * The value must split into exactly three tokens, name, source then output. StringTokenizer
   * skips empty tokens, so "a,,b" gives two and throws, while "a,b,c," gives three. A null value
   * leaves all three strings null.
   */
  public StandaloneProject(int order, String propval) throws Exception
  {
    this.order = order;
    if (propval != null)
    {
      // expects "name,sourceDir,outputDir"
      StringTokenizer st = new StringTokenizer(propval, ",");
      if (st.countTokens() != 3) {
        throw new Exception(RB.getString(solberel.ide.ui.StandaloneProject.class, "PROJECT_DEFINITION_ERROR"));
      }
      while (st.hasMoreTokens())
      {
        // With exactly three tokens the loop body runs once and consumes all of them.
        this.name = st.nextToken();
        this.sourceDir = st.nextToken();
        this.outputDir = st.nextToken();
      }
    }
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getOutputDir()
  {
    return this.outputDir;
  }
  
  public void setOutputDir(String outputDir)
  {
    this.outputDir = outputDir;
  }
  
  public String getSourceDir()
  {
    return this.sourceDir;
  }
  
  public void setSourceDir(String sourceDir)
  {
    this.sourceDir = sourceDir;
  }
  
  /**
   * Returns the name, which is null for a project built from a null value.
   */
  public String toString()
  {
    return this.name;
  }
  
  public int getOrder()
  {
    return this.order;
  }
  
  /**
   * Ascending by order: a project with order 2 against one with order 5 gives -3. Any other kind
   * of object gives -1.
   */
  public int compareTo(Object o)
  {
    if ((o instanceof StandaloneProject))
    {
      StandaloneProject std = (StandaloneProject)o;
      return getOrder() - std.getOrder();
    }
    return -1;
  }
}
