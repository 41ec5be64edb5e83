/*
 * Shows New, Delete and an Add/Update button in a row and forwards each click to the
 * ResourceInterface given to the constructor, which does all the work. The owner calls setState to
 * relabel the third button as ADD or UPDATE, so that one button serves both adding and updating.
 */
package solberel.ide.ui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import solberel.util.RB;

public class ResourceButtonPanel extends JPanel
{
   public final static String ADD = RB.getString(EJBLocalReferencePanel.class, "UI_COMMON_ADD");
   public final static String UPDATE = RB.getString(EJBLocalReferencePanel.class, "UI_COMMON_UPDATE");

   private JButton newBtn = new JButton(RB.getString(EJBLocalReferencePanel.class, "UI_COMMON_NEW"));
   private JButton delBtn = new JButton(RB.getString(EJBLocalReferencePanel.class, "UI_COMMON_DELETE"));
   private JButton updateBtn = new JButton(ADD);

   private ResourceInterface resourceInterface = null;


   /**
    * Accepts only the ADD or UPDATE strings, compared by value; any other text leaves the label
    * unchanged.
    */
   public void setState(String state)
   {
      if (state.equals(ADD) || state.equals(UPDATE))
         updateBtn.setText(state);
   }


   public ResourceButtonPanel(ResourceInterface resInt)
   {
      this.resourceInterface = resInt;
      setLayout(new FlowLayout());
      add(newBtn);
      add(delBtn);
      add(updateBtn);

      addUIListeners();
   }


   /**
    * The constructor calls this once; each further call adds another listener per button, so one
    * click would run its action more than once.
    */
   public void addUIListeners()
   {
      newBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            resourceInterface.newResource();
         }
      });

      updateBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            resourceInterface.updateResource();
         }
      });

      delBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            resourceInterface.deleteResource();
         }
      });
   }
}
